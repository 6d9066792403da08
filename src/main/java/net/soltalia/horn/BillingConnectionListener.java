/*
 * Reacts to the billing connection that the fragment's startPurchase opens. Once connected, it
 * launches the purchase of the no-ads item; a disconnect is only logged.
 */
package net.soltalia.horn;

import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.billing.BillingListener;

class BillingConnectionListener implements BillingListener {

	final SoundPadFragment fragment;

	BillingConnectionListener(SoundPadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDisconnected() {
		SoundPadFragment.log.debug("InAppBillingHelper.disconnected", "");
	}

	@Override
	public void onConnected() {
		SoundPadFragment.log.debug("InAppBillingHelper.connected", "");
		// startPurchase assigns billingHelper before calling connect with this listener, so the
		// field refers to the helper that just connected.
		fragment.billingHelper.buy(Constants.NO_ADS_SKU);
	}

}
