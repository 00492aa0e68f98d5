// Stand-in for the Sourcepoint CMP library (com.sourcepoint.cmplibrary), written from the app's callers.
package com.sourcepoint.cmplibrary.model.exposed

import com.sourcepoint.cmplibrary.data.network.util.CampaignType

/**
 * The stored consent: for GDPR, one grant per vendor id of the vendor list.
 */
data class SPConsents(val gdpr: GdprConsents?)

data class GdprConsents(val consent: GdprConsent)

data class GdprConsent(val grants: Map<String, VendorGrant>)

/**
 * The library's grant also has purposeGrants.
 */
data class VendorGrant(val granted: Boolean)

data class TargetingParam(val key: String, val value: String)

data class SpCampaign(
    val campaignType: CampaignType,
    val targetingParams: List<TargetingParam>,
    val pmId: String,
)
