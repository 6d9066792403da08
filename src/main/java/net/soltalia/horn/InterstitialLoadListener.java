/*
 * Marks the fragment's interstitial as ready to show by moving adState from 1, which is set when
 * loading starts, to 2 once the ad has loaded.
 */
package net.soltalia.horn;

import com.google.android.gms.ads.AdListener;

class InterstitialLoadListener extends AdListener {

	final SoundPadFragment fragment;

	InterstitialLoadListener(SoundPadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAdLoaded() {
		SoundPadFragment.log.debug("onAdLoaded", "Ad Loaded");
		fragment.adState = 2;
	}

}
