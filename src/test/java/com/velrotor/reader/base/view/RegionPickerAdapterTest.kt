/*
 * Opens the front page and checks the region picker. The first region starts highlighted, and the
 * web view row loads its url ending in region=nord. Tapping the second region stores sued for the
 * front page, moves the highlight and reloads the web view with that region.
 */
package com.velrotor.reader.base.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.R
import com.velrotor.reader.base.modules.FrontPage
import com.velrotor.reader.base.modules.holderAt
import com.velrotor.reader.base.utils.UserConfig
import dk.velrotor.webview.WebviewViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class RegionPickerAdapterTest {

    @Test
    fun tappedRegionIsHighlightedStoredAndGivenToTheModules() {
        val activity = FrontPage.open()
        // Reads the first web view row's last loaded url from its Robolectric shadow; the loads
        // happen asynchronously, so the checks below poll it.
        fun widgetUrl() = shadowOf(FrontPage.rows<WebviewViewHolder>(activity).first().webview).lastLoadedUrl
        val picker = activity.findViewById<RecyclerView>(R.id.region_picker_rv)
        fun row(position: Int) = picker.holderAt(position) as RegionPickerAdapter.RegionPickerViewHolder
        fun background(position: Int) = (row(position).regionPickerItem!!.background as ColorDrawable).color

        // The picker shows the regions in the order Nord, Süd.
        assertEquals(listOf("Nord", "Süd"), (0..1).map { row(it).regionNameTv!!.text.toString() })
        // The initially selected first row uses the brand colour, and the other row uses the
        // surface colour.
        assertEquals(activity.getColor(R.color.vl_brand_color), background(0))
        assertEquals(activity.getColor(R.color.vl_surface_color), background(1))
        StandIn.waitUntil { widgetUrl()!!.endsWith("region=nord") }

        row(1).regionPickerItem!!.performClick()
        StandIn.waitUntil { widgetUrl()!!.endsWith("region=sued") }
        assertEquals("sued", UserConfig.getSelectedRegion("frontpage"))
        // After a tap the selected row shows this literal colour, not the brand colour of the
        // initial selection.
        assertEquals(Color.parseColor("#2E7D32"), background(1))
        assertEquals(activity.getColor(R.color.vl_surface_color), background(0))
    }
}
