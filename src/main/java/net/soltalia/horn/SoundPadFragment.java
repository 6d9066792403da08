/*
 * Drives the sound pad screen: a row of built-in sound buttons plus one button per saved
 * recording, a touch pad that plays the selected sound, banner and interstitial ads, and a
 * purchase that removes ads. The selection lives in selectedButtonId and selectedRecording, and
 * getSelectedTrack turns it into a SoundTrack for playback, ringtone actions and the menu.
 * onViewCreated looks up the views, wires the listener classes, selects the default sound and
 * builds the recording buttons. Results from the recordings screen and from billing come back
 * through onActivityResult.
 */
package net.soltalia.horn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import net.soltalia.horn.audio.AudioPlayer;
import net.soltalia.horn.audio.Recording;
import net.soltalia.horn.audio.SoundTrack;
import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.AlertUtils;
import net.soltalia.horn.utils.Logger;
import net.soltalia.horn.utils.billing.InAppBillingHelper;

@SuppressWarnings("deprecation")
public class SoundPadFragment extends Fragment {

	/**
	 * Static so that the package's listener classes can log through it without holding their own
	 * logger.
	 */
	static Logger log = new Logger(Constants.LOG_LEVEL, Constants.LOG_TAG,
			"FragmentSoundPad");

	/**
	 * Every id here must exist in the activity layout, because initSoundButtons sets a listener on
	 * each lookup. Every id except btnNoAds and btnRecord also needs a matching case
	 * in getSelectedTrack, or selecting it yields a null track.
	 */
	private static final int[] soundButtonIds = new int[] {
			R.id.btnNoAds,
			R.id.btnRecord,
			R.id.btn_vuvuzela_1a,
			R.id.btnVuvuzela_1b,
			R.id.btnVuvuzelas_1,
			R.id.btnHorn_1,
			R.id.btnHorn_2,
			R.id.btnHorn_3,
			R.id.btnSirene_1,
			R.id.btnSamba_1,
			R.id.btnCrowd_1,
			R.id.btnCrowd_2,
			R.id.btnCrowd_3,
			R.id.btnGoal_1,
			R.id.btnGoal_2,
			R.id.btnCymbal_1,
			R.id.btnComment_1,
			R.id.btnWhistle_1,
			R.id.btnDance_1,
			R.id.btnGuitar_1,
			R.id.btnLead_1,
			R.id.btnBass_1,
			R.id.btnKungfu_1,
			R.id.btnKungfu_2,
			R.id.btnKungfu_3,
			R.id.btnCrash_1,
			R.id.btnCrash_2 };

	/**
	 * Incremented once for each playback that playSound actually starts.
	 */
	private int playCount = 0;
	/**
	 * Interstitial state: loadInterstitial sets 1 when a load starts, InterstitialLoadListener
	 * sets 2 when the ad loads, and the click listeners show the ad and reset this to 0.
	 */
	int adState = 0;

	ImageView soundPadImage;
	private ImageView rightArrowImage;
	private ImageView leftArrowImage;
	LinearLayout buttonsLayout;
	HorizontalScrollView scrollView;

	AudioPlayer player;
	InterstitialAd interstitialAd;
	InAppBillingHelper billingHelper;

	/**
	 * Defaults to the first sound; RecordingButtonClickListener sets it to -1 when a recording is
	 * chosen instead.
	 */
	int selectedButtonId = R.id.btn_vuvuzela_1a;
	/**
	 * Read only when selectedButtonId is -1.
	 */
	Recording selectedRecording = null;

	/**
	 * Keeps playSound from starting overlapping playbacks; PlaySoundTask clears it when playback
	 * finishes.
	 */
	boolean playing = false;

	/**
	 * Resets every Button child of buttonsLayout to the plain background and then highlights the
	 * button found by id in the activity. The id is stored even when no view matches, and
	 * getSelectedTrack still follows it.
	 */
	Button selectButton(int buttonId) {
		for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
			View view = buttonsLayout.getChildAt(i);

			if (view instanceof Button) {
				view.setBackgroundResource(R.drawable.button_kaal);
			}
		}

		Button button = ((Button) this.getActivity().findViewById(buttonId));

		if (button != null) {
			button.setBackgroundResource(R.drawable.button_kaal_selected);
		}

		selectedButtonId = buttonId;

		return null;
	}

	/**
	 * Opens the recordings list with request code 2001, which onActivityResult answers by
	 * rebuilding the recording buttons. startRecord travels as the SHOW_RECORD_DIALOG extra.
	 */
	void openRecordings(boolean startRecord) {
		Intent intent = new Intent(getActivity(), ActivityListRecord.class);
		intent.putExtra("SHOW_RECORD_DIALOG", startRecord);
		startActivityForResult(intent, 2001);
	}

	/**
	 * The dialog is shown before the task starts because BuildTrackTask dismisses it in its
	 * completion step.
	 */
	final void buildTrackAsync() {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(getString(R.string.default_progress));
		progressDialog.setMessage(getString(R.string.default_progress));
		progressDialog.show();

		new BuildTrackTask(this, progressDialog).execute("");
	}

	/**
	 * Starts playback only when none is running; a touch during playback is only logged. The new
	 * AudioPlayer is stored before the task starts because the task, stopPlaying and
	 * VolumeTouchListener all read fragment.player.
	 */
	final void playSound(int offset) {
		log.debug("playSoundPad", "");

		if (!playing) {
			log.debug("playSoundPad", "Is NOT playing");

			playCount++;

			player = new AudioPlayer(getActivity());
			playing = true;

			new PlaySoundTask(this, offset).execute("");
		} else {
			log.debug("playSoundPad", "Is already playing");
		}
	}

	/**
	 * Hides the no-ads button once the SKU is owned. A new smart banner is shown only when banner
	 * ads are enabled and the SKU isn't owned; otherwise the ad container is hidden. It runs from
	 * onViewCreated and from every onResume, so the screen reflects the purchase state each time
	 * it returns.
	 */
	private void updateAdBanner() {
		if (InAppBillingHelper.isSkuOwned(getActivity(), Constants.NO_ADS_SKU)) {
			this.getActivity().findViewById(R.id.btnNoAds).setVisibility(View.GONE);
		}

		LinearLayout adLayout = (LinearLayout) this.getActivity()
				.findViewById(R.id.DetailAdMobLayout);

		if (Constants.SHOW_BANNER_ADS
				&& !InAppBillingHelper.isSkuOwned(getActivity(),
						Constants.NO_ADS_SKU)) {
			log.debug("onViewCreated", "NP");

			AdView adView = new AdView(getActivity());
			adView.setAdUnitId(Constants.BANNER_AD_UNIT_ID);
			adView.setAdSize(AdSize.SMART_BANNER);
			// Clearing the container first keeps repeated calls from stacking several banners.
			adLayout.removeAllViews();
			adLayout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adLayout.setVisibility(View.VISIBLE);
		} else {
			log.debug("onViewCreated", "P");

			adLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new InterstitialAd for each load, replacing the previous object. When the no-ads
	 * SKU is owned, nothing happens and adState stays as it was.
	 */
	final void loadInterstitial() {
		if (!InAppBillingHelper.isSkuOwned(getActivity(), Constants.NO_ADS_SKU)) {
			log.debug("initInterstitial", "Ad Loaded");
			interstitialAd = new InterstitialAd(getActivity());
			interstitialAd.setAdUnitId(Constants.INTERSTITIAL_AD_UNIT_ID);

			AdRequest adRequest = new AdRequest.Builder().build();

			interstitialAd.loadAd(adRequest);

			// 1 marks a load in progress until InterstitialLoadListener moves the state to 2.
			adState = 1;

			interstitialAd.setAdListener(new InterstitialLoadListener(this));
		}
	}

	/**
	 * Builds a new SoundTrack on every call: a built-in sound chosen by the selected button id, or
	 * the selected recording when the id is -1. It returns null when the id has no case or no
	 * recording is selected. onCreateOptionsMenu and VolumeTouchListener use the result without a
	 * null check, so they expect a valid selection.
	 */
	final SoundTrack getSelectedTrack() {
		SoundTrack track = null;

		log.debug("getSelectedTrack", "");

		if (selectedButtonId != -1) {
			log.debug("getSelectedTrack", "_selectedButtonId != -1");

			// there's a selected button
			switch (selectedButtonId) {
			case R.id.btn_vuvuzela_1a:
				track = SoundTrack.createVuvuzela1(getActivity());
				break;
			case R.id.btnVuvuzela_1b:
				track = SoundTrack.createVuvuzela2(getActivity());
				break;
			case R.id.btnVuvuzelas_1:
				track = SoundTrack.createVuvuzelas1(getActivity());
				break;
			case R.id.btnHorn_1:
				track = SoundTrack.createHorn1(getActivity());
				break;
			case R.id.btnHorn_2:
				track = SoundTrack.createHorn2(getActivity());
				break;
			case R.id.btnHorn_3:
				track = SoundTrack.createHorn3(getActivity());
				break;
			case R.id.btnSirene_1:
				track = SoundTrack.createSirene1(getActivity());
				break;
			case R.id.btnSamba_1:
				track = SoundTrack.createSamba1(getActivity());
				break;
			case R.id.btnCrowd_1:
				track = SoundTrack.createCrowd1(getActivity());
				break;
			case R.id.btnCrowd_2:
				track = SoundTrack.createCrowd2(getActivity());
				break;
			case R.id.btnCrowd_3:
				track = SoundTrack.createCrowd3(getActivity());
				break;
			case R.id.btnGoal_1:
				track = SoundTrack.createGoal1(getActivity());
				break;
			case R.id.btnGoal_2:
				track = SoundTrack.createGoal2(getActivity());
				break;
			case R.id.btnCymbal_1:
				track = SoundTrack.createCymbal1(getActivity());
				break;
			case R.id.btnComment_1:
				track = SoundTrack.createComment1(getActivity());
				break;
			case R.id.btnWhistle_1:
				track = SoundTrack.createWhistle1(getActivity());
				break;
			case R.id.btnDance_1:
				track = SoundTrack.createDance1(getActivity());
				break;
			case R.id.btnGuitar_1:
				track = SoundTrack.createGuitar1(getActivity());
				break;
			case R.id.btnLead_1:
				track = SoundTrack.createLead1(getActivity());
				break;
			case R.id.btnBass_1:
				track = SoundTrack.createBass1(getActivity());
				break;
			case R.id.btnKungfu_1:
				track = SoundTrack.createKungfu1(getActivity());
				break;
			case R.id.btnKungfu_2:
				track = SoundTrack.createKungfu2(getActivity());
				break;
			case R.id.btnKungfu_3:
				track = SoundTrack.createKungfu3(getActivity());
				break;
			case R.id.btnCrash_1:
				track = SoundTrack.createCrash1(getActivity());
				break;
			case R.id.btnCrash_2:
				track = SoundTrack.createCrash2(getActivity());
				break;

			// An id without a case leaves track null.
			default:
				break;
			}
		} else {
			if (selectedRecording != null) {
				log.debug("getSelectedTrack",
						"_selectedButtonId == -1 && _selectedRecordingFromButton != null");
				// there's a selected recording
				track = SoundTrack
						.createRecording(getActivity(), selectedRecording);
			} else {
				log.debug("getSelectedTrack", "null");
			}
		}

		return track;
	}

	/**
	 * Highlights the default sound and attaches one shared SoundButtonClickListener to every id in
	 * soundButtonIds.
	 */
	private void initSoundButtons() {
		selectButton(R.id.btn_vuvuzela_1a);

		SoundButtonClickListener buttonsListener = new SoundButtonClickListener(
				this);

		for (int buttonId : soundButtonIds) {
			this.getActivity().findViewById(buttonId).setOnClickListener(buttonsListener);
		}
	}

	/**
	 * Creates a new billing helper for each purchase and connects it.
	 * BillingConnectionListener.onConnected then buys the no-ads item, and onActivityResult
	 * disconnects once the billing result arrives.
	 */
	final void startPurchase() {
		// Launch in-app billing...
		billingHelper = new InAppBillingHelper(getActivity(),
				new BillingConnectionListener(this));
		billingHelper.connect();
	}

	/**
	 * Relies on player having been set by playSound; VolumeTouchListener calls this when the touch
	 * is released.
	 */
	final void stopPlaying() {
		player.stop();
	}

	/**
	 * Offers the app's share subject and body as plain text through the system chooser.
	 */
	final void shareApp() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this
				.getActivity().getString(R.string.share_subject));
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, this
				.getActivity().getString(R.string.share_body));

		this.getActivity().startActivity(
				Intent.createChooser(
						sharingIntent,
						this.getActivity().getString(
								R.string.share_dialog_title)));
	}

	/**
	 * Yes/no prompt: yes runs shareApp through ShareConfirmedCallback, and no does nothing.
	 */
	final void askToShare() {
		AlertUtils.showConfirmDialog(this.getActivity(),
				getString(R.string.ask_share_title),
				getString(R.string.ask_share_message), getString(R.string.yes),
				getString(R.string.no), new ShareConfirmedCallback(this),
				new ShareDeclinedCallback(this));
	}

	/**
	 * Rebuilds the recording buttons. It first removes every Button whose tag is a Recording,
	 * walking indices downward so that a removal doesn't shift children not yet visited. It then
	 * appends one button per saved recording after the fixed sound buttons.
	 */
	private void refreshRecordingButtons() {
		log.debug("addRecordingButtons", "");

		List<Recording> recordings = Recording.loadAll(this.getActivity());

		for (int index = buttonsLayout.getChildCount(); index >= 0; index--) {
			View view = buttonsLayout.getChildAt(index);
			if (view instanceof Button && view.getTag() instanceof Recording)
				buttonsLayout.removeViewAt(index);
		}

		for (Recording recording : recordings) {
			// Sizes are given in sp and converted for the display; for example, at a scaled
			// density of 2.0 the values 90, 10 and 5 give a 180 px minimum width, 20 px padding
			// and a 10 px right margin.
			int minWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 90, getResources()
							.getDisplayMetrics());
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 10, getResources()
							.getDisplayMetrics());
			int margin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 5, getResources()
							.getDisplayMetrics());

			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			btnParams.setMargins(0, 0, margin, 0);

			Button b = new Button(getActivity());
			b.setBackgroundResource(R.drawable.button_kaal);
			b.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_launcher_red, 0, 0);
			b.setMinWidth(minWidth);
			b.setPadding(padding, padding, padding, padding);

			// RecordingButtonClickListener reads the recording from this tag, and the removal loop
			// recognises these buttons by it.
			b.setTag(recording);

			b.setText(recording.name);
			b.setTextColor(Color.WHITE);
			b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

			b.setOnClickListener(new RecordingButtonClickListener(this));

			buttonsLayout.addView(b, btnParams);
		}

		buttonsLayout.invalidate();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		log.debug("onActivityResult", "");

		if (requestCode == 2001) {
			// recordings list
			refreshRecordingButtons();

			// Scrolling to the layout's width moves the row to its end, where the recording
			// buttons were appended.
			scrollView.scrollTo(buttonsLayout.getWidth(), 0);
		} else if (requestCode == 5647) {
			// purchase remove ads result
			billingHelper.onActivityResult(requestCode, resultCode, data);
			// The connection that startPurchase opened is closed once the result is handled; the
			// next purchase opens a new one.
			billingHelper.disconnect();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_soundpad, menu);

		if (InAppBillingHelper.isSkuOwned(getActivity(), Constants.NO_ADS_SKU)) {
			// Runs again after each supportInvalidateOptionsMenu call. These indices follow the
			// item order in the fragment_soundpad menu resource, so reordering it changes which
			// items are hidden.
			menu.getItem(4).setVisible(false);
		}

		// Exactly one of the add and remove ringtone items ends up visible, chosen by the selected
		// track's current ringtone state.
		if (getSelectedTrack().isRingtone()) {
			// add ringtone
			menu.getItem(1).setVisible(false);

			// remove ringtone
			menu.getItem(2).setVisible(true);
		} else {
			// add ringtone
			menu.getItem(1).setVisible(true);

			// remove ringtone
			menu.getItem(2).setVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_soundpad, container,
				false);

		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

		// Starts the first interstitial load early so that an ad may be ready by the first sound
		// selection.
		loadInterstitial();
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_share:
			log.debug("onOptionsItemSelected", "Share pressed");
			shareApp();
			break;
		case R.id.action_add_ringtone:
			// The prompt embeds the selected track's name; confirming runs buildTrackAsync.
			AlertUtils.showConfirmDialog(getActivity(),
					getString(R.string.dialog_add_ringtone_title),
					String.format(
							getString(R.string.dialog_add_ringtone_message),
							getSelectedTrack().name), getString(R.string.yes),
					getString(R.string.no),
					new AddRingtoneConfirmedCallback(this),
					new AddRingtoneDeclinedCallback(this));
			break;
		case R.id.action_remove_ringtone:
			AlertUtils.showConfirmDialog(getActivity(),
					getString(R.string.dialog_remove_ringtone_title),
					String.format(
							getString(R.string.dialog_remove_ringtone_message),
							getSelectedTrack().name),
					getString(R.string.yes), getString(R.string.no),
					new RemoveRingtoneConfirmedCallback(this),
					new RemoveRingtoneDeclinedCallback(this));
			break;
		case R.id.action_record:
			openRecordings(true);
			break;
		case R.id.action_no_ads:
			log.debug("InAppBillingHelper.connected", "");
			startPurchase();
			break;
		case R.id.action_about:
			log.debug("onOptionsItemSelected", "About pressed");

			Intent aboutIntent = new Intent(getActivity(), ActivityAbout.class);
			// onActivityResult has no branch for 1001, so returning from this screen changes
			// nothing here.
			startActivityForResult(aboutIntent, 1001);
			break;
		case R.id.action_recordings:
			openRecordings(false);
			break;
		default:
			// Any item without its own case, logged as the logo, finishes the hosting activity.
			log.debug("onOptionsItemSelected", "Logo clicked");
			this.getActivity().finish();
			break;
		}
		// Returns true for every item, the default case included.
		return true;
	}

	@Override
	public void onResume() {
		log.debug("onResume", "");

		super.onResume();

		// Repeats the ownership check on each resume, so a purchase completed in the meantime
		// hides the ads.
		updateAdBanner();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// buttonsLayout has to be set before initSoundButtons and refreshRecordingButtons use it.
		buttonsLayout = (LinearLayout) this.getActivity().findViewById(
				R.id.llSoundButtons);
		scrollView = (HorizontalScrollView) this.getActivity().findViewById(
				R.id.scrollSounds);
		soundPadImage = (ImageView) this.getActivity().findViewById(
				R.id.ivSoundPad);
		leftArrowImage = (ImageView) this.getActivity().findViewById(
				R.id.ivGoLeft);
		rightArrowImage = (ImageView) this.getActivity().findViewById(
				R.id.ivGoRight);

		soundPadImage.setOnClickListener(new SoundPadImageClickListener(this));
		soundPadImage.setOnTouchListener(new VolumeTouchListener(this));

		leftArrowImage.setOnClickListener(new ScrollLeftListener(this));
		rightArrowImage.setOnClickListener(new ScrollRightListener(this));

		initSoundButtons();

		updateAdBanner();

		// Runs after the fixed buttons are wired, so the recording buttons are appended after them
		// in the row.
		refreshRecordingButtons();
	}

}
