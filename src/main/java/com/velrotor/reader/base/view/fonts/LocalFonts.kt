/*
 * Applies a font resource looked up by name to a TextView, and only logs failures.
 */
package com.velrotor.reader.base.view.fonts

import android.content.Context
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.utils.Logging

open class LocalFonts() {
    open fun obtain(context: Context, localFontName: String, title: TextView) {
        try {
            val resources = ContextHolder.instance.appResources
            // An unknown name gives id 0. getFont then throws, the catch logs it, and the TextView
            // keeps its old typeface.
            val fontId = resources.getIdentifier(localFontName, "font", context.packageName)
            val typeface = ResourcesCompat.getFont(context, fontId)
            title.typeface = typeface
        } catch (e: Exception) {
            Logging.debug(
                this,
                "Parsing local font error in LocalFonts class"
            )
        }
    }
}
