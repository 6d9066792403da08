/*
 * Dialog callback for the confirm choice of ringtone removal; it runs the same background track
 * build as adding, which refreshes the track's ringtone state.
 */
package net.soltalia.horn;

import net.soltalia.horn.utils.DialogCallback;

class RemoveRingtoneConfirmedCallback extends DialogCallback {

	final SoundPadFragment fragment;

	RemoveRingtoneConfirmedCallback(SoundPadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChoice() {
		fragment.buildTrackAsync();
	}

}
