/*
 * Wraps an AdMob smart banner. The constructor builds the AdView, registers itself as its
 * listener, adds it to the container and requests the first ad. loadAd sends a fresh request on
 * reload. Each received ad calls blockAd on the activity, and failures and the other callbacks are
 * ignored.
 */
package com.mirenor.ads;

import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mirenor.Mirenor.MainActivity;

public class GoogleAds implements AdListener {

	/**
	 * Public because GenerateAds destroys this view directly when removing ads.
	 */
	public AdView adView = null;
	private MainActivity mBaseActivity = null;

	public GoogleAds(MainActivity baseObj, LinearLayout mView )
	{
		mBaseActivity = baseObj;
		
		adView=new AdView(baseObj, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		adView.setAdListener(this);
		mView.addView(adView);
		loadAd();
	}

	public int getAdHeight(){
		return 50; 
	}

	public void loadAd()
	{
		AdRequest request = new AdRequest();
		adView.loadAd(request);
	}
	
	@Override
	public void onReceiveAd(Ad ad) {
		mBaseActivity.blockAd();
	}
	
	@Override
	public void onDismissScreen(Ad arg0) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		
	}

	@Override
	public void onPresentScreen(Ad arg0) {
		
	}
}
