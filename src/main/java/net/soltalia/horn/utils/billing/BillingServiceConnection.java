/*
 * Hands the bound billing service to the helper and notifies the helper's listener; when the
 * connection is lost, the handle is cleared before the listener is told.
 */
package net.soltalia.horn.utils.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BillingServiceConnection implements ServiceConnection {
	final InAppBillingHelper helper;

	BillingServiceConnection(InAppBillingHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		helper.billingService = com.a.a.a.b.a(service);
		
		// Runs before onConnected, so the listener already sees the refreshed saved SKUs.
		helper.updatePurchasedSkus();
	
		if (helper.listener != null) {
			helper.listener.onConnected();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		helper.billingService = null;
		
		if (helper.listener != null) {
			helper.listener.onDisconnected();
		}
	}
}
