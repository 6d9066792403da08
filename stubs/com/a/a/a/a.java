// Stand-in for the store's in-app billing service interface (version 3), under the name the app
// calls it by: the two calls the app makes.
package com.a.a.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The store's interface also declares calls such as isBillingSupported and consumePurchase, which
 * are absent here.
 */
public interface a extends IInterface {

    /** The purchases query: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST and INAPP_PURCHASE_DATA_LIST. */
    Bundle a(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** The buy call: RESPONSE_CODE and a BUY_INTENT PendingIntent that opens the store's purchase screen. */
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;
}
