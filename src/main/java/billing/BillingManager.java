package billing;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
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

import w1.b_2;
import w1.g_2;
import w1.i_2;
import w1.j_2;

public class BillingManager implements j_2 {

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
	private com.android.billingclient.api.a_2 billingClient;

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
				if (purchase.g()) {
					//no need to acknowledge purchase
					callback.onVerified(true);
				}
				else if (null != billingClient) {
					w1.a_2 acknowledgePurchaseParams = 
							w1.a_2.b()
							.b(purchase.e())
							.a();
					billingClient.a(acknowledgePurchaseParams, 
							new b_2() {
								@Override
								public void a(d_2 billingResult) {
									if (billingResult.b() == 0) {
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
			List<f_2.b_2> products = new ArrayList<f_2.b_2>();
			products.add(f_2.b_2.a().b(sku).c(skuType).a());
			f_2 queryProduct = f_2.a().b(products).a();
			billingClient.h(queryProduct, 
				new g_2() {
					@Override
					public void a(d_2 billingResult,
								                       List<e_2> productDetailsList) {
						if (null != productDetailsList) {
							try {
								for (e_2 skuDetails: productDetailsList) {
									if (skuDetails.b().equalsIgnoreCase(sku)) {
										List<c_2.b_2> productDetailsParamsList = new ArrayList<>();
										if (skuType.equalsIgnoreCase("subs")) {
											String offerToken = "";
											if (null != skuDetails.d()) {
												for (e_2.d_2 offer : skuDetails.d()) {
													offerToken = offer.a();
													if (!offerToken.isEmpty()) {
														break;
													}
												}
											}
											productDetailsParamsList.add(c_2.b_2.a()
										                        .c(skuDetails)
										                        .b(offerToken)
										                        .a());
										}
										else if (skuType.equalsIgnoreCase("inapp")) {
											productDetailsParamsList.add(c_2.b_2.a()
											            .c(skuDetails)
											            .a());
										}
										c_2 flowParams = c_2.a().b(productDetailsParamsList).a();
										billingClient.f(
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
			if (billingClient.e()) {
				billingClient.i(
						w1.k_2.a()
						.b("inapp")
						.a(), 
						new i_2() {
							@Override
							public void a(d_2 billingResult,
													  List<Purchase> purchases)  {
								if (purchases != null && purchases.size() > 0) {
									processPurchases(purchases, null);
								}
							}
						});
			}

			if (billingClient.d("subscriptions").b() == 0) {
				billingClient.i(
						w1.k_2.a()
						.b("subs")
						.a(),
						new i_2() {
							@Override
							public void a(d_2 billingResult,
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
			if (purchase.g()) {
				//no need to acknowledge purchase
				if (null != callback) {
					callback.onSuccess(purchase.b().get(0));
				}
			}
			else {
				w1.e_2 consumeParams = 
						w1.e_2.b()
						.b(purchase.e())
						.a();
				billingClient.b(consumeParams, 
						new w1.f_2() {
							@Override
							public void a(d_2 billingResult, 
									String outToken) {
								if (null != callback) {
									if (billingResult.b() == 0) {
										callback.onSuccess(purchase.b().get(0));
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
					.d("subscriptions").b();
				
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
					switch (purchase.c()) {
					case 1: // purchased
						if (purchase.b().contains(analyzeProductId)) {
							acknowledgeAndNotify(purchase, callback);
						}
						else {
							acknowledgePurchase(purchase, 
									new VerifyCallback() {
										@Override
										public void onVerified(boolean isVerified) {
											if(isVerified) {
												if (purchase.b().contains(adFreeYearlyId)) {
													GameConstants.isIncomingChatOn = true;
												}
												else if (purchase.b().contains(noAdsMonthlyId)) {
													GameConstants.isFirstRun = true;
												}
												else if (purchase.b().contains(chatImageId)) {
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
													callback.onSuccess(purchase.b().get(0));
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
					com.android.billingclient.api.a_2.g(activity)
					.c(BillingManager.this)
					.b()
					.a();

			billingClient.j(
						new w1.d_2() {
			
				@Override
				public void a(d_2 billingResult) {
					try {
						if (billingResult.b() == 0) {
								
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
	public void a(d_2 billingResult, List<Purchase> purchases) {
		try {
			switch(billingResult.b()) {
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
				billingClient.i(w1.k_2.a()
	                            .b("subs")
	                            .a(),
	          new i_2() {
				@Override
				public void a(d_2 billingResult,
						                 List<Purchase> purchases) {
					if (purchases != null && purchases.size() > 0) {
						for(final Purchase purchase: purchases) {
							if (purchase.c() == 1) {
								final String sku = purchase.b().get(0);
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
												Date purchaseDate = new Date(purchase.d());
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
				
				final List<f_2.b_2> products = new ArrayList<f_2.b_2>();
            	for (String sku: skuList) {
            		products.add(f_2.b_2.a()
            			                    .b(sku)
            			                    .c("subs")
            			                    .a());
            	}
	            	
            	f_2 queryProduct = f_2.a().b(products).a();

				billingClient.h(
    		                
    		    	queryProduct, 
    		    	new g_2() {
			
						@Override
						public void a(d_2 billingResult,
													         List<e_2> productDetailsList) {							
							try {
								if (billingResult.b() == 0) {								
									if (null != productDetailsList && 
											productDetailsList.size() > 0) {
										prices.clear();
							            for (e_2 productDetails : productDetailsList) {

							            	JSONObject jsonSkuDetails = new JSONObject();
							            	jsonSkuDetails.put(
							            		"price", 
							            		productDetails.d().get(0).b().a().get(0).a()
							            		);
							            	jsonSkuDetails.put("title", 
							            			productDetails.e());
							            	prices.put(productDetails.b(), 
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
			billingClient.c();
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
			if (null != billingClient && billingClient.e()) {
				billingClient.i(
						w1.k_2.a()
						.b("inapp")
						.a(),
		          new i_2() {
					@Override
					public void a(d_2 billingResult,
							                 List<Purchase> purchases) {
						try {
							boolean isPending = false;
							if (null!=purchases && purchases.size()>0) {
								for (Purchase purchase: purchases) {
								  if (purchase.c() == 2) {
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
