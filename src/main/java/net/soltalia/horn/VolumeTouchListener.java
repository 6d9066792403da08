/*
 * Turns touches on the sound pad image into playback. The vertical position sets the media stream
 * volume, and the horizontal position sets the playback speed relative to the selected track's
 * sample rate. A press starts playback through the fragment and a release stops it. Every event,
 * moves included, updates the rate and the volume.
 */
package net.soltalia.horn;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

class VolumeTouchListener implements View.OnTouchListener {

	final SoundPadFragment fragment;

	VolumeTouchListener(SoundPadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float fs = fragment.getSelectedTrack().sampleRate;
		int maxX = fragment.soundPadImage.getWidth();
		int maxY = fragment.soundPadImage.getHeight();

		SoundPadFragment.log
				.debug("onTouch",
						String.format("%s, %s (action: %s) maxX: %s, maxY: %s",
								event.getX(), event.getY(), event.getAction(),
								maxX, maxY));

		// The top of the image gives 1 and the bottom gives 0; for example, with a 400 px tall
		// image, y=100 gives (400-100)/400 = 0.75 of the stream maximum.
		float volume = (maxY - event.getY()) / maxY;
		// maxX/2 is integer division and the centre maps to normal speed; for example, with a 600
		// px wide image, x=450 gives 450/300 = 1.5, so a sample rate of 44100 becomes 66150.
		float playspeed = event.getX() / (maxX / 2);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The speed scaled by the sample rate also serves as the start offset passed to
			// PlaySoundTask.
			fragment.playSound((int) (playspeed * fs));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			fragment.stopPlaying();
		}

		SoundPadFragment.log.debug("onTouch",
				String.format("vol: %s, freq: %s ", volume, playspeed));

		// player stays null until the first playSound call.
		if (fragment.player != null) {
			fragment.player.setPlaybackRate((int) (fs * playspeed));
		}

		AudioManager audioManager = (AudioManager) fragment
				.getActivity().getSystemService(Context.AUDIO_SERVICE);
		// The 0 to 1 fraction is scaled to the stream's own maximum and truncated; for example,
		// 0.75 of a maximum of 15 gives volume step 11.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) (volume * audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);

		// Returning true consumes the press, so the move and release events of the same gesture
		// keep coming to this listener.
		return true;
	}

}
