// Stand-in for Google Play Billing's client: a store where this user owns nothing. It connects, supports
// subscriptions and in-app products, lists each product asked for at $4.99, owns only what a test's own
// setTestPurchases call adds, and a purchase flow ends with the user cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_NOT_OWNED = 8;

	private static final String PRICE = "$4.99";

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
		connected = true;
		stateListener.onBillingSetupFinished(result(OK));
	}

	public void endConnection() {
		connected = false;
	}

	public boolean isReady() {
		return connected;
	}

	public BillingResult isFeatureSupported(String feature) {
		return result(OK);
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		List<ProductDetails> details = new ArrayList<ProductDetails>();
		for (QueryProductDetailsParams.Product product : params.productList) {
			ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(Arrays.asList(new ProductDetails.PricingPhase(PRICE)));
			details.add(new ProductDetails(product.productId, product.productId, !"subs".equals(product.productType) ? null
					: Arrays.asList(new ProductDetails.SubscriptionOfferDetails("offer-" + product.productId, phases))));
		}
		responseListener.onProductDetailsResponse(result(OK), connected ? details : new ArrayList<ProductDetails>());
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		List<Purchase> owned = testPurchases.get(params.productType);
		if (!connected || owned == null) {
			owned = new ArrayList<Purchase>();
		}
		responseListener.onQueryPurchasesResponse(result(OK), new ArrayList<Purchase>(owned));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// the user closes the store's purchase sheet without paying
		listener.onPurchasesUpdated(result(USER_CANCELED), null);
		return result(OK);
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
