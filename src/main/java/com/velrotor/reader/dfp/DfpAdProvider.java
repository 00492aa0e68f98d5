package com.velrotor.reader.dfp;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.providers.AdProvider;
import com.velrotor.reader.utilities.SpreadHelper;

import java.util.HashMap;

/**
 * The provider responsible for handling DFP interstitial ad. This involves
 * preloading for the provided spreads and unloading used resources for ads
 * that will no longer be used.
 *
 */
public class DfpAdProvider implements AdProvider {
	private static final String TAG = "DfpAdProvider";

	private final Context mContext;
	private final Catalog mCatalog;
	private final HashMap<Spread, ViewGroup> mViews = new HashMap<>();

	private final int[] mPages;


	public DfpAdProvider(Context context, Catalog catalog) {
		String dfpApplicationId = ContextHolder.Companion.getInstance().appResources.getString(R.string.dfp_application_id);
		boolean hasApplicationIdTag = !"".equals(dfpApplicationId)
				&& !dfpApplicationId.equals(ContextHolder.Companion.getInstance().appResources.getString(R.string.generic_dfp_application_id));
		boolean vlqaCustomer = ContextHolder.Companion.getInstance().appResources.getString(R.string.customer_prefix).startsWith("vlqa");

		mContext = context;
		mCatalog = catalog;

		// Ads are only set up when a real application id is configured or the customer prefix
		// starts with "vlqa"; otherwise mPages stays null and a toast asks for the id.
		if (hasApplicationIdTag || vlqaCustomer) {
			/*
			 * The result is not kept; the call only requires the array
			 * resource to exist.
			 */
			Application.getVR().getStringArray( R.array.dfp_ads_ids);

			mPages = Application.getVR().getIntArray(R.array.dfp_ads_pages);

			// A page value of -1 marks the interstitial slot, so both the left and right
			// interstitial spreads are preloaded up front.
			for (int adPage : mPages) {
				if (adPage == -1) {
					preload(SpreadHelper.getLeftInterstitialSpread());
					preload(SpreadHelper.getRightInterstitialSpread());
				}
			}
		} else {
			// getAdPages returns null in this branch, so callers must handle a null page list.
			mPages = null;
			Toast.makeText(context,
					"You need to set dfp_application_id to your apps com.google.android.gms.ads.APPLICATION_ID instead of generic_dfp_application_id or empty string",
					Toast.LENGTH_LONG).show();
		}
	}



	@Override
	public int[] getAdPages() {
		return mPages;
	}



	@Override
	public Fragment getAdFragment(int pageId, Spread spread) {
		DfpInterstitialDetailFragment fragment = DfpInterstitialDetailFragment.newInstance(pageId, spread, mCatalog);

		// A cached view is only handed over while enabled and once its ad is shown; a failed load
		// disables it, and an ad still loading reports to no fragment. Otherwise the fragment
		// builds its own view instead.
		if (mViews.containsKey(spread)) {
			if (mViews.get(spread).isEnabled() && "SUCCESS".equals(mViews.get(spread).getTag())) {
				L.d(TAG, "Using cached page specific interstitial for spread " + spread);

				fragment.setView(mViews.get(spread));
				// The cached view now belongs to the fragment, so a fresh one replaces it in the
				// cache for the next request of the same spread.
				preload(spread);
			}
		}

		return fragment;
	}



	@Override
	public void preload(Spread spread) {
		L.d(TAG, "Pre-loading DFP view for spread " + spread);

		/**
		 * Create an ad view and preload it.
		 */
		mViews.put(spread, new DfpNativeAdHelper().createView(mContext, spread, mCatalog, null));
	}



	/**
	 * Unload all interstitial views in the cache.
	 */
	@Override
	public void unload() {
		// Only clearing is synchronized here; preload and getAdFragment touch the map without this
		// lock.
		synchronized( mViews) {
			mViews.clear();
		}
	}
}
