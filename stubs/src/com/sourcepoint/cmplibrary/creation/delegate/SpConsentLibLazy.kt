// Stand-in for the Sourcepoint CMP library (com.sourcepoint.cmplibrary), written from the app's callers.
package com.sourcepoint.cmplibrary.creation.delegate

import android.app.Activity
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.creation.SpConfig

class SpConsentLibBuilder {
    lateinit var activity: Activity
    lateinit var spClient: SpClient
    lateinit var spConfig: SpConfig
}

/**
 * Creates the library on first access, from the activity, client and config the block sets.
 */
fun spConsentLibLazy(block: SpConsentLibBuilder.() -> Unit): Lazy<SpConsentLib> = lazy {
    val builder = SpConsentLibBuilder().apply(block)
    SpConsentLib(builder.activity, builder.spClient, builder.spConfig)
}
