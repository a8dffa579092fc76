// Stand-in for Google Play Billing: the store is unavailable here, so it answers unpaid.
package com.android.billingclient.api;

public final class BillingResult {

	private final int responseCode;

	BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
