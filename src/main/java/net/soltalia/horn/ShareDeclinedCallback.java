/*
 * Dialog callback for the no choice of the share prompt; it ignores the choice, and nothing
 * further is shown.
 */
package net.soltalia.horn;

import net.soltalia.horn.utils.DialogCallback;

class ShareDeclinedCallback extends DialogCallback {

	final SoundPadFragment fragment;

	ShareDeclinedCallback(SoundPadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChoice() {
		// do nothing!
	}

}
