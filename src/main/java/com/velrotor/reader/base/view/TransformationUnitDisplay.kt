package com.velrotor.reader.base.view

import android.util.TypedValue
import com.velrotor.reader.base.ContextHolder
import kotlin.math.roundToInt

/**
 * dpToPx rounds to the nearest pixel, e.g. 10dp at density 1.5 gives 15px and 1dp gives 2px.
 */
class TransformationUnitDisplay {
    /** Converts density-independent pixels to pixels of the app's display. */
    fun dpToPx(dp: Int): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            ContextHolder.instance.appResources.displayMetrics
        ).roundToInt()
}
