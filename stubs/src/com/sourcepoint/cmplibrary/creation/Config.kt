// Stand-in for the Sourcepoint CMP library (com.sourcepoint.cmplibrary), written from the app's callers.
package com.sourcepoint.cmplibrary.creation

import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.exposed.SpCampaign

/**
 * The consent property the library serves. A value left unset stays null, and a load then
 * reports an error.
 */
class SpConfig(
    val accountId: Int?,
    val propertyId: Int?,
    val propertyName: String?,
    val messageLanguage: MessageLanguage?,
    val campaigns: List<SpCampaign>,
)

class SpConfigBuilder {
    var accountId: Int? = null
    var propertyId: Int? = null
    var propertyName: String? = null
    var messLanguage: MessageLanguage? = null
    private val campaigns = mutableListOf<SpCampaign>()

    operator fun SpCampaign.unaryPlus() {
        campaigns.add(this)
    }

    fun build() = SpConfig(accountId, propertyId, propertyName, messLanguage, campaigns.toList())
}

fun config(block: SpConfigBuilder.() -> Unit): SpConfig = SpConfigBuilder().apply(block).build()
