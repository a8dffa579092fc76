// Stand-in for Google Play Billing: the store is unavailable here, so it answers unpaid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
