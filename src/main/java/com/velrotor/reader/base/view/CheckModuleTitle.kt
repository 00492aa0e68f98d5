package com.velrotor.reader.base.view

import android.view.View
import android.widget.TextView

class CheckModuleTitle {
    /**
     * Shows the title in the view, or hides the view when the title is null or blank.
     */
    fun check(title: String?, view: TextView?) {
        // A layout without a title view is accepted.
        if (view == null) return
        if (title.isNullOrBlank()) {
            // GONE, not INVISIBLE, so a missing title leaves no empty space.
            view.visibility = View.GONE
        } else {
            view.text = title
            view.visibility = View.VISIBLE
        }
    }
}
