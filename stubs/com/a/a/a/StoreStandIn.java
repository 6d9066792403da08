// Stand-in for the store app's billing service (no store runs here). It answers the purchases
// query with the SKUs it holds as owned and the buy call with a purchase screen intent. It stays
// unpaid: no purchase completes by itself. Only a test's own call to completePurchase buys a SKU
// and gives the result that the store's purchase screen would return.
package com.a.a.a;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreStandIn extends b {

    public static final String PACKAGE = "com.android.vending";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private final Context context;
    private final ArrayList<String> owned = new ArrayList<String>();
    private final Map<String, String> payloads = new HashMap<String, String>();

    public StoreStandIn(Context context) {
        this.context = context;
    }

    @Override
    public synchronized Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        for (String sku : owned) {
            data.add(purchaseData(sku));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return bundle;
    }

    @Override
    public synchronized Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        payloads.put(sku, developerPayload);
        Intent purchaseScreen = new Intent(PACKAGE + ".billing.PURCHASE").setPackage(PACKAGE).putExtra("sku", sku);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    /** The payload the last buy call for this SKU sent, or null. */
    public synchronized String payloadOf(String sku) {
        return payloads.get(sku);
    }

    /** A test's own call: owns the SKU from now on and returns the purchase screen's result data. */
    public synchronized Intent completePurchase(String sku) {
        if (!owned.contains(sku)) {
            owned.add(sku);
        }
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData(sku));
    }

    private String purchaseData(String sku) {
        try {
            // Holds only productId and developerPayload, while the store's purchase JSON also
            // carries fields such as orderId and purchaseToken.
            return new JSONObject().put("productId", sku).put("developerPayload", payloads.get(sku)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
