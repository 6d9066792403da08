/*
 * Binds an in-app billing service for one activity and keeps the user's owned SKUs in preferences
 * as a ':'-separated string. connect starts the binding, and BillingServiceConnection then stores
 * the handle, calls updatePurchasedSkus and notifies the listener. buy must come after that: it
 * sends a random payload, launches the purchase screen with request code 5647 and keeps the
 * payload. The host activity forwards its result to onActivityResult, which saves the SKU only
 * when the payloads match.
 */
package net.soltalia.horn.utils.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.soltalia.horn.R;
import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.AlertUtils;
import net.soltalia.horn.utils.Logger;
import net.soltalia.horn.utils.PrefsUtils;
import net.soltalia.horn.utils.iab.InAppBillingItem;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingHelper {
	private static Logger logger = new Logger(Constants.LOG_LEVEL, Constants.LOG_TAG, "InAppBillingHelper");

	private Activity activity;
	/**
	 * Written by BillingServiceConnection; null until the service connects and again after the
	 * connection is lost.
	 */
	com.a.a.a.a billingService;
	BillingListener listener;

	private ArrayList<String> itemSkus = new ArrayList<String>();
	private Bundle queryExtras = new Bundle();
	private ServiceConnection serviceConnection;
	/**
	 * Set by buy and compared in onActivityResult; null before the first buy, and each buy
	 * overwrites it.
	 */
	private String pendingPayload = null;
	private List<InAppBillingItem> purchases = null;

	/**
	 * Only creates the connection object; nothing is bound until connect is called.
	 */
	public InAppBillingHelper(Activity activity, BillingListener listener) {
		this.activity = activity;
		this.listener = listener;

		itemSkus.add(Constants.FIRST_ITEM_SKU);
		itemSkus.add(Constants.SECOND_ITEM_SKU);
		queryExtras.putStringArrayList("ITEM_ID_LIST", itemSkus);

		initServiceConnection();
	}

	/**
	 * Each character is nextInt(96) + 32, so codes range from 32 to 127; buy asks for 32 such
	 * characters.
	 */
	private static String generatePayload(int length) {
		SecureRandom rand = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append((char) (rand.nextInt(96) + 32));
		}
		return sb.toString();
	}

	/*
	 * Maintain a list of skus owned by current user separated by ':' Example: sku1:sku2
	 */
	public static boolean isSkuOwned(Context context, String sku) {
		// An empty store splits to a single empty string, so no non-empty SKU matches; matching is
		// exact, so "sku" does not match "sku1:sku2".
		String skuString = PrefsUtils.getString(context, "SKUS", "");
		String lookFor = sku;
		String[] lookIn = skuString.split(":");
		boolean skuOwned = false;
		for (int i = 0; i < lookIn.length; i++) {
			if (lookIn[i].equals(lookFor)) {
				skuOwned = true;
				break;
			}
		}
		return skuOwned;
	}

	private void saveSku(String sku) {
		// The ownership check keeps duplicates out, so saving sku1 twice leaves "sku1" rather than
		// "sku1:sku1".
		if (!isSkuOwned(activity, sku)) {
			String newSkus = PrefsUtils.getString(activity, "SKUS", "");

			// The first SKU is stored without a separator, so the string never starts with ':'.
			if (newSkus.length() > 0) {
				newSkus += ":" + sku;
			} else {
				newSkus = sku;
			}

			PrefsUtils.putString(activity, "SKUS", newSkus);
		}
	}

	private void clearSavedSkus() {
		PrefsUtils.putString(activity, "SKUS", "");
	}

	public void initServiceConnection() {
		serviceConnection = new BillingServiceConnection(this);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 5647 is the request code that buy passes to startIntentSenderForResult; results with any
		// other request code are ignored.
		if (requestCode == 5647) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode == Activity.RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.optString("productId");
					// optString returns "" for a missing key, and "" never equals pendingPayload,
					// which is either null or 32 characters long.
					String developerPayload = jo.optString("developerPayload");

					boolean verificationOk = true;

					if (!developerPayload.equals(pendingPayload)) {
						verificationOk = false;
					}

					AlertUtils.showMessage(activity, activity.getString(R.string.buy_success_title),
							activity.getString(R.string.buy_success_body), activity.getString(R.string.ok));

					if (verificationOk) {
						saveSku(sku);
					}
				} catch (JSONException e) {
					AlertUtils.showMessage(activity, activity.getString(R.string.buy_failed_title),
							activity.getString(R.string.buy_failed_body), activity.getString(R.string.ok));
				}
			}
		}
	}

	public void buy(String sku) {
		logger.debug("Buy", sku);
		try {
			String payload = InAppBillingHelper.generatePayload(32);

			// billingService is set only once the connection arrives, so buy must follow
			// onConnected.
			Bundle buyIntentBundle = billingService.a(3, activity.getPackageName(), sku, "inapp", payload);

			// Only response code 0 launches the purchase screen; any other code is only logged.
			if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

				// getIntentSender() can be used with class IntentSender to perform the second step
				// to make the buy request appear
				try {
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 5647, new Intent(), Integer
							.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				} catch (IntentSender.SendIntentException e) {
					logger.error("Buy", "startIntentSenderForResult", e);
				}
			} else {
				logger.warn("Buy", "BILLING_RESPONSE_RESULT_OK != 0");
			}
			// Kept even when the launch did not happen, and overwritten by the next buy.
			pendingPayload = payload;
		} catch (RemoteException e) {
			logger.error("Buy", "", e);
		}
	}

	public void connect() {
		// bindService rejects implicit service intents on current Android, so the package is set
		// explicitly.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		this.activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void disconnect() {
		logger.debug("disconnect", "");

		// Skips unbinding when no service handle was ever received.
		if (billingService != null) {
			logger.debug("disconnect", "unbind");
			activity.unbindService(serviceConnection);
		}
	}

	public void updatePurchasedSkus() {
		try {
			Bundle googleBillingBundle = billingService.a(3, activity.getPackageName(), "inapp", (String) null);
			if (googleBillingBundle.getInt("RESPONSE_CODE") == 0) {
				ArrayList<String> itemsList = googleBillingBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> dataList = googleBillingBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = googleBillingBundle.getStringArrayList("INAPP_DATA_SIGNATURE");
				String continuationToken = googleBillingBundle.getString("INAPP_CONTINUATION_TOKEN");

				// The list is cleared only after a 0 response, so a failed query keeps the
				// previous SKUs; it is then rebuilt from the returned item list.
				clearSavedSkus();

				logger.debug("updatePurchasedSkusFromPlayStore", String.format("items purchased: %s", dataList.size()));

				for (int i = 0; i < dataList.size(); ++i) {
					String item = itemsList.get(i);

					saveSku(item);

					logger.debug("updatePurchasedSkusFromPlayStore", String.format("Item: %s", item));
				}
			}
		} catch (RemoteException e) {
			logger.error("updatePurchasesSkusFromPlayStore", "", e);
		}
	}
}
