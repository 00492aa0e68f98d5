package com.velrotor.reader.onboarding.util

import android.provider.Settings
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import java.net.MalformedURLException
import java.net.URL

/**
 * Builds cookie strings for web views. A max-age of 3153600000 seconds is 36500 days, about 100
 * years.
 */
object WebCookieHelper {

    private fun getDomain(url:String):String{
        var domain =""
        try {
            val uri = URL(url)
            domain = uri.protocol + "://" + uri.host
        } catch (e: MalformedURLException) {
        }
        // For host a.b.c the result is .b.c, and for b.c it is .b.c. The protocol part is dropped
        // because the first dot always falls in the host.
        val indexOfDomain = domain.indexOf(".", 0)
        return if (domain.indexOf(".", indexOfDomain + 1) < 0) "." + domain.substringAfter("://") else domain.substring(indexOfDomain)
    }
    /**
     * Each entry is a separate cookie string, and every one carries the same leading-dot domain,
     * path / and SameSite=Lax; neither is HttpOnly nor Secure.
     */
    fun generateCookie(url:String, jwtToken:String):List<String> {
        val domain = getDomain(url)
        return listOf("Environment=Piano ;max-age=3153600000 ; domain=$domain ;path=/ ;samesite=Lax",
                "__utp=$jwtToken ;max-age=3153600000 ;domain=$domain ;path=/ ;samesite=Lax")
    }

    fun generateSPConsentCookie(url:String):String{
        val appResources = ContextHolder.instance.appResources
        val domain = getDomain(url)
        val androidId = Settings.Secure.getString(ContextHolder.instance.context.getContentResolver(), Settings.Secure.ANDROID_ID)

        val appName= appResources.getString(R.string.sourcepoint_webview_consent_app_name) + "_" + androidId

        return  "authId=$appName ;max-age=3153600000 ;Domain=$domain"
    }
}
