// Play Billing stand-in, PurchasesResponseListener: given the purchases the store owns of a product type.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
