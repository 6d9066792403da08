/*
 * Dialog callback for the yes choice of the share prompt; it opens the fragment's share chooser
 * with the app's share text.
 */
package net.soltalia.horn;

import net.soltalia.horn.utils.DialogCallback;

class ShareConfirmedCallback extends DialogCallback {

	final SoundPadFragment fragment;

	ShareConfirmedCallback(SoundPadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChoice() {
		fragment.shareApp();
	}

}
