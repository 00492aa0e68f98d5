package com.velrotor.reader.base.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The pages shown side by side in the reader. Page numbers below -1 mark interstitial (ad) spreads.
 */
data class Spread(@JvmField val pages: Pages) : Parcelable {

    data class Pages(@JvmField val leftPage: Int, @JvmField val rightPage: Int)

    override fun describeContents(): Int = 0

    /**
     * Write order is leftPage, then rightPage. createFromParcel reads back in the same order,
     * because Kotlin evaluates arguments left to right, so change both together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pages.leftPage)
        dest.writeInt(pages.rightPage)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Spread> {
            override fun createFromParcel(source: Parcel): Spread = Spread(Pages(source.readInt(), source.readInt()))

            override fun newArray(size: Int): Array<Spread?> = arrayOfNulls(size)
        }
    }
}
