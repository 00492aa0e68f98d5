package com.velrotor.reader.providers

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.Spread

/**
 * Supplies the interstitial ad pages of a reader: which pages carry an ad, the fragment showing the
 * ad of a page, and preloading and unloading of the ad views.
 */
interface AdProvider {
    /**
     * The result may be null as well as empty.
     */
    fun getAdPages(): IntArray?

    fun getAdFragment(pageId: Int, spread: Spread): Fragment

    fun preload(spread: Spread)

    fun unload()
}
