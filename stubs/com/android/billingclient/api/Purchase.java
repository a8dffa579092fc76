// Play Billing stand-in, Purchase: a purchase the store owns, one a test's own BillingClient.setTestPurchases adds.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

	private final String purchaseToken;
	private final List<String> products;
	private final int purchaseState;
	private final long purchaseTime;
	boolean acknowledged = false;

	/** purchaseState: 1 purchased, 2 pending. */
	public Purchase(String purchaseToken, List<String> products, int purchaseState, long purchaseTime) {
		this.purchaseToken = purchaseToken;
		this.products = new ArrayList<String>(products);
		this.purchaseState = purchaseState;
		this.purchaseTime = purchaseTime;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public List<String> getProducts() {
		return products;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}
}
