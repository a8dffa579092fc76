/*
 * Picks and holds exactly one ad banner for a container. It uses GoogleAds on Android releases
 * starting with 2.3 or when the screen width is below 300; otherwise it makes a random pick. The
 * other methods forward to whichever field is non-null. removeAds clears that field, after which
 * getAdHeight returns 0 and reload does nothing.
 */
package com.mirenor.ads;

import android.os.Build;
import android.widget.LinearLayout;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.base.Constants;

import java.util.Random;

public class GenerateAds {

	private GoogleAds mGoogleAds  = null;
	private Advertisement mAdvertisement = null;

	public GenerateAds(MainActivity baseObj, LinearLayout mView)
	{
		if (Build.VERSION.RELEASE.startsWith("2.3"))
		{
			mGoogleAds	=	new GoogleAds(baseObj, mView);
		}
		else
		{
			if (Constants.screenwidth < 300) 
				mGoogleAds	=	new GoogleAds(baseObj, mView);
			else
			{
				Random rand =  new Random();
				// nextInt(10) + 1 yields 1 to 10, so only 1 and 2 pass the check below. That gives
				// the WebView ad 2 chances in 10 and AdMob the other 8.
				int RndValue =  rand.nextInt(10) + 1;

				if (RndValue < 3)
					mAdvertisement	=	new Advertisement(baseObj, mView);
				else
					mGoogleAds	=	new GoogleAds(baseObj, mView);
			}
		}
	}

	public int getAdHeight()
	{
		if (mGoogleAds != null) 
			return mGoogleAds.getAdHeight();
		else if(mAdvertisement !=null)
		{
			return mAdvertisement.getAdHeight();
		}

		return 0;
	}

	public void removeAds()
	{
		if (mGoogleAds != null) 
		{
			if (mGoogleAds.adView != null) mGoogleAds.adView.destroy();
			mGoogleAds = null;
		} 
		else if(mAdvertisement !=null)
		{
			mAdvertisement.destroy();
			mAdvertisement = null;
		}
	}

	public void reload()
	{
		if (mGoogleAds != null)
			mGoogleAds.loadAd();
		else if(mAdvertisement !=null)
			mAdvertisement.reload();
	}
}
