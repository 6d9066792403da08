// Stand-in for the store's billing service binder, under the name the app calls it by: a Binder
// that carries the service interface, and a(IBinder) that gives the interface for a bound binder.
package com.a.a.a;

import android.os.Binder;
import android.os.IBinder;

public abstract class b extends Binder implements a {

    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    protected b() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public static a a(IBinder binder) {
        // A binder from another process gives null here, whereas an AIDL stub's asInterface wraps
        // it in a proxy.
        return binder == null ? null : (a) binder.queryLocalInterface(DESCRIPTOR);
    }
}
