/*
 * Callbacks telling the owner when the billing service binds or unbinds.
 */
package net.soltalia.horn.utils.billing;

public interface BillingListener {

	void onConnected();

	void onDisconnected();

}
