/*
 * findSnapView picks the laid-out child whose decorated start lies nearest offsetPx, and
 * calculateDistanceToFinalSnap turns that child's gap into the settling scroll. Both measure
 * through distanceToStart, and the axis is read from the layout manager on each call.
 */
package com.velrotor.reader.base.modules

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Snaps the start edge of the item nearest to it to offsetPx from the list's start, instead of
 * centring it.
 */
class VLModuleSnapHelper(private val offsetPx: Int) : LinearSnapHelper() {

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray {
        // Only the axis the layout manager scrolls gets a distance, and the other stays 0. E.g.
        // offsetPx 16 and a child starting at 60px give 44, scrolling forward, while a start at
        // -20 gives -36.
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, OrientationHelper.createHorizontalHelper(layoutManager))
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, OrientationHelper.createVerticalHelper(layoutManager))
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val helper = if (layoutManager.canScrollHorizontally())
            OrientationHelper.createHorizontalHelper(layoutManager)
        else
            OrientationHelper.createVerticalHelper(layoutManager)
        // Ties keep the earlier child. With no children, null comes back and nothing snaps.
        var closest: View? = null
        var closestDistance = Int.MAX_VALUE
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val distance = abs(distanceToStart(child, helper))
            if (distance < closestDistance) {
                closestDistance = distance
                closest = child
            }
        }
        return closest
    }

    private fun distanceToStart(view: View, helper: OrientationHelper): Int {
        return helper.getDecoratedStart(view) - offsetPx
    }
}
