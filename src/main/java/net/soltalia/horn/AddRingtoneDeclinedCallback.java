/*
 * Dialog callback for the decline choice of the add-ringtone prompt; choosing it does nothing, so
 * the selected track keeps its state.
 */
package net.soltalia.horn;

import net.soltalia.horn.utils.DialogCallback;

class AddRingtoneDeclinedCallback extends DialogCallback {

	final SoundPadFragment fragment;

	AddRingtoneDeclinedCallback(SoundPadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChoice() {
		// do nothing
	}

}
