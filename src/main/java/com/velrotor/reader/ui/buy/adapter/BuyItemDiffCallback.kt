package com.velrotor.reader.ui.buy.adapter

import androidx.recyclerview.widget.DiffUtil
import com.velrotor.reader.ui.buy.data.BuyItem

/**
 * Items are the same product when their SKU matches, and unchanged when the whole item is equal.
 */
object BuyItemDiffCallback : DiffUtil.ItemCallback<BuyItem>() {
    /**
     * Keyed by SKU, so the same product from a later query keeps its row.
     */
    override fun areItemsTheSame(oldItem: BuyItem, newItem: BuyItem) =
        oldItem.skuDetails.sku == newItem.skuDetails.sku

    override fun areContentsTheSame(oldItem: BuyItem, newItem: BuyItem) = oldItem == newItem
}
