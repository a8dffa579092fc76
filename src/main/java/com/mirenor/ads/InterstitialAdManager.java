/*
 * Decides, screen by screen, whether to show a full-screen ad before a target screen is logged,
 * and keeps an interstitial and its Amazon bid loaded. A singleton is built through getInstance or
 * createInstance, which set the shared activity first because the constructor uses it to create
 * the interstitial on the UI thread. The constructor also starts a background fetch of remote
 * settings, at most once an hour, and stores the screen count and vendor share in preferences.
 * showInterstitialOrProceed counts calls in the static adCounter. Once the count reaches the
 * screen count it shows a ready rewarded ad or interstitial and defers logScreenView to the
 * dismissal callback; otherwise it logs the screen at once.
 */
package com.mirenor.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import app.common.GameConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdManager {
	private static InterstitialAdManager instance;
	/**
	 * Counts screen transitions since the last shown ad; being static, it keeps its value across
	 * release and re-creation of the instance.
	 */
	public static int adCounter = 0;
	
	private static MainActivity activity;
	/**
	 * One hour in milliseconds; the constructor fetches the remote config again only when the
	 * stored last update is at least this old.
	 */
	private final long updateInterval = 3600000;
	
	// ad config parameters
	private StringBuilder responseBuffer = null;
	/**
	 * Written from the remote config's ADMOB share times ten, and persisted under
	 * GOOGLE_AD_PERCENTAGE.
	 */
	private int googleAdPercentage = 8;
	/**
	 * Fallback for getScreenCount when preferences hold no value, so by default an ad is due on
	 * every third counted screen.
	 */
	private int screenCount = 3;
	private long lastUpdateTime = 0;
	private static String adsUrl = "";
	public SharedPreferences prefs = null;
	/**
	 * Screen to log once a shown ad is dismissed or fails to display; set on each call that passes
	 * the ad checks.
	 */
	String pendingTarget = "";
	/**
	 * Consecutive interstitial load failures, driving the retry backoff; reset on a successful
	 * load.
	 */
	private int loadRetryCount = 0;

	private MaxInterstitialAd interstitialAd = null;
	private DTBAdResponse amazonAdResponse = null;

	/**
	 * Preference keys, used through name(); ADS_PROPERTY names the preferences file itself.
	 */
	public enum AdConfigKey {
		ADS_PROPERTY, // 0
		ADS_URL, // 1
		INTERSTITIAL_PUBLISHER_ID, // 2
		SCREEN_COUNT_TO_LOAD_AD, // 3
		TIME_DURATION_TO_LOAD_AD, // 4
		REMAINING_SCREEN_COUNT, // 5
		REMAINING_TIME_DURATION, // 6
		DEFAULT_NETWORK1, // 7
		DEFAULT_NETWORK2, // 8
		DAYS_AD_FREE, // 9
		GOOGLE_AD_PERCENTAGE, // 10
		AMAZON_AD_PERCENTAGE, // 11
		FIND_OUT_DATE, // 12
		SCREEN_COUNT, // 13
		LAST_UPDATE_TIME, // 14
		AMAZON_AD, // 15
		GOOGLE_AD // 16
	}

	/**
	 * Preferences must exist before getLastUpdateTime reads them. The bid is requested before the
	 * interstitial is created, and whichever arrives later is joined by loadInterstitial or by the
	 * bid callback. A stored time of 0 (first run) always triggers the fetch.
	 */
	public InterstitialAdManager(Context context) {
		prefs = context.getSharedPreferences(AdConfigKey.ADS_PROPERTY.name(), Context.MODE_PRIVATE);
		loadAmazonBid();
		createInterstitial();
		long lastUpdateTime = getLastUpdateTime();
		if (System.currentTimeMillis() - lastUpdateTime >= updateInterval)
			fetchRemoteConfig(context);
	}

	/**
	 * Runs on a new thread so the network calls do not block the caller. The request is tried up
	 * to three times and stops at the first parsed response; if all fail, no update time is saved
	 * and the next construction tries again.
	 */
	private void fetchRemoteConfig(final Context context) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject jsonDataFormat = new JSONObject();
					jsonDataFormat.put("action", "adsdisplay");
					jsonDataFormat.put("app", context.getPackageName());
					jsonDataFormat.put("dev", "AP");
					try {
						PackageInfo pInfo = context.getPackageManager()
								.getPackageInfo(context.getPackageName(), 0);
						jsonDataFormat.put("ver", pInfo.versionName);
					} catch (PackageManager.NameNotFoundException e) {
					}
					JSONArray vdr = new JSONArray();
					vdr.put("AMAZONAD");
					vdr.put("ADMOB");
					jsonDataFormat.put("vendors", vdr);

					JSONObject mfssObj = null;
					byte i = 0;
					do {
						// The JSON is sent both in the query string and in the form body that
						// postRequest builds.
						String urlm = adsUrl.toString() + "?json=" + jsonDataFormat;
						mfssObj = postRequest(false, urlm, jsonDataFormat);
						i++;
					} while (i < 3 && mfssObj == null);

					if (mfssObj != null) {
						String check = mfssObj.optString("check");
						// Only a response whose check is Success updates the settings and the
						// update time.
						if (check.equalsIgnoreCase("Success")) {
							JSONObject formatObj = mfssObj.getJSONObject("format");
							int sCount = formatObj.getInt("screen_count");

							JSONObject vendorObj = mfssObj.getJSONObject("vendors");
							// ADMOB is a fraction, scaled by ten and truncated; for example 0.85
							// gives 8.
							int vendorPercentage = (int) (vendorObj.getDouble("ADMOB") * 10.0f);
							setGoogleAdPercentage(vendorPercentage);
							setScreenCount(sCount);

							if (mfssObj.has("rewards")) {
								JSONObject rewardObj = mfssObj.getJSONObject("rewards");
								String adFreeTimeStr = rewardObj.optString("adfreetime", "0");
							}
							saveLastUpdateTime();
						}
					}
				} catch (JSONException jme) {
					// A malformed response, such as one missing format or vendors, falls back to
					// 10 and 3 without saving the update time, so the next construction fetches
					// again.
					setGoogleAdPercentage(10);
					setScreenCount(3);
				}
			}
		}.start();
	}

	/**
	 * Reads the whole stream line by line, appending a newline after each line, then closes it; a
	 * read error ends reading and returns whatever was read so far.
	 */
	private String readStream(InputStream is) {
		String ret = "";
		BufferedReader reader;
		if (responseBuffer != null) {
			responseBuffer = null;
		}
		reader = new BufferedReader(new InputStreamReader(is), 4096);
		String line = null;
		responseBuffer = new StringBuilder();
		try {
			while ((line = reader.readLine()) != null) {
				responseBuffer.append(line + "\n");
			}
		} catch (IOException ioex) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		ret = responseBuffer.toString();
		return ret;
	}

	/**
	 * This method is used to get the singleton instance of the
	 * InterstitialAdManager
	 */
	public static synchronized InterstitialAdManager getInstance(MainActivity mainActivity) {
		// The activity is replaced on every call, even when the instance already exists.
		activity = mainActivity;
		if (instance == null)
			instance = new InterstitialAdManager(activity);
		return instance;
	}

	/**
	 * Unlike getInstance, always builds a new instance and sets the URL used by later fetches.
	 */
	public static synchronized InterstitialAdManager createInstance(MainActivity mainActivity, String url) {
		activity = mainActivity;
		adsUrl = url;
		instance = new InterstitialAdManager(activity);
		return instance;
	}

	/**
	 * Returns the parsed JSON from a 200 response, or null on any other status, an empty body or
	 * any exception, so callers treat null as failure. The body is json= followed by the JSON,
	 * which is gzipped and Base64-encoded when useGzip is set.
	 */
	private JSONObject postRequest(boolean useGzip, String url, JSONObject jsonObj) {
		JSONObject jsonObject = null;
		HttpURLConnection urlConnection = null;
		try {
			String frameString = "json=";
			String jsonData = jsonObj.toString();
			if (useGzip)
				jsonData = gzipBase64(jsonData);
			frameString += jsonData;

			URL urlObj = new URL(url);
			urlConnection = (HttpURLConnection) urlObj.openConnection();
			urlConnection.setReadTimeout(20000);
			urlConnection.setConnectTimeout(20000);
			urlConnection.setRequestProperty("Accept-Encoding", "gzip");
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(frameString.length()));
			urlConnection.setRequestProperty("Content-Language", "en-US");
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setDoOutput(true);
			DataOutputStream outStream = new DataOutputStream(urlConnection.getOutputStream());
			outStream.writeBytes(frameString);
			outStream.flush();
			outStream.close();
			urlConnection.connect();

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String response = "";
				InputStream is = null;
				// Gzip is requested, but the body is unzipped only when the server marks it as
				// gzip encoded.
				if (urlConnection.getHeaderField("Content-Encoding") != null
						&& urlConnection.getHeaderField("Content-Encoding").equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(urlConnection.getInputStream());

				} else {
					is = urlConnection.getInputStream();
				}
				if (is != null) {
					response = readStream(is);
					is.close();
					if (response != null && response.length() > 0) {
						jsonObject = new JSONObject(response);
					}
				}
			}
			urlConnection.disconnect();
		} catch (Exception e) {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return jsonObject;
	}

	/**
	 * Does nothing while no activity is set; otherwise builds the ad on the UI thread and starts
	 * loading it at once.
	 */
	private void createInterstitial() {
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						interstitialAd = new MaxInterstitialAd(
								activity.getResources().getString(R.string.interstitial_ad_unit_id), activity);
						interstitialAd.setListener(new InterstitialListener());
						loadInterstitial();
					} catch (Exception e) {
						MainActivity.logException(e);
					}
				}
			});
	}

	/**
	 * Shows an ad only if ads are not purchased, notifications are off and preferences allow ads;
	 * otherwise it destroys the interstitial and logs the target at once. For example, with screen
	 * count 3 the third call shows a ready rewarded ad, or else a ready interstitial.
	 */
	public void showInterstitialOrProceed(String target) {
		try {
			if (!activity.prefs.isAdPurchased() && !GameConstants.isNotificationsOn && activity.prefs.canShowAds()) {
				pendingTarget = target;
				adCounter++;
				if (adCounter >= getScreenCount()) {
					// The counter is reset only when an ad is actually shown, so if none is ready
					// the next call tries again.
					if (RewardedAds.isAdReady(activity.getResources().getString(R.string.interstitial_reward_ad_unit_id))) {
						adCounter = 0;	
						RewardedAds.showRewardedAd(activity.getResources().getString(R.string.interstitial_reward_ad_unit_id), new RewardedAds.RewardCallback() {
							@Override
							public void onDismissed(String id) {
								if (activity != null)
									activity.logScreenView(pendingTarget);
							}
						});
					} else {
						// A rewarded ad is requested for next time even when the interstitial is
						// then shown.
						RewardedAds.loadAd(activity.getResources().getString(R.string.interstitial_reward_ad_unit_id), activity, null);
						if (interstitialAd != null && interstitialAd.isReady()) {
							adCounter = 0;
							interstitialAd.showAd();							
						} else {
							loadInterstitial();
							activity.logScreenView(target);
						}
					}
				} else {
					// Between ads both formats are kept loading, so one may be ready when the
					// count is reached.
					if (interstitialAd != null && !interstitialAd.isReady()) {
						loadInterstitial();
					}
					RewardedAds.loadAd(activity.getResources().getString(R.string.interstitial_reward_ad_unit_id), activity, null);
					activity.logScreenView(target);
				}
			} else {
				// The freed interstitial is recreated by a later loadInterstitial call once the
				// purchase and notification checks pass.
				if (interstitialAd != null) {
					interstitialAd.destroy();
					interstitialAd = null;
				}
				activity.logScreenView(target);
			}
		} catch (Exception e) {
			// On failure the pending screen is logged instead; this is the previous target if the
			// failure came before pendingTarget was set.
			MainActivity.logException(e);
			if (activity != null)
				activity.logScreenView(pendingTarget);
		}
	}

	// Listener for interstitial ads
	private class InterstitialListener implements MaxAdListener {

		@Override
		public void onAdLoaded(MaxAd maxAd) {
			// A successful load resets the backoff and requests a fresh bid for the next load.
			loadRetryCount = 0;
			loadAmazonBid();
		}

		@Override
		public void onAdLoadFailed(String adUnitId, MaxError maxError) {
			try {
				loadAmazonBid();
				
				loadRetryCount++;
				// The delay is 2^min(6, failures) seconds: 2s after the first failure, then 4s and
				// 8s, up to 64s from the sixth failure on.
				long delayMillis = TimeUnit.SECONDS.toMillis((long)Math.pow(2, Math.min(6, loadRetryCount)));
				
				// Handler() binds to the current thread's looper, so this callback must run on a
				// thread that has one.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadInterstitial();
					}
				}, delayMillis);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onAdDisplayFailed(MaxAd maxAd, MaxError errorCode) {
			// Reloads the ad and logs the pending screen here, because the showing path in
			// showInterstitialOrProceed skipped logging.
			loadAmazonBid();
			loadInterstitial();
			if (activity != null)
				activity.logScreenView(pendingTarget);
		}

		@Override
		public void onAdHidden(MaxAd maxAd) {				
			// Load the next interstitial ad
			loadInterstitial();
			// When an interstitial was shown, the screen is logged here.
			activity.logScreenView(pendingTarget);
		}

		@Override
		public void onAdClicked(MaxAd maxAd) {
		}

		@Override
		public void onAdDisplayed(MaxAd maxAd) {
		}
	}

	/**
	 * Requests an Amazon interstitial bid only after the Amazon SDK is initialized; the response,
	 * or the error on failure, is attached to the interstitial under the same key.
	 */
	public void loadAmazonBid() {
		if (AdRegistration.isInitialized()) {
			DTBAdRequest adLoader = new DTBAdRequest();
			adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize("AMAZON_INTERSTITIAL_SLOT_ID"));
			adLoader.loadAd(new DTBAdCallback() {
				@Override
				public void onFailure(AdError adError) {
					// Clearing the saved response keeps loadInterstitial from attaching an earlier
					// bid.
					amazonAdResponse = null;
					if (interstitialAd != null)
						interstitialAd.setLocalExtraParameter("amazon_ad_response", adError);
				}

				@Override
				public void onSuccess(DTBAdResponse adResponse) {
					amazonAdResponse = adResponse;
					if (interstitialAd != null)
						interstitialAd.setLocalExtraParameter("amazon_ad_response", adResponse);
				}
			});
		}
	}

	/**
	 * Returns null or empty input unchanged; otherwise gzips the platform-default bytes and
	 * Base64-encodes them with line wrapping (Base64.DEFAULT).
	 */
	public String gzipBase64(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream obj = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(obj);
		gzip.write(str.getBytes());
		gzip.close();
		String outStr = new String(android.util.Base64.encode(obj.toByteArray(), android.util.Base64.DEFAULT));
		return outStr;
	}

	/**
	 * The stored value takes precedence; the field is only the default, 0 until a fetch succeeds.
	 */
	public long getLastUpdateTime() {
		lastUpdateTime = prefs.getLong(AdConfigKey.LAST_UPDATE_TIME.name(), lastUpdateTime);
		return lastUpdateTime;
	}

	/**
	 * The stored value takes precedence; the field's default of 3 applies only until a value has
	 * been stored.
	 */
	public int getScreenCount() {
		screenCount = prefs.getInt(AdConfigKey.SCREEN_COUNT.name(), screenCount);
		return screenCount;
	}

	public void incrementCounter() {
		adCounter++;
	}

	/**
	 * Skipped when ads are purchased or notifications are on. If the interstitial was released it
	 * is recreated, which loads it; otherwise the last Amazon bid is attached and a load starts,
	 * but only once AppLovin is initialized.
	 */
	public void loadInterstitial() {
		if (activity.prefs.isAdPurchased() || GameConstants.isNotificationsOn)
			return;
		if (interstitialAd != null) {
			AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(activity);
			if (appLovinSdk.isInitialized()) {
				if (amazonAdResponse != null) {
					interstitialAd.setLocalExtraParameter("amazon_ad_response", amazonAdResponse);
				}
				interstitialAd.loadAd();
			}
		} else {
			createInterstitial();
		}
	}

	/**
	 * Clears the singleton so the next getInstance builds a new one; the static adCounter keeps
	 * its value.
	 */
	public void release() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		instance = null;
	}

	public void resetCounter() {
		adCounter = 0;
	}

	public void setGoogleAdPercentage(int apercent) {
		this.googleAdPercentage = apercent;
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(AdConfigKey.GOOGLE_AD_PERCENTAGE.name(), this.googleAdPercentage);
		// commit writes synchronously and blocks the calling thread until the write finishes.
		prefsEditor.commit();
	}

	public void saveLastUpdateTime() {
		this.lastUpdateTime = System.currentTimeMillis();
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putLong(AdConfigKey.LAST_UPDATE_TIME.name(), this.lastUpdateTime);
		prefsEditor.commit();
	}

	public void setScreenCount(int aScreencount) {
		this.screenCount = aScreencount;
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(AdConfigKey.SCREEN_COUNT.name(), this.screenCount);
		prefsEditor.commit();
	}

	/**
	 * Setting the counter to the screen count makes the next showInterstitialOrProceed call reach
	 * the threshold and show an ad if one is ready.
	 */
	public void syncCounter() {
		adCounter = getScreenCount();
	}

}
