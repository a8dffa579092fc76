/*
 * Builds a list row whose WebView shows a remote tips page and, when touched, opens that page's
 * target link in an external browser. After each page load, injected JavaScript passes the value
 * of the page element with id target_url to the HTMLOUT interface object. On touch-down, the
 * handler reads the target from ApplicationStorage.getTargetUrl, starts an ACTION_VIEW intent and
 * records an analytics event. getView hands the inflated row to the list.
 */
package com.mirenor.models;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirenor.Mirenor.GamesListActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;
import com.mirenor.base.GoogleAnalyticsConst;
import com.mirenor.part.AppJavaScriptInterface;
import com.mirenor.support.ApplicationStorage;

public class AdProperty {
	
	private String adTargetText = "https://tips.example/android-tips.php";
	private GamesListActivity mBaseActivity = null;
	private View rowView = null;
	
	public AdProperty(GamesListActivity baseObj) {
		mBaseActivity = baseObj;		
		rowView = View.inflate(mBaseActivity, R.layout.ad_container, null);
		
		final WebView browser = (WebView)rowView.findViewById(R.id.webAdContent);	
		// JavaScript is needed both by the page and by the javascript: URL injected after each
		// load.
		browser.getSettings().setJavaScriptEnabled(true);
	
		
		// The name HTMLOUT must match window.HTMLOUT in the script injected by onPageFinished.
		browser.addJavascriptInterface(new AppJavaScriptInterface(mBaseActivity), "HTMLOUT");
		browser.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageFinished(WebView view, String url) {
		 	    // hand the page's target url over to the java interface
		 	    browser.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementById('target_url').value);");
		     }
		});
		
		browser.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            if(event.getAction() == MotionEvent.ACTION_DOWN){
		            ApplicationStorage app = (ApplicationStorage) mBaseActivity.getApplication();
		            // Until a target URL has been stored, a touch opens nothing but is still
		            // consumed.
		            if(app.getTargetUrl() != null) {
		            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getTargetUrl()));
		            	mBaseActivity.startActivity(browserIntent);
		            	// The event category is the section name with the app version code
		            	// appended to it.
		            	mBaseActivity.tracker.trackEvent((GoogleAnalyticsConst.EventCategory.MIRENOR_TIPS_SECTION.name()+Constants.appVersionCode), GoogleAnalyticsConst.EventAction.MIRENOR_TIPS_TAB.name(), null, 1);
		            }
		            
	            }
	            // Returning true consumes every touch, so the WebView itself never scrolls or
	            // follows links from touches.
	            return true;
	        }
	    });
		
		browser.loadUrl(getAdTargetText());
	}

	public View getView() {
		return rowView;
	}
	
	private String getAdTargetText() {
		return adTargetText;
	}
	
}
