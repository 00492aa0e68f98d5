package com.velrotor.reader.base.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Loads the image at the url into this view with Glide, with the request options the block sets.
 */
fun ImageView.load(url: String, block: RequestOptions.() -> Unit) {
    // Glide.with(view) ties the request to the view's fragment or activity, so it is cancelled
    // when that one ends.
    Glide.with(this).load(url).apply(RequestOptions().apply(block)).into(this)
}
