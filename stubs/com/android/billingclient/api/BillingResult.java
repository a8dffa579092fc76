// Play Billing stand-in, BillingResult: a response code (0 OK, 1 user cancelled, 3 billing unavailable, 8 not owned).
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
