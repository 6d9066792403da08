/*
 * Plays the selected track on a background thread from a given offset. Afterwards it clears the
 * fragment's playing flag on the UI thread so that playSound accepts the next touch. playSound
 * sets that flag and assigns a fresh player before it starts this task.
 */
package net.soltalia.horn;

import android.os.AsyncTask;

class PlaySoundTask extends AsyncTask<String, Void, String> {

	final SoundPadFragment fragment;

	/**
	 * Start offset passed straight to the player; VolumeTouchListener derives it from the touch x
	 * position and the track's sample rate.
	 */
	private final int offset;

	PlaySoundTask(SoundPadFragment fragment, int offset) {
		this.fragment = fragment;
		this.offset = offset;
	}

	protected String playInBackground(String... params) {
		SoundPadFragment.log.debug("playSoundPad.doInBackground", "");

		fragment.player.play(fragment.getSelectedTrack(), offset);

		return null;
	}

	protected void onPlaybackFinished(String result) {
		super.onPostExecute(result);

		// Until this runs, every further playSound call is only logged, so overlapping playbacks
		// are not started.
		fragment.playing = false;
	}

	@Override
	protected String doInBackground(String... params) {
		return playInBackground(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onPlaybackFinished(result);
	}

}
