/*
 * One click handler shared by every fixed button on the sound pad. The no-ads button starts a
 * purchase, and the record button opens the recordings screen with its record dialog. Any other id
 * becomes the selected sound, followed by a possible share prompt, a menu refresh and the
 * interstitial step.
 */
package net.soltalia.horn;

import android.view.View;

import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.NetworkUtils;

class SoundButtonClickListener implements View.OnClickListener {

	final SoundPadFragment fragment;

	SoundButtonClickListener(SoundPadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btnNoAds) {
			fragment.startPurchase();
		} else if (id == R.id.btnRecord) {
			fragment.openRecordings(true);
		} else {
			fragment.selectButton(id);

			// The check is for equality, so the share prompt appears at that one usage count
			// rather than on every tap after it.
			if (Constants.getUsageCount(fragment.getActivity()) == Constants.ASK_SHARE_COUNT) {
				fragment.askToShare();
			}

			SoundPadFragment.log.debug("initSoundButtons", "invalidate menu");
			fragment.getActivity().supportInvalidateOptionsMenu();

			// Same ad step as for the recording buttons: a loaded interstitial (adState 2) is
			// shown once, and then a new load begins.
			if (NetworkUtils.isConnected(fragment.getActivity())) {
				// check if a new ad is ready
				if (fragment.adState == 2) {
					fragment.interstitialAd.show();
					fragment.adState = 0;
				}

				// load a new ad
				fragment.loadInterstitial();
			}
		}
	}

}
