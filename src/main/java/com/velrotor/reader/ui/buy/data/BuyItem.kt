package com.velrotor.reader.ui.buy.data

import com.android.billingclient.api.SkuDetails
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources

/**
 * The BuyItem data class keeps the SkuDetails of the products to be shown to the user
 */
data class BuyItem(val skuDetails: SkuDetails) {

    /**
     * The format string receives description first and price second. Its placeholders must follow
     * that order.
     */
    fun getDescriptionAndPrice(appResources: AppResources): String {

        return String.format(
            appResources.getString(R.string.product_private_format),
            skuDetails.description,skuDetails.price
        )
    }

    fun getPrice(appResources: AppResources): String {
        return String.format(appResources.getString(R.string.product_private_format_without_description),skuDetails.price)
    }

}
