/*
 * Asks the user to rate the app, with Later and Rate Now image buttons. A button press plays the
 * button sound and sets time_interval to the current time in milliseconds plus a fixed offset for
 * that button. Rate Now also opens the store listing through an ACTION_VIEW intent. Every
 * dismissal passes time_interval to the settings through setReviewReminder and then
 * saveReviewReminder.
 */
package com.mirenor.part;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;

import java.util.Date;

public class ReviewReminderDialog extends Dialog implements android.view.View.OnClickListener 
{		
	private MainActivity mBaseActivity 		= null;
	/**
	 * Stays 0 unless a button is pressed first, so closing with the back key, which cancels and so
	 * dismisses, saves 0.
	 */
	private long time_interval				= 0;
	
	public ReviewReminderDialog(MainActivity context) 
	{		
		super(context);	
		
		mBaseActivity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.review_reminder);		
		getWindow().setBackgroundDrawableResource(R.drawable.whiteroundedcorners);
		setCancelable(true);
        						
		LinearLayout llReviewReminderContainer = (LinearLayout) findViewById(R.id.llReviewReminderContainer);
		// Width scales from the activity's horizontal ratio, while the container padding is a
		// fixed 3 pixels.
		llReviewReminderContainer.getLayoutParams().width = mBaseActivity.getHorizontalRatio(272);
		llReviewReminderContainer.setPadding(3, 3, 3, 3);
		LinearLayout llReviewReminderHeader = (LinearLayout) findViewById(R.id.llReviewReminderHeader);
		llReviewReminderHeader.getLayoutParams().height = mBaseActivity.getVerticalRatio(47);
		TextView tvReviewReminderHeaderTxt = (TextView) findViewById(R.id.tvReviewReminderHeaderTxt);
		tvReviewReminderHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(17));
		LinearLayout llReviewReminderBody = (LinearLayout) findViewById(R.id.llReviewReminderBody);
		llReviewReminderBody.setPadding
		(
				mBaseActivity.getHorizontalRatio(7), 
				mBaseActivity.getVerticalRatio(7), 
				mBaseActivity.getHorizontalRatio(7), 
				mBaseActivity.getVerticalRatio(7)
		);
		TextView llReviewReminderBodyTxt = (TextView) findViewById(R.id.llReviewReminderBodyTxt);
		llReviewReminderBodyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(15));
		LinearLayout llReviewReminderFooter = (LinearLayout) findViewById(R.id.llReviewReminderFooter);
		llReviewReminderFooter.getLayoutParams().height = mBaseActivity.getVerticalRatio(47);
		ImageView ivLaterBtn = (ImageView)findViewById(R.id.ivLaterBtn);
		// Both buttons share the same scaled size; only Rate Now gets a left margin to separate it
		// from Later.
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(mBaseActivity.getHorizontalRatio(66), mBaseActivity.getVerticalRatio(24));
		ivLaterBtn.setLayoutParams(layoutParams2);
		ivLaterBtn.setOnClickListener(this);
		ImageView ivRateNowBtn = (ImageView)findViewById(R.id.ivRateNowBtn);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(mBaseActivity.getHorizontalRatio(66), mBaseActivity.getVerticalRatio(24));                   
		layoutParams1.setMargins
		(
				mBaseActivity.getHorizontalRatio(10), 
				0, 
				0, 
				0
		);
		ivRateNowBtn.setLayoutParams(layoutParams1);
		ivRateNowBtn.setOnClickListener(this);
	}
		
	@Override
	public void onClick(View v) 
	{		
		mBaseActivity.mSettings.playGameSound(Constants.__BTN_SND);	
		Date date = new Date();
		switch(v.getId()) 
		{		
			// Each button adds its own millisecond offset to the current time; a click from any
			// other view leaves time_interval as it was.
			case R.id.ivLaterBtn :	time_interval = date.getTime()+432000000;break;				
			case R.id.ivRateNowBtn :time_interval = date.getTime()+889032704;				
									// time_interval is set before the store page opens, so the
									// dismiss below saves it.
									goRatingSite();
									break;				
		}			
		dismiss();
	}
	
	private void goRatingSite() 
	{
		// ACTION_VIEW with a web URI lets the system pick the app that handles the link.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.mirenor.Mirenor"));
		mBaseActivity.startActivity(browserIntent);		
	}
	
	@Override
	public void dismiss() {
		// Runs on every close path, including cancel, and saves before the base class dismisses.
		mBaseActivity.mSettings.setReviewReminder(time_interval);
		mBaseActivity.mSettings.saveReviewReminder();
		super.dismiss();     		
	}

}
