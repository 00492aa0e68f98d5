package com.velrotor.reader.utilities

import com.velrotor.reader.base.model.Spread

/**
 * The interstitial (ad) spreads. They are told apart from reader pages by a left page below -1,
 * which the ad code matches to its -1 page entry.
 */
object SpreadHelper {
    /**
     * Both pages of a spread carry the same marker: -2 for the left interstitial, -3 for the
     * right.
     */
    private val leftInterstitialSpread = Spread(Spread.Pages(-2, -2))
    private val rightInterstitialSpread = Spread(Spread.Pages(-3, -3))

    /**
     * Always returns the same instance.
     */
    @JvmStatic
    fun getLeftInterstitialSpread(): Spread = leftInterstitialSpread

    @JvmStatic
    fun getRightInterstitialSpread(): Spread = rightInterstitialSpread
}
