package com.velrotor.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.Spread

/**
 * A reader page that shows an interstitial ad view of type V for a spread of a catalog. The ad view
 * sits in a RelativeLayout; the page counts as visible while it is resumed, which is how a pager
 * marks its current page.
 */
abstract class AbstractInterstitialFragment<V : View> : Fragment() {
    /**
     * Set by setView or by initAdView; onCreateView adds it only when it is non-null.
     */
    @JvmField protected var mAdView: V? = null
    @JvmField protected var mSpread: Spread? = null
    @JvmField protected var mCatalog: Catalog? = null

    fun setView(view: V) {
        mAdView = view
    }

    protected abstract fun initAdView(savedInstanceState: Bundle?)

    abstract fun getItemId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Both reads give null when the key is missing, leaving the field null.
            mSpread = BundleCompat.getParcelable(it, "extra_spread", Spread::class.java)
            mCatalog = BundleCompat.getSerializable(it, "extra_catalog", Catalog::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = RelativeLayout(inflater.context)
        // Runs before the view is added, so it can create mAdView or replace one given by setView.
        initAdView(savedInstanceState)
        mAdView?.let {
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Centred, so an ad smaller than the page stays in the middle.
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            layout.addView(it, params)
        }
        return layout
    }

    override fun onResume() {
        super.onResume()
        onVisibilityChanged(true)
    }

    override fun onPause() {
        // Reported before super.onPause, mirroring onResume, which reports after super.
        onVisibilityChanged(false)
        super.onPause()
    }

    protected open fun onVisibilityChanged(visible: Boolean) {}

    /**
     * Follows the resume state, so a page a pager keeps but does not show answers false.
     */
    fun isFragmentVisible(): Boolean = isResumed
}
