/*
 * Click handler for the sound pad image that only logs the click; playback, speed and volume come
 * from the image's touch listener.
 */
package net.soltalia.horn;

import android.view.View;

class SoundPadImageClickListener implements View.OnClickListener {

	final SoundPadFragment fragment;

	SoundPadImageClickListener(SoundPadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		SoundPadFragment.log.debug("ivSoundPad.onClick", "Clicked on soundpad");
	}

}
