package com.velrotor.reader.base.utils

import com.google.gson.Gson
import com.velrotor.reader.base.model.CSjwtDataClass
import java.util.Base64

object DecodeJWT {
    /**
     * Reads the claims of a JWT's payload (its second, base64url part). A string that is no JWT,
     * such as "null", gives an empty CSjwtDataClass; a payload that is not base64url JSON throws.
     */
    @JvmStatic
    fun decodeToken(token: String): CSjwtDataClass {
        val parts = token.split(".")
        if (parts.size != 3) return CSjwtDataClass()
        // The URL decoder takes '-' and '_' and accepts the payload with or without '=' padding.
        val payload = String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)
        // Gson gives null for an empty payload, which also maps to the empty object.
        return Gson().fromJson(payload, CSjwtDataClass::class.java) ?: CSjwtDataClass()
    }
}
