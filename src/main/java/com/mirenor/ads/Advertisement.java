/*
 * Shows a local HTML page as an ad banner. The constructor inflates the advertisement layout into
 * the given container, loads the bundled index.html into its WebView with JavaScript enabled, and
 * calls blockAd on the owning activity each time a page finishes loading. reload and destroy both
 * use that WebView, so destroy must be the last call because it nulls the field.
 */
package com.mirenor.ads;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

public class Advertisement extends MainActivity {

	private WebView webView	=	null;
	private View view		=	null;
	private MainActivity mBaseActivity 	= 	null;

	public Advertisement(MainActivity baseObj, LinearLayout mView ) {
		this.mBaseActivity		=	baseObj;

		// inflate the ad layout and add it to the given container
		view		=   View.inflate(baseObj, R.layout.advertisement, null);
		webView 	= 	(WebView) view.findViewById(R.id.rjsAdContent);
		// The width is set after inflation through the inherited getHorizontalRatio(300), before
		// the view is added.
		webView.getLayoutParams().width = getHorizontalRatio(300);

		mView.addView(view);

		webView.getSettings().setJavaScriptEnabled(true);				
		webView.loadUrl("file:///android_asset/index.html");

		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url){
				mBaseActivity.blockAd();
			}
		});
	}

	public int getAdHeight(){
		return 50; 
	}

	@Override
	public void destroy() {

		webView.removeAllViews();
		webView.destroy();
		webView =   null;
		view	=	null;
	}

	public void reload() {
		webView.reload();
	}
}
