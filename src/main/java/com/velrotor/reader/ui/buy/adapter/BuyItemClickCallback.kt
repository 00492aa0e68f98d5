/*
 * Receives the buy item the user tapped in the product list.
 */
package com.velrotor.reader.ui.buy.adapter

import com.velrotor.reader.ui.buy.data.BuyItem

interface BuyItemClickCallback {
    fun onItemClicked(item: BuyItem)
}
