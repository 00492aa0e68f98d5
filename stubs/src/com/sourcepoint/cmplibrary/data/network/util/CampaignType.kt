// Stand-in for the Sourcepoint CMP library (com.sourcepoint.cmplibrary), written from the app's callers.
package com.sourcepoint.cmplibrary.data.network.util

/**
 * The library also has CCPA.
 */
enum class CampaignType { GDPR }
