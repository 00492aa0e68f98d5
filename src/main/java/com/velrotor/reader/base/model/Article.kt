package com.velrotor.reader.base.model

/**
 * An article of an e-paper publication, as far as tracking reads it.
 */
data class Article(
    val refID: String? = null,
    val externalId: String? = null,
    val title: String? = null,
    val content: String? = null,
    val customer: String? = null,
    val page: Int? = null,
    val categoryName: String? = null
)
