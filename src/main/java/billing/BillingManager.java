package billing;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import app.common.GameConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class BillingManager implements PurchasesUpdatedListener {

	public interface PurchaseCallback {
		void onSuccess(String sku);
		void onFailure();
	}
	
	private interface VerifyCallback {
		public void onVerified(boolean isVerified);
	}
	
	public interface PriceCallback {
		public void onPricesLoaded(HashMap<String, JSONObject> prices);
	}
	
	public interface SubscriptionInfoCallback {
		public void onInfoLoaded(String subscriptionInfo, String skuName);
	}
	
	public boolean pendingRestore = false;
	private MainActivity activity;
	private BillingClient billingClient;

	public String analyzeProductId = "analyze_ten_games";
	public String noAdsMonthlyId   = "no_ads_one_month";
	public String adFreeYearlyId   = "ad_free_499_one_year_sub";
	public String chatImageId      = "chat_image_service";
	
	private PurchaseCallback listener;
	private SharedPreferences prefs = null;
	private boolean billingSupported = false;
	
	public BillingManager(MainActivity activity) {
		this.activity = activity;
		prefs = activity.getSharedPreferences("AppBillingPrefs", Activity.MODE_PRIVATE);
		startBillingConnection();
	}
	
	private void acknowledgePurchase(final Purchase purchase, final VerifyCallback callback) {
		try {
			if (null != callback) {
				if (purchase.isAcknowledged()) {
					//no need to acknowledge purchase
					callback.onVerified(true);
				}
				else if (null != billingClient) {
					AcknowledgePurchaseParams acknowledgePurchaseParams = 
							AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
					billingClient.acknowledgePurchase(acknowledgePurchaseParams, 
							new AcknowledgePurchaseResponseListener() {
								@Override
								public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
									if (billingResult.getResponseCode() == 0) {
										callback.onVerified(true);
									}
									else {
										callback.onVerified(false);
									}
								}
							});
				}
			}
		}
		catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	
	private void queryAndLaunchPurchase(final String sku, final String skuType) {
		try {
			List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
			products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(skuType).build());
			QueryProductDetailsParams queryProduct = QueryProductDetailsParams.newBuilder().setProductList(products).build();
			billingClient.queryProductDetailsAsync(queryProduct, 
				new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(BillingResult billingResult,
								                       List<ProductDetails> productDetailsList) {
						if (null != productDetailsList) {
							try {
								for (ProductDetails skuDetails: productDetailsList) {
									if (skuDetails.getProductId().equalsIgnoreCase(sku)) {
										List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
										if (skuType.equalsIgnoreCase("subs")) {
											String offerToken = "";
											if (null != skuDetails.getSubscriptionOfferDetails()) {
												for (ProductDetails.SubscriptionOfferDetails offer : skuDetails.getSubscriptionOfferDetails()) {
													offerToken = offer.getOfferToken();
													if (!offerToken.isEmpty()) {
														break;
													}
												}
											}
											productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
										                        .setProductDetails(skuDetails)
										                        .setOfferToken(offerToken)
										                        .build());
										}
										else if (skuType.equalsIgnoreCase("inapp")) {
											productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
											            .setProductDetails(skuDetails)
											            .build());
										}
										BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
										billingClient.launchBillingFlow(
                                                activity, flowParams);
									}
								}
							} catch (Exception e) {
								MainActivity.logException(e);
							}
						}						
					}
				});
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	
	private void restorePurchases() {
		try {
			if (billingClient.isReady()) {
				billingClient.queryPurchasesAsync(
						QueryPurchasesParams.newBuilder()
						.setProductType("inapp")
						.build(), 
						new PurchasesResponseListener() {
							@Override
							public void onQueryPurchasesResponse(BillingResult billingResult,
													  List<Purchase> purchases)  {
								if (purchases != null && purchases.size() > 0) {
									processPurchases(purchases, null);
								}
							}
						});
			}

			if (billingClient.isFeatureSupported("subscriptions").getResponseCode() == 0) {
				billingClient.queryPurchasesAsync(
						QueryPurchasesParams.newBuilder()
						.setProductType("subs")
						.build(),
						new PurchasesResponseListener() {
							@Override
							public void onQueryPurchasesResponse(BillingResult billingResult,
													  List<Purchase> purchases)  {
								processPurchases(purchases, null);
							}
						});
			}			
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	
	private void acknowledgeAndNotify(final Purchase purchase, final PurchaseCallback callback) {
		try {
			if (purchase.isAcknowledged()) {
				//no need to acknowledge purchase
				if (null != callback) {
					callback.onSuccess(purchase.getProducts().get(0));
				}
			}
			else {
				ConsumeParams consumeParams = 
						ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
				billingClient.consumeAsync(consumeParams, 
						new ConsumeResponseListener() {
							@Override
							public void onConsumeResponse(BillingResult billingResult, 
									String outToken) {
								if (null != callback) {
									if (billingResult.getResponseCode() == 0) {
										callback.onSuccess(purchase.getProducts().get(0));
									}
									else {
										callback.onFailure();
									}
								}
							}
						});
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	
	private void purchaseSubscription(String sku) {
		try {
			if (null != billingClient) {
				//Use check for "subscriptions"
				int responseCode = 
					billingClient
					.isFeatureSupported("subscriptions").getResponseCode();
				
				if (responseCode == -2) {
		        	// subscriptions are not supported
					activity.showErrorDialog(R.string.d_oops, 
							activity.getString(R.string.subscriptions_not_supported));
				}
				else if (responseCode == 0) {
					//feature is supported
					queryAndLaunchPurchase(sku, "subs");				
				}
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	
	private void processPurchases(List<Purchase> purchases, PurchaseCallback callback)  {
		try {
			if (purchases != null && purchases.size() > 0) {
				for(final Purchase purchase: purchases) {
					switch (purchase.getPurchaseState()) {
					case 1: // purchased
						if (purchase.getProducts().contains(analyzeProductId)) {
							acknowledgeAndNotify(purchase, callback);
						}
						else {
							acknowledgePurchase(purchase, 
									new VerifyCallback() {
										@Override
										public void onVerified(boolean isVerified) {
											if(isVerified) {
												if (purchase.getProducts().contains(adFreeYearlyId)) {
													GameConstants.isIncomingChatOn = true;
												}
												else if (purchase.getProducts().contains(noAdsMonthlyId)) {
													GameConstants.isFirstRun = true;
												}
												else if (purchase.getProducts().contains(chatImageId)) {
													GameConstants.isAutoTileOn = true;
												}
												
												//update screen dimensions for banner ad
                                                boolean isRemoveAd = !GameConstants.isIncomingChatOn && !GameConstants.isFirstRun;
												if (isRemoveAd) {
													activity.prefs.setAdFree(false);
													activity.setScreenDimension(1, "No");
												}
												else {
													activity.prefs.setAdFree(true);
													activity.setScreenDimension(1, "Yes");
												}
												if (null == callback) {
													GameConstants.isSoundOn = true;
												}
												else {
													callback.onSuccess(purchase.getProducts().get(0));
												}
											}
											else {
												activity.prefs.setAdFree(false);
												activity.setScreenDimension(1, "No");
												if (null == callback) {
													GameConstants.isSoundOn = true;
												}
												else {
													callback.onFailure();
												}
											}
										}
									});
						}
							break;
					case 2: // pending
						if (null != callback) {
							activity.showErrorDialog(R.string.d_oops, 
									activity.getResources().getString(R.string.your_current_purchase_pending_txt));
						}
						break;
					default:
						activity.prefs.setAdFree(false);
						activity.setScreenDimension(1, "No");
						if (null != callback) {
							callback.onFailure();
						}
						break;
				}
				}
			}
			else {
				//no purchases found
				activity.prefs.setAdFree(false);
				activity.setScreenDimension(1, "No");
			}
		} catch(Exception e) {
			MainActivity.logException(e);
		}
	}
	
	private void startBillingConnection() {
		try {
			billingClient = 
					BillingClient.newBuilder(activity)
					.setListener(BillingManager.this)
					.enablePendingPurchases()
					.build();

			billingClient.startConnection(
						new BillingClientStateListener() {
			
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					try {
						if (billingResult.getResponseCode() == 0) {
								
							GameConstants.isShowMeanings = true;
							
							// The billing client is ready; query existing purchases.
							saveBillingSupported(true);
							restorePurchases();
						}
						else  {
							GameConstants.isShowMeanings = false;
							saveBillingSupported(false);
						}
					} catch (Exception e) {
						MainActivity.logException(e);
					}
				}
			
				@Override
				public void onBillingServiceDisconnected() {
				}
			});
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		try {
			switch(billingResult.getResponseCode()) {
			case 0:
				processPurchases(purchases, listener);
				break;
			case 1: // user cancelled
				break;
			default:
				if (null != listener) {
					listener.onFailure();
				}
				break;
			}		
		}
		catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	
	public void fetchSubscriptionInfo(final SubscriptionInfoCallback callback) {
		try {
			if (isBillingSupported() && 
					(null != billingClient) && 
					(null != callback)) {
				billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
	                            .setProductType("subs")
	                            .build(),
	          new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult,
						                 List<Purchase> purchases) {
					if (purchases != null && purchases.size() > 0) {
						for(final Purchase purchase: purchases) {
							if (purchase.getPurchaseState() == 1) {
								final String sku = purchase.getProducts().get(0);
								Set<String> skuList = new HashSet<String>();
								skuList.add(sku);
								fetchSkuDetails(skuList, new PriceCallback() {
									@Override
									public void onPricesLoaded(HashMap<String, JSONObject> prices) {
										if (null != prices) {
											try {
												String productTitle = prices.get(sku).optString("title");
												String displayDetails = prices.get(sku).optString("price") + 
														"/" + 
														(sku.equalsIgnoreCase(adFreeYearlyId) ? "year" : "month");
												//show subscription details
												Date purchaseDate = new Date(purchase.getPurchaseTime());
												DateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
												sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
												String purchasedOn = sdf.format(purchaseDate); 
												String subscriptionInfo = productTitle + "\n" + 
														displayDetails + "\n" + 
														activity.getString(R.string.subscriber_since, purchasedOn);
												callback.onInfoLoaded(subscriptionInfo, sku);
											} catch (Exception e) {
												MainActivity.logException(e);
											}
										}
									}
								});
							}
						}
					}	
					else {
						//update screen dimensions for banner ad
						activity.prefs.setAdFree(false);
						activity.setScreenDimension(1, "No");
					}
				}
			}); 
			}
		}
		catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	
	public void fetchSkuDetails(final Set<String> skuList, final PriceCallback callback) {
		try {		
			final List<String> skus = new ArrayList<String>(skuList);
			final HashMap<String, JSONObject> prices = new HashMap<String, JSONObject>();
			
			if(null != billingClient && 
					null != callback && 
					skus.size() > 0 &&
					isBillingSupported()) {
				
				final List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
            	for (String sku: skuList) {
            		products.add(QueryProductDetailsParams.Product.newBuilder()
            			                    .setProductId(sku)
            			                    .setProductType("subs")
            			                    .build());
            	}
	            	
            	QueryProductDetailsParams queryProduct = QueryProductDetailsParams.newBuilder().setProductList(products).build();

				billingClient.queryProductDetailsAsync(
    		                
    		    	queryProduct, 
    		    	new ProductDetailsResponseListener() {
			
						@Override
						public void onProductDetailsResponse(BillingResult billingResult,
													         List<ProductDetails> productDetailsList) {							
							try {
								if (billingResult.getResponseCode() == 0) {								
									if (null != productDetailsList && 
											productDetailsList.size() > 0) {
										prices.clear();
							            for (ProductDetails productDetails : productDetailsList) {

							            	JSONObject jsonSkuDetails = new JSONObject();
							            	jsonSkuDetails.put(
							            		"price", 
							            		productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()
							            		);
							            	jsonSkuDetails.put("title", 
							            			productDetails.getTitle());
							            	prices.put(productDetails.getProductId(), 
							            			jsonSkuDetails);
										}//for iteration				
									}
								}
							}
							catch (Exception e) {
								MainActivity.logException(e);
							}
						    callback.onPricesLoaded(prices);							
						}
					}
    		);
			} //if condition
		}
		catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	
	public boolean isBillingSupported() {
		return prefs.getBoolean(GameConstants.BillingFeature.APP_BILLING_SUPPORT.name(), 
								billingSupported);
	}
	
	public void endConnection() {
		try {
		if (null != billingClient) {
			billingClient.endConnection();
		}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	
	public void purchaseNoAdsMonthly() {
		purchaseSubscription(noAdsMonthlyId);
	}
	
	public void purchaseAdFreeYearly() {
		purchaseSubscription(adFreeYearlyId);
	}
	
	public void purchaseAnalyzeTenGames() {
		//for one off product purchase
		try {
			if (null != billingClient && billingClient.isReady()) {
				billingClient.queryPurchasesAsync(
						QueryPurchasesParams.newBuilder()
						.setProductType("inapp")
						.build(),
		          new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult,
							                 List<Purchase> purchases) {
						try {
							boolean isPending = false;
							if (null!=purchases && purchases.size()>0) {
								for (Purchase purchase: purchases) {
								  if (purchase.getPurchaseState() == 2) {
									  isPending = true;
									  break;
								  }	
								}
							}
							if (isPending) {
								activity.showErrorDialog(R.string.d_oops, 
										activity.getResources().getString(R.string.your_last_purchase_is_pending));
							}
							else {
								queryAndLaunchPurchase(analyzeProductId, 
										"inapp");
							}
						}
						catch (Exception e) {
							MainActivity.logException(e);
						}
					}
				}); 				
			}
			else {
				activity.showErrorDialog(R.string.d_oops, 
						activity.getResources().getString(R.string.inapp_purchase_not_supported));
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	
	public void saveBillingSupported(boolean isBillingSupported) {
		billingSupported = isBillingSupported;
		
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(GameConstants.BillingFeature.APP_BILLING_SUPPORT.name(), 
						billingSupported);
		ed.commit();
	}
	
	public void setListener(PurchaseCallback listener) {
		this.listener = listener;
	}
	
	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}
}
