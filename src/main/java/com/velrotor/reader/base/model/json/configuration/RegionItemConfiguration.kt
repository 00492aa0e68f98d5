package com.velrotor.reader.base.model.json.configuration

/**
 * A region a tab offers in its region picker: its title or image, an own selection colour, the
 * publication titles and the web view url it stands for.
 */
data class RegionItemConfiguration(
    val id: String? = null,
    val regionTitle: String? = null,
    val imageURL: String? = null,
    val backgroundColor: String? = null,
    val listOfTitles: List<String>? = null,
    val webViewUrl: String? = null
)
