/*
 * Runs the app under Robolectric to check that banners and interstitials appear until the no-ads
 * SKU is owned, that a purchase result grants or refuses it, how owned SKUs are stored, and when
 * the app asks to be shared. Ownership is set up by writing the SKUS preference, and every test
 * starts the app through AppHost so billing binds to its store object.
 */
package net.soltalia.horn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.PrefsUtils;
import net.soltalia.horn.utils.billing.InAppBillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsBillingShareTest {

    private static boolean bannerShown(Activity activity) {
        // A shown banner means the ad layout is visible and holds exactly one child, an AdView.
        ViewGroup layout = activity.findViewById(R.id.DetailAdMobLayout);
        return layout.getVisibility() == View.VISIBLE && layout.getChildCount() == 1 && layout.getChildAt(0) instanceof AdView;
    }

    private static ActivityListRecord recordings() {
        // The pause and resume run the screen's resume work again before the main looper is idled.
        ActivityListRecord list = Robolectric.buildActivity(ActivityListRecord.class).setup().pause().resume().get();
        AppHost.idle();
        return list;
    }

    private static String latestTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    private static void own(String skus) {
        // SKUS holds the owned SKUs as a colon-separated list, the format the connecting test
        // expects.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "SKUS", skus);
    }

    @Test
    public void aBannerShowsUntilNoAdsIsOwned() {
        ActivityController<ActivitySoundPad> controller = AppHost.start();
        // With nothing owned, both the main screen and the recordings screen show a banner.
        assertTrue(bannerShown(controller.pause().resume().get()));
        assertTrue(bannerShown(recordings()));

        // Owning the no-ads SKU before a fresh start hides the banner, the no-ads button and its
        // menu item, and keeps the fragment from requesting an interstitial; the recordings screen
        // hides its banner too.
        own(Constants.NO_ADS_SKU);
        ActivitySoundPad owned = AppHost.start().get();
        assertEquals(View.GONE, owned.findViewById(R.id.DetailAdMobLayout).getVisibility());
        assertEquals(View.GONE, owned.findViewById(R.id.btnNoAds).getVisibility());
        assertFalse(shadowOf(owned).getOptionsMenu().findItem(R.id.action_no_ads).isVisible());
        assertNull("no interstitial requested", AppHost.fragment(owned).interstitialAd);
        assertEquals(View.GONE, recordings().findViewById(R.id.DetailAdMobLayout).getVisibility());
    }

    @Test
    public void aLoadedInterstitialShowsAtTheNextSoundTapAndANewOneIsRequested() {
        ActivitySoundPad main = AppHost.start().get();
        // The ad held after start is kept so the test can see a new one replace it once it is
        // shown.
        InterstitialAd first = AppHost.fragment(main).interstitialAd;
        assertEquals(2, AppHost.fragment(main).adState);
        // The first goal-sound tap shows the interstitial, which the shadow sees as the latest
        // alert dialog, titled Advertisement.
        main.findViewById(R.id.btnGoal_1).performClick();
        assertEquals("Advertisement", latestTitle());
        assertNotSame(first, AppHost.fragment(main).interstitialAd);
    }

    @Test
    public void aPurchaseThatTheStoreCompletesRemovesTheAds() {
        ActivityController<ActivitySoundPad> controller = AppHost.start();
        ActivitySoundPad main = controller.get();
        main.findViewById(R.id.btnNoAds).performClick();
        // Idling lets the button's purchase request reach the store, which then starts the
        // purchase screen with request code 5647 and records a payload for the SKU.
        AppHost.idle();
        assertEquals(5647, shadowOf(main).getLastIntentSenderRequest().requestCode);
        assertNotNull(AppHost.store.payloadOf(Constants.NO_ADS_SKU));

        // completePurchase builds the result data the store would return; delivering it with 5647
        // goes through ActivitySoundPad.onActivityResult to the fragment.
        shadowOf(main).callOnActivityResult(5647, Activity.RESULT_OK, AppHost.store.completePurchase(Constants.NO_ADS_SKU));
        assertEquals(main.getString(R.string.buy_success_title), latestTitle());
        // By the time the purchase is handled, the billing service connection has been unbound
        // once.
        assertEquals(1, shadowOf(main.getApplication()).getUnboundServiceConnections().size());
        // Pausing and resuming applies the new ownership to the ads.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.DetailAdMobLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnNoAds).getVisibility());
    }

    @Test
    public void anUnpaidPurchaseLeavesTheAds() {
        ActivityController<ActivitySoundPad> controller = AppHost.start();
        // The menu item starts the same purchase, but no result is ever delivered, so nothing is
        // owned after a resume.
        shadowOf(controller.get()).clickMenuItem(R.id.action_no_ads);
        AppHost.idle();
        assertNotNull(AppHost.store.payloadOf(Constants.NO_ADS_SKU));
        controller.pause().resume();
        assertFalse(InAppBillingHelper.isSkuOwned(controller.get(), Constants.NO_ADS_SKU));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.DetailAdMobLayout).getVisibility());
    }

    @Test
    public void aWrongPayloadSavesNothingAndDataThatIsNotJsonFails() {
        ActivitySoundPad main = AppHost.start().get();
        main.findViewById(R.id.btnNoAds).performClick();
        AppHost.idle();
        // The data names the right SKU but not the payload the store recorded.
        Intent forged = new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"" + Constants.NO_ADS_SKU + "\",\"developerPayload\":\"forged\"}");
        shadowOf(main).callOnActivityResult(5647, Activity.RESULT_OK, forged);
        // The test expects the success title and yet no ownership: the payload must match for the
        // SKU to be saved.
        assertEquals(main.getString(R.string.buy_success_title), latestTitle());
        assertFalse(InAppBillingHelper.isSkuOwned(main, Constants.NO_ADS_SKU));

        // Purchase data that is not JSON shows the failure title instead.
        shadowOf(main).callOnActivityResult(5647, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "paid"));
        assertEquals(main.getString(R.string.buy_failed_title), latestTitle());
    }

    @Test
    public void connectingReplacesTheOwnedSkusWithTheStoresAsAColonList() {
        ActivitySoundPad main = AppHost.start().get();
        // An entry saved before connecting must disappear, since connecting replaces the list
        // instead of adding to it.
        own("old_sku");
        AppHost.store.completePurchase("sku1");
        AppHost.store.completePurchase("sku2");
        // A helper with no listener is enough to connect and copy the owned SKUs from the store.
        new InAppBillingHelper(main, null).connect();
        AppHost.idle();
        assertEquals("sku1:sku2", PrefsUtils.getString(main, "SKUS", null));
        assertTrue(InAppBillingHelper.isSkuOwned(main, "sku2"));
        assertFalse(InAppBillingHelper.isSkuOwned(main, "old_sku"));
        // isSkuOwned matches whole entries of the list, not the stored string itself.
        assertFalse(InAppBillingHelper.isSkuOwned(main, "sku1:sku2"));
    }

    private static void assertChooserShares(Intent chooser) {
        // The share is wrapped in a chooser whose inner intent carries the subject and body
        // strings.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(context.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareOpensTheChooser() {
        ActivitySoundPad main = AppHost.start().get();
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertChooserShares(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theSelectionNumberAskShareCountAcrossStartsAsksToShare() {
        // Owning no-ads keeps interstitials away, so any dialog here is the share prompt.
        own(Constants.NO_ADS_SKU);
        // The count starts at ASK_SHARE_COUNT - 3, which is 7, and each tap counts one; the two
        // taps here reach 8 and 9, so no prompt appears yet.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "USAGE_COUNT", String.valueOf(Constants.ASK_SHARE_COUNT - 3));
        ActivitySoundPad first = AppHost.start().get();
        first.findViewById(R.id.btnHorn_1).performClick();
        first.findViewById(R.id.btnHorn_2).performClick();
        assertNull(latestTitle());

        // The count lives in preferences, so it carries over to a second start, whose first tap
        // reaches 10 and asks to share.
        ActivitySoundPad second = AppHost.start().get();
        second.findViewById(R.id.btnHorn_3).performClick();
        assertEquals(second.getString(R.string.ask_share_title), latestTitle());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Declining starts no activity, and the next tap, at 11, shows no new dialog.
        prompt.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertNull(shadowOf(second).getNextStartedActivity());
        second.findViewById(R.id.btnHorn_1).performClick();
        assertSame("no prompt after the count", prompt, ShadowAlertDialog.getLatestAlertDialog());

        // Resetting the count to 9 makes the next tap reach 10 again; accepting this prompt opens
        // the share chooser.
        PrefsUtils.putString(second, "USAGE_COUNT", String.valueOf(Constants.ASK_SHARE_COUNT - 1));
        second.findViewById(R.id.btnHorn_2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertChooserShares(shadowOf(second).getNextStartedActivity());
    }
}
