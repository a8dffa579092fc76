/*
 * Keeps one rewarded ad per ad unit id in static maps, and all units share a single listener.
 * Because the state is static, the latest caller's activity and callbacks apply to every unit.
 * loadAd creates or reloads an ad and reports readiness through a one-shot LoadCallback.
 * showRewardedAd shows the ad and stores a RewardCallback, which the listener calls on dismissal
 * or on display failure. Failed loads retry with a per-unit exponential backoff, and each hidden
 * ad is reloaded at once.
 */
package com.mirenor.ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RewardedAds {
    private static Map<String, MaxRewardedAd> rewardedAds = new HashMap<String, MaxRewardedAd>();
    private static Map<String, Integer> retryCounts = new HashMap<>();
    private static Activity activity = null;
    /**
     * Set only when the user earns a reward, so onDismissed receives null if the ad closed before
     * any reward.
     */
    private static String rewardedAdUnitId = null;
    private static int rewardAmount = 0;
    private static RewardCallback callback = null;
    /**
     * One-shot: cleared after its first result, whichever unit reported it.
     */
    private static LoadCallback loadCallback = null;

    public interface LoadCallback {
        void onLoadResult(String adUnitId, boolean result);
    }

    public interface RewardCallback {
        void onDismissed(String adUnitId);
    }

    private static MaxRewardedAdListener listener = new MaxRewardedAdListener() {
        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            rewardedAdUnitId = ad.getAdUnitId();
            rewardAmount = reward.getAmount();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            // Reloads the same unit before reporting dismissal; the reward fields are cleared
            // afterward so they do not carry over to the next ad.
            loadRewardedAd(activity, rewardedAds.get(ad.getAdUnitId()));
            if (callback != null) {
                callback.onDismissed(rewardedAdUnitId);
            }
            rewardAmount = 0;
            rewardedAdUnitId = null;
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, MaxError error) {
            if (loadCallback != null) {
                loadCallback.onLoadResult(adUnitId, false);
            }
            loadCallback = null;
            // retryCount is read before it is incremented, so the delays run 1s, 2s, 4s and so on,
            // capped at 64s from the seventh failure on.
            Integer retryCount = getRetryCounts().get(adUnitId);
            if (retryCount == null) {
                retryCount = 0;
            }
            getRetryCounts().put(adUnitId, retryCount + 1);

            // Calculate the delay with exponential back off
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MaxRewardedAd rewardedAd = rewardedAds.get(adUnitId);
                    loadRewardedAd(activity, rewardedAd);
                }
            }, delayMillis);
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            if (loadCallback != null) {
                loadCallback.onLoadResult(ad.getAdUnitId(), true);
            }
            loadCallback = null;
            // Reset so that the next failure starts the backoff at 1s again.
            getRetryCounts().put(ad.getAdUnitId(), 0);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // Treated like a dismissal: the caller still gets onDismissed, with null unless a
            // reward was recorded.
            MaxRewardedAd rewardedAd = rewardedAds.get(ad.getAdUnitId());
            loadRewardedAd(activity, rewardedAd);
            if (callback != null) {
                callback.onDismissed(rewardedAdUnitId);
            }
            rewardAmount = 0;
            rewardedAdUnitId = null;
        }
    };

    static Map<String, Integer> getRetryCounts() {
        return retryCounts;
    }

    /**
     * The ad is registered in the map before loading so the listener can find it by unit id when
     * it retries or reloads.
     */
    private static void createAd(final String adUnitId, Activity activity) {
        final MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(listener);
        rewardedAds.put(adUnitId, rewardedAd);
        loadRewardedAd(activity, rewardedAd);
    }

    public static boolean isAdReady(String adUnitId) {
        MaxRewardedAd rewardedAd = rewardedAds.get(adUnitId);
        return rewardedAd != null && rewardedAd.isReady();
    }

    /**
     * When the ad exists and is already ready, the callback is answered at once and cleared.
     * Otherwise it waits for the listener's onAdLoaded or onAdLoadFailed, and a later loadAd call
     * replaces a pending callback.
     */
    public static void loadAd(final String adUnitId, final Activity activity, LoadCallback callback) {
        // Assign to static vars for use in listener callbacks
        RewardedAds.activity = activity;
        RewardedAds.loadCallback = callback;

        MaxRewardedAd rewardedAd = rewardedAds.get(adUnitId);
        if (rewardedAd != null) {
            if (!isAdReady(adUnitId)) {
                loadRewardedAd(activity, rewardedAd);
            } else if (callback != null) {
                RewardedAds.loadCallback = null;
                callback.onLoadResult(adUnitId, true);
            }
        } else {
            createAd(adUnitId, activity);
        }
    }

    /**
     * Loads only after AppLovin is initialized; otherwise nothing is queued, and a later loadAd,
     * hide or retry must start the load.
     */
    private static void loadRewardedAd(Activity activity, MaxRewardedAd rewardedAd) {
        if (rewardedAd != null && AppLovinSdk.getInstance(activity).isInitialized()) {
            rewardedAd.loadAd();
        }
    }

    /**
     * Does nothing if loadAd was never called for this unit; the callback stays set after the ad
     * closes until the next show replaces it.
     */
    public static void showRewardedAd(String adUnitId, RewardCallback callback) {
        RewardedAds.callback = callback;
        MaxRewardedAd rewardedAd = rewardedAds.get(adUnitId);
        if (rewardedAd != null) {
            rewardedAd.showAd();
        }
    }
}
