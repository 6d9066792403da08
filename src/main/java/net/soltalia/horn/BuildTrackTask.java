/*
 * Background task that refreshes the selected track's ringtone state off the UI thread. When it
 * completes, it refreshes the options menu and closes the progress dialog that buildTrackAsync
 * opened. doInBackground and onPostExecute only delegate to the two named helpers.
 */
package net.soltalia.horn;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class BuildTrackTask extends AsyncTask<String, Void, String> {

	final SoundPadFragment fragment;

	private final ProgressDialog progressDialog;

	BuildTrackTask(SoundPadFragment fragment, ProgressDialog progressDialog) {
		this.fragment = fragment;
		this.progressDialog = progressDialog;
	}

	/**
	 * The params and the null result carry nothing; the work is the side effect on the fresh track
	 * that getSelectedTrack builds.
	 */
	protected String buildTrackInBackground(String... params) {
		fragment.getSelectedTrack().refreshRingtone();

		return null;
	}

	protected void onTrackBuilt(String result) {
		super.onPostExecute(result);

		// Invalidating the menu makes onCreateOptionsMenu run again, so the add and remove
		// ringtone items swap to match the new ringtone state.
		fragment.getActivity().supportInvalidateOptionsMenu();
		progressDialog.dismiss();
	}

	@Override
	protected String doInBackground(String... params) {
		return buildTrackInBackground(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onTrackBuilt(result);
	}

}
