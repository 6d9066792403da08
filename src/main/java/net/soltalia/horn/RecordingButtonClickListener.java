/*
 * Handles taps on the recording buttons that are added at runtime. It highlights only the tapped
 * button and switches the fragment's selection from a built-in sound to the Recording stored in
 * the button's tag. It then refreshes the menu and, when the device is online, shows a ready
 * interstitial and starts loading the next one.
 */
package net.soltalia.horn;

import android.view.View;
import android.widget.Button;

import net.soltalia.horn.audio.Recording;
import net.soltalia.horn.utils.NetworkUtils;

class RecordingButtonClickListener implements View.OnClickListener {

	final SoundPadFragment fragment;

	RecordingButtonClickListener(SoundPadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < fragment.buttonsLayout.getChildCount(); i++) {
			View view = fragment.buttonsLayout.getChildAt(i);

			if (view instanceof Button) {
				view.setBackgroundResource(R.drawable.button_kaal);
			}
		}

		v.setBackgroundResource(R.drawable.button_kaal_selected);

		// -1 is the value that makes getSelectedTrack fall through to selectedRecording instead of
		// a built-in sound.
		fragment.selectedButtonId = -1;
		fragment.selectedRecording = (Recording) v.getTag();

		SoundPadFragment.log.debug("addRecordingButtons", "invalidate menu");
		fragment.getActivity().supportInvalidateOptionsMenu();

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
