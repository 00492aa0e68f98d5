/*
 * Shows each BuyItem from the submitted list as one button in a RecyclerView. Each holder is
 * inflated from the button layout and labelled from the item's price. A click hands that BuyItem
 * to the callback. Changes between lists are compared through BuyItemDiffCallback.
 */
package com.velrotor.reader.ui.buy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.ui.buy.data.BuyItem

/**
 * The adapter used to display the BuyItems as buy buttons.
 */

class BuyAdapter(
    val appResources: AppResources,
    val callback: BuyItemClickCallback
) : ListAdapter<BuyItem, BuyAdapter.BuyViewHolder>(BuyItemDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyViewHolder {
        return BuyViewHolder(appResources, LayoutInflater.from(parent.context).inflate(R.layout.loginbuy_item_button, parent, false))
    }

    override fun onBindViewHolder(holder: BuyViewHolder, position: Int) {
        val buyItem = getItem(position)
        // The listener is set again on every bind, so a recycled holder always reports the item
        // now at its position and never the one it showed before.
        holder.buyItemButton.setOnClickListener {
            callback.onItemClicked(buyItem)
        }
        holder.bind(buyItem)
    }

    class BuyViewHolder(val appResources:AppResources, val itemView: View) : RecyclerView.ViewHolder(itemView) {

        val buyItemButton: Button = itemView.findViewById(R.id.buy_item)

        /**
         * Picks the label by matching substrings in the string form of skuDetails. If it contains
         * "monat", "month" or "subscription" it gets the first label, and anything else gets the
         * second. Both labels append getPrice.
         */
        fun bind(element: BuyItem) {
            // Todo, showing monthly or single subscription based on skuDetails not good!
            if (element.skuDetails.toString().contains("monat") ||
                    element.skuDetails.toString().contains("month") ||
                    element.skuDetails.toString().contains("subscription")) {
                buyItemButton.text = "E-Paper Monatsabo: "+element.getPrice(appResources)
            } else {
                buyItemButton.text = "E-Paper Einzelausgabe: "+element.getPrice(appResources)
            }
        }
    }
}
