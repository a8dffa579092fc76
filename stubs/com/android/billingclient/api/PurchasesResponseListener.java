// Stand-in for Google Play Billing: the store is unavailable here, so it answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
