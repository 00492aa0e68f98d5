package com.velrotor.reader.base.utils

import androidx.core.graphics.ColorUtils

/**
 * Alpha is ignored. E.g. white is 1.0 and black 0.0; grey 0x777777 is about 0.18, so dark.
 */
object UIHelper {
    /** A colour is dark when its relative luminance is below one half. */
    @JvmStatic
    fun isColorDark(color: Int): Boolean = ColorUtils.calculateLuminance(color) < 0.5
}
