// Stand-in for Google Play Billing: the store is unavailable here, so it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

	private static final int OK = 0;
	private static final int FEATURE_NOT_SUPPORTED = -2;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_NOT_OWNED = 8;

	private static final Map<String, List<Purchase>> testPurchases = new HashMap<String, List<Purchase>>();

	private final PurchasesUpdatedListener listener;
	private boolean connected = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/**
	 * For tests only: the purchases the store owns for a product type ("inapp" or "subs"), null to clear them.
	 * While none are set the store is unavailable.
	 */
	public static void setTestPurchases(String productType, List<Purchase> purchases) {
		if (purchases == null) {
			testPurchases.remove(productType);
		}
		else {
			testPurchases.put(productType, new ArrayList<Purchase>(purchases));
		}
	}

	public void startConnection(BillingClientStateListener stateListener) {
		connected = !testPurchases.isEmpty();
		stateListener.onBillingSetupFinished(result(OK));
	}

	public void endConnection() {
		connected = false;
	}

	public boolean isReady() {
		return connected;
	}

	public BillingResult isFeatureSupported(String feature) {
		return new BillingResult(connected ? OK : FEATURE_NOT_SUPPORTED);
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		// the stand-in store sells nothing
		responseListener.onProductDetailsResponse(result(OK), new ArrayList<ProductDetails>());
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		List<Purchase> owned = testPurchases.get(params.productType);
		if (!connected || owned == null) {
			owned = new ArrayList<Purchase>();
		}
		responseListener.onQueryPurchasesResponse(result(OK), new ArrayList<Purchase>(owned));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		BillingResult billingResult = new BillingResult(BILLING_UNAVAILABLE);
		listener.onPurchasesUpdated(billingResult, null);
		return billingResult;
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		Purchase purchase = find(params.purchaseToken);
		if (purchase != null) {
			purchase.acknowledged = true;
		}
		responseListener.onAcknowledgePurchaseResponse(result(purchase != null ? OK : ITEM_NOT_OWNED));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		Purchase purchase = find(params.purchaseToken);
		if (purchase != null) {
			for (List<Purchase> owned : testPurchases.values()) {
				owned.remove(purchase);
			}
		}
		responseListener.onConsumeResponse(result(purchase != null ? OK : ITEM_NOT_OWNED), params.purchaseToken);
	}

	private BillingResult result(int codeWhenConnected) {
		return new BillingResult(connected ? codeWhenConnected : BILLING_UNAVAILABLE);
	}

	private Purchase find(String purchaseToken) {
		if (connected) {
			for (List<Purchase> owned : testPurchases.values()) {
				for (Purchase purchase : owned) {
					if (purchase.getPurchaseToken().equals(purchaseToken)) {
						return purchase;
					}
				}
			}
		}
		return null;
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
