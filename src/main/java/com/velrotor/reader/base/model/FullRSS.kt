package com.velrotor.reader.base.model

/**
 * One item of an RSS feed. published is "yyyy-MM-dd HH:mm"; its date and time parts are read from
 * it.
 */
data class FullRSS(
    val guid: String,
    val title: String?,
    val link: String?,
    val published: String,
    val category: String? = null,
    val image: String? = null
) {
    /** The date part of published, "yyyy-MM-dd". */
    val publishedDate: String
        get() = published.substringBefore(" ")

    /** The time part of published, "HH:mm", or "" when published holds no time. */
    val publishedTime: String
        get() = published.substringAfter(" ", "")

    /** The name a stored local copy of the image has: the last path segment of its URL. */
    fun getLocalImageName(image: String): String = image.substringBefore("?").substringAfterLast("/")
}
