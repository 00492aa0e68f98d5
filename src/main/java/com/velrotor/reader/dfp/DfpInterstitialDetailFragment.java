/*
 * A reader page fragment that shows a native ad view for one spread. It either builds its own view
 * and listens to it, or takes a preloaded view handed in earlier. The ad impression is recorded
 * once the ad is both loaded and visible, by whichever of onLoaded or onVisibilityChanged happens
 * second.
 */
package com.velrotor.reader.dfp;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.fragments.AbstractInterstitialFragment;

public class DfpInterstitialDetailFragment extends AbstractInterstitialFragment<ViewGroup> implements DfpNativeAdHelper.AdListener {
	private static final String TAG = "DfpInterstitialDetailFragment";
	private boolean isAdLoaded = false;

	
	
	public static DfpInterstitialDetailFragment newInstance(int uniqueId, Spread spread, Catalog catalog) {
		DfpInterstitialDetailFragment fragment = new DfpInterstitialDetailFragment();

		Bundle args = new Bundle();
		// getItemId and toString read this id back from the arguments.
		args.putInt("extra_unique_id", uniqueId);
		args.putParcelable("extra_spread", spread);
        args.putSerializable("extra_catalog", catalog);

		fragment.setArguments(args);

		return fragment;
	}



	@Override
	protected void initAdView(Bundle savedInstanceState) {
		if (mAdView == null) {
			// Only a view built here reports onLoaded to this fragment.
			mAdView = new DfpNativeAdHelper().createView(getActivity(), mSpread, mCatalog, this);
		} else {
			// A View can have only one parent, so a reused view is detached from its previous
			// layout before it is added again. The cast assumes that parent is a RelativeLayout.
			RelativeLayout adParent = (RelativeLayout) mAdView.getParent();
			if(adParent != null)
				adParent.removeView(mAdView);
			// A preloaded view reports its load to no listener; its tag tells whether its ad was shown.
			isAdLoaded = "SUCCESS".equals(mAdView.getTag());
		}
	}


	@Override
	public void onDestroy() {
		// Clearing the view makes the next initAdView build a fresh one.
		mAdView = null;

		isAdLoaded = false;

		super.onDestroy();
	}



	/**
	 * The unique id of this interstitial, or -1 when no arguments are set.
	 */
	@Override
	public int getItemId() {
		if (getArguments() == null) {
			return -1;
		}
		else {
			return getArguments().getInt("extra_unique_id");
		}
	}



	@Override
	public String toString() {
		if (getArguments() == null) {
			return super.toString();
		}
		else {
			return "" + getArguments().getInt("extra_unique_id");
		}
	}



	protected void trackAd() {
		if (mAdView instanceof NativeCustomAdView) {
			L.d(TAG, "Dfp ad for " + mSpread + " recording impression");
			((NativeCustomAdView) mAdView).recordImpression();
		}
	}



	@Override
	public void onLoaded(NativeCustomFormatAd nativeAd) {
		isAdLoaded = true;

		// If the page is not yet visible, onVisibilityChanged records the impression later.
		if (isFragmentVisible()) {
			L.d(TAG, "Dfp ad for " + mSpread + " was already visible when finished loading");
			trackAd();
		}
	}



	@Override
	protected void onVisibilityChanged(boolean visible) {
		if (visible && isAdLoaded) {
			trackAd();
		}

		super.onVisibilityChanged(visible);
	}



	@Override
	public void onClicked() { }
}
