/*
 * Dialog callback for the confirm choice of the add-ringtone prompt; choosing it starts the
 * fragment's background track build behind a progress dialog.
 */
package net.soltalia.horn;

import net.soltalia.horn.utils.DialogCallback;

class AddRingtoneConfirmedCallback extends DialogCallback {

	final SoundPadFragment fragment;

	AddRingtoneConfirmedCallback(SoundPadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChoice() {
		fragment.buildTrackAsync();
	}

}
