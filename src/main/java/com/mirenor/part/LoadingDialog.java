/*
 * Shows a loading box with a message taken from a string resource, plus a large letter that steps
 * through a fixed word every 500 ms. Each timer tick runs once: it posts work to the UI thread,
 * shows the next letter, and schedules the following tick only while isFlagOn holds. dismiss stops
 * the cycle by clearing that flag. Padding, the letter box and text sizes come from the main
 * activity's ratio helpers.
 */
package com.mirenor.part;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog
{		
	private MainActivity mMainActivity = null;
	private String loadingText = "MIRENOR";
	private TextView ivLoadingIcon = null;
	/**
	 * Index of the letter on show. It stays in 0..length-1 and is -1 only between a wrap and the
	 * next tick.
	 */
	private int pointer=0;
	private Timer timer = null;
	/**
	 * Cleared only by dismiss, and read on the UI thread by each tick to choose between
	 * rescheduling and cancelling.
	 */
	private boolean isFlagOn = true;	

	public LoadingDialog(MainActivity context, int titleMsg, boolean cancelable) 
	{		
		super(context);	
		
		mMainActivity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading);		
		getWindow().setBackgroundDrawableResource(R.drawable.loadingroundedcorners);
		// When cancelable is false, the back key won't close the dialog.
		setCancelable(cancelable);

        LinearLayout llLoadingContainer = (LinearLayout) findViewById(R.id.llLoadingContainer);		
        llLoadingContainer.setPadding
		(
				mMainActivity.getHorizontalRatio(10), 
				mMainActivity.getVerticalRatio(10), 			
				mMainActivity.getHorizontalRatio(10), 
				mMainActivity.getVerticalRatio(10)
		);  	      	
 
        ivLoadingIcon = (TextView)findViewById(R.id.ivLoadingIcon);		
		android.widget.LinearLayout.LayoutParams layoutParams;
		layoutParams = new android.widget.LinearLayout.LayoutParams(mMainActivity.getHorizontalRatio(50), mMainActivity.getVerticalRatio(50));                   
		layoutParams.setMargins
		(
				0, 
				0, 
				mMainActivity.getHorizontalRatio(10), 
				0
		);
		ivLoadingIcon.setLayoutParams(layoutParams);
		ivLoadingIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMainActivity.getTextRatio(34));
		// Shows index 0 first. The timer then steps through 1..6 and back to 0.
		ivLoadingIcon.setText(String.valueOf(loadingText.charAt(pointer)));
		//Create Timer
		timer = new Timer();		
		// A single delayed run, not a repeating schedule; each RemindTask schedules its own
		// successor.
		timer.schedule(new RemindTask(),500);			        
        TextView ivLoadingLex = (TextView)findViewById(R.id.tvLoadingTxt1);
        ivLoadingLex.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMainActivity.getTextRatio(17)); 
        // titleMsg is a string resource id, resolved through the activity.
        ivLoadingLex.setText(mMainActivity.getString(titleMsg));
        TextView ivLoadingTxt2 = (TextView)findViewById(R.id.tvLoadingTxt2);	
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);        		
		layoutParams1.setMargins(
			0, 
			mMainActivity.getHorizontalRatio(5),
			0, 
			0);
        ivLoadingTxt2.setLayoutParams(layoutParams1);
        ivLoadingTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMainActivity.getTextRatio(12));		
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the flag stops the letter cycle; its next tick cancels the timer on the UI thread.
		isFlagOn = false;     
	}
	
	class RemindTask extends TimerTask {   
		@Override
		public void run() {    		
			// TimerTask runs on the Timer's background thread, so the view change and the pointer
			// update are posted to the UI thread. Only the run() of the posted object is used.
			mMainActivity.runOnUiThread(new Thread() {
				@Override
				public void run() {				
					pointer++;
					ivLoadingIcon.setText(String.valueOf(loadingText.charAt(pointer)));
					// Index 6 is the last letter of the 7-letter text. Setting -1 makes the next
					// increment land on 0.
					if(pointer==loadingText.length()-1)pointer=-1;
					// After timer.cancel the Timer can take no more tasks, so this dialog's letter
					// cycle can't be restarted.
					if(isFlagOn)timer.schedule(new RemindTask(),500);else timer.cancel();
				}
			});
		}
	}		
}
