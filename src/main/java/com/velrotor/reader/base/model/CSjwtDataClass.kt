/*
 * Holds the decoded claim set of a token payload as a plain Gson-mapped value object with no logic
 * of its own. Its keys iss, sub, aud, exp, iat and jti are the registered JWT claim names, next to
 * app-specific ones.
 */
package com.velrotor.reader.base.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CSjwtDataClass(
    @SerializedName("iss")
    @Expose
    val iss: String? = null,
    @SerializedName("sub")
    @Expose
    val sub: String? = null,
    @SerializedName("aud")
    @Expose
    val aud: String? = null,
    @SerializedName("login_timestamp")
    @Expose
    val login_timestamp: Long? = null,
    @SerializedName("given_name")
    @Expose
    val given_name: String? = null,
    @SerializedName("family_name")
    @Expose
    val family_name: String? = null,
    @SerializedName("email")
    @Expose
    val email: String? = null,
    @SerializedName("exp")
    @Expose
    val exp: Long? = null,
    @SerializedName("iat")
    @Expose
    val iat: Long? = null,
    @SerializedName("jti")
    @Expose
    val jti: String? = null,
    @SerializedName("passwordType")
    @Expose
    val passwordType: String? = null,
    @SerializedName("r")
    @Expose
    val r: Boolean? = null,
    )
