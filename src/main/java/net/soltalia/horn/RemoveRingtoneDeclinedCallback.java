/*
 * Dialog callback for the decline choice of ringtone removal; choosing it does nothing, so the
 * selected track keeps its current ringtone state.
 */
package net.soltalia.horn;

import net.soltalia.horn.utils.DialogCallback;

class RemoveRingtoneDeclinedCallback extends DialogCallback {

	final SoundPadFragment fragment;

	RemoveRingtoneDeclinedCallback(SoundPadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChoice() {
		// do nothing
	}

}
