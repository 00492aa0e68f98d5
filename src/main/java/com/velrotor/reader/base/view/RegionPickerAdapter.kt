/*
 * Shows a list of region choices in a RecyclerView and reports taps on them through a shared flow.
 * The caller pushes the full list and the current selection in through setRegionItems, which
 * triggers a full rebind. Each bind picks either an image or a title for the row, colors the row
 * by whether it matches the stored selection, and attaches a click listener. A click only emits
 * the tapped item; the highlight moves only when the caller passes a new selection back in.
 */
package com.velrotor.reader.base.view

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.R
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.base.utils.UIHelper
import com.velrotor.reader.base.utils.load
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Receives taps on the emitter and theme colors from appResources.
 */
class RegionPickerAdapter(
    internal val selectedRegionEmitter: MutableSharedFlow<RegionItemConfiguration>,
    private val appResources: AppResources
) :
    RecyclerView.Adapter<RegionPickerAdapter.RegionPickerViewHolder>() {
    /**
     * Replaced whole by setRegionItems; it is never mutated in place, so positions stay valid
     * until the next notifyDataSetChanged.
     */
    private var listOfRegions = listOf<RegionItemConfiguration>()
    /**
     * Null means no row is highlighted.
     */
    private var currentSelectedRegion: RegionItemConfiguration? = null
    private val isThemeADarkColor =
        UIHelper.isColorDark(appResources.getColor(R.color.vl_brand_color))

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RegionPickerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.region_picker_item, parent, false)
        return RegionPickerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RegionPickerViewHolder, position: Int) {
        // position must be below listOfRegions.size, which getItemCount reports.
        val item = listOfRegions[position]

        // The title is shown when the URL is null, empty or only whitespace, so " " shows the
        // title. Null never reaches isBlank because of the short-circuit.
        if (item.imageURL.isNullOrEmpty() || item.imageURL.isBlank()) {
            holder.regionNameTv?.isVisible = true
            holder.regionImageIv?.isVisible = false
            holder.regionNameTv?.text = item.regionTitle
        } else {
            holder.regionNameTv?.isVisible = false
            holder.regionImageIv?.isVisible = true
            holder.regionImageIv?.load(item.imageURL) {
                diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            }
        }

        // Selection uses equals, so an equal but separate instance also counts as selected.
        if (item == currentSelectedRegion && item.backgroundColor.isNullOrEmpty()) {
            holder.regionPickerItem?.setBackgroundColor(appResources.getColor(R.color.vl_brand_color))
            holder.regionNameTv?.setTextColor(appResources.getColor(R.color.vl_text_on_brand_color))

        } else if (item == currentSelectedRegion && !item.backgroundColor.isNullOrEmpty()) {
            // A selected item with its own background color uses that color with the selected
            // text color; parseColor throws on a string it cannot parse.
            holder.regionPickerItem?.setBackgroundColor(Color.parseColor(item.backgroundColor))
            holder.regionNameTv?.setTextColor(appResources.getColor(R.color.vl_text_on_brand_color))

        } else {
            // Recycled holders keep colors from their last bind, so unselected rows must reset
            // both colors here.
            holder.regionPickerItem?.setBackgroundColor(appResources.getColor(R.color.vl_surface_color))
            holder.regionNameTv?.setTextColor(appResources.getColor(R.color.vl_text_on_surface_color))
        }

        // The listener is set again on every bind so it captures this row's current item rather
        // than a recycled one.
        holder.regionPickerItem?.setOnClickListener {
            // The coroutine is not tied to any lifecycle. If the flow has no subscriber and no
            // replay, the emitted item is dropped.
            GlobalScope.launch(Dispatchers.IO) { selectedRegionEmitter.emit(item) }
        }
    }

    override fun getItemCount(): Int = listOfRegions.size

    /**
     * A click does not update currentSelectedRegion, so callers must call this again with the new
     * selection to move the highlight.
     */
    fun setRegionItems(
        regions: List<RegionItemConfiguration>,
        currentSelectedRegion: RegionItemConfiguration?
    ) {
        listOfRegions = regions
        this.currentSelectedRegion = currentSelectedRegion
        notifyDataSetChanged()
    }

    /**
     * Each property runs findViewById on every access. It yields null when the id is missing or
     * the view has another type, so every caller uses safe calls.
     */
    inner class RegionPickerViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val regionPickerItem: LinearLayout?
            get() = view.findViewById<View>(R.id.region_picker_item) as? LinearLayout
        val regionNameTv: TextView?
            get() = view.findViewById<View>(R.id.region_picker_item_tv) as? TextView
        val regionImageIv: ImageView?
            get() = view.findViewById<View>(R.id.region_picker_item_iv) as? ImageView
    }
}
