package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * One e-paper issue: catalog id, its customer and folder (title) id, publication date, name and
 * page count.
 */
data class Catalog(
    val catalog: String,
    val customer: String,
    val folderId: String,
    val published: String,
    val nameOfCatalog: String? = null,
    val title: String? = null,
    val pages: Int = 0
) : Serializable
