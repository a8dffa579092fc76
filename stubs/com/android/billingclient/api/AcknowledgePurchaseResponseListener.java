// Stand-in for Google Play Billing: the store is unavailable here, so it answers unpaid.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
