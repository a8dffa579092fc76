/*
 * Shows the player's statistics screen: onCreate inflates the mystats layout and looks up each
 * view, then init, while isRefresh still holds, scales the views with dynamicLayout and fills them
 * with showStatInfo from the application's StatInfo. Both steps post their work through
 * runOnUiThread, so view changes happen on the UI thread. onRestart clears isRefresh, so a
 * restarted instance keeps its existing sizes and text instead of rebuilding them. The back key
 * and the back image both go through goPreviousScreen, which finishes the activity with a
 * left-to-right slide.
 */
package com.mirenor.Mirenor;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.base.Constants;
import com.mirenor.base.GoogleAnalyticsConst;
import com.mirenor.models.BingosInfo;
import com.mirenor.models.StatInfo;

public class StatsActivity extends MainActivity {
	/**
	 * Starts true and is only cleared in onRestart; nothing in this class sets it back, so once
	 * cleared, init does no work for the rest of this instance's life.
	 */
	private boolean isRefresh = true;/*For Update Purpose*/
	/**
	 * These views are found in onCreate, and dynamicLayout and showStatInfo dereference them, so
	 * those methods must run only after onCreate has filled the fields.
	 */
	private TextView statCurrentRatingTxt = null,statPlayedTxt=null,statWonTxt = null,statLostTxt = null,statDrawTxt=null,statTotalBingoPlayedTxt=null,statBestBingoEverTxt=null;
	private TextView statPlayerNameTxt = null,statAvgRatingTxt = null,statHeadingTxt = null;
	private RelativeLayout rlmysheading = null,rlBodyTag = null,rlMainBodyTag = null;
	private ImageView rvStatHeadingTag = null,rvStatRating = null,rvBingoRating=null,rvBestBingo=null, rvAvgScore = null,statBackBtn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each id looked up below must exist in the mystats layout; a missing one leaves its field
		// null and the later calls on it throw.
		setContentView(R.layout.mystats);
		
		rlmysheading = (RelativeLayout) findViewById(R.id.rlmysheading);
		rlBodyTag = (RelativeLayout) findViewById(R.id.rlBodyTag);
		statBackBtn = (ImageView)findViewById(R.id.statBackBtn);
		// Clicks on the back image are routed to this activity's onClick, which matches on the
		// statBackBtn id.
		statBackBtn.setOnClickListener(this);
		statPlayerNameTxt = (TextView)findViewById(R.id.statPlayerNameTxt);
		
		rlMainBodyTag = (RelativeLayout) findViewById(R.id.rlMainBodyTag);
		statHeadingTxt = (TextView)findViewById(R.id.statHeadingTxt);
		rvStatHeadingTag = (ImageView)findViewById(R.id.rvStatHeadingTag);
		statCurrentRatingTxt = (TextView)findViewById(R.id.statCurrentRatingTxt);
		rvStatRating = (ImageView)findViewById(R.id.rvStatRating);
		statPlayedTxt=(TextView)findViewById(R.id.statPlayedTxt);
		statWonTxt=(TextView)findViewById(R.id.statWonTxt);
		statLostTxt=(TextView)findViewById(R.id.statLostTxt);
		statDrawTxt=(TextView)findViewById(R.id.statDrawTxt);
		rvBingoRating=(ImageView)findViewById(R.id.rvBingoRating);
		statTotalBingoPlayedTxt=(TextView)findViewById(R.id.statTotalBingoPlayedTxt);
		rvBestBingo=(ImageView)findViewById(R.id.rvBestBingo);
		statBestBingoEverTxt=(TextView)findViewById(R.id.statBestBingoEverTxt);
		rvAvgScore = (ImageView)findViewById(R.id.rvAvgScore);
		statAvgRatingTxt = (TextView)findViewById(R.id.statAvgRatingTxt);
		
	}
	private void dynamicLayout() {
		// The Thread is only used as a Runnable and is never started; runOnUiThread runs its run
		// method on the UI thread, immediately if already on it.
		this.runOnUiThread(new Thread() {
			public void run() {
			
				int width = 0,height = 0,marginTop = 0,marginLeft = 0;
				// Results of getHorizontalRatio, getVerticalRatio and getTextRatio are used
				// directly as pixel values by the layout params and text sizes below.
				rlmysheading.getLayoutParams().height = getVerticalRatio(44);
				/*Back Button Layout */
				RelativeLayout.LayoutParams rvBackBtnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.FILL_PARENT) ;
				rvBackBtnLayoutParams.setMargins(getHorizontalRatio(6), 0, 0, 0);
				// These params go on rlBodyTag, giving it a full-height, wrap-width box inset 6
				// horizontal units from the left.
				rlBodyTag.setLayoutParams(rvBackBtnLayoutParams);
				width = getHorizontalRatio(42);
				height = getVerticalRatio(30);
				statBackBtn.getLayoutParams().width = width;
				statBackBtn.getLayoutParams().height = height;
				
				// Every text size in this method is raw pixels from getTextRatio.
				statPlayerNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextRatio(15));
				
				RelativeLayout.LayoutParams rlMainBodyTagLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				// BELOW keeps the main body under the 44-unit heading bar, and the margins then
				// inset it by 6 units on every side.
				rlMainBodyTagLayoutParams.addRule(RelativeLayout.BELOW,R.id.rlmysheading);
				
				marginLeft = getHorizontalRatio(6);
				marginTop = getVerticalRatio(6);
				rlMainBodyTagLayoutParams.setMargins(marginLeft,marginTop,marginLeft,marginTop);
				rlMainBodyTag.setLayoutParams(rlMainBodyTagLayoutParams);
				/*Header heading txt */
				statHeadingTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextRatio(13));
				// LinearLayout params are used from here on, so these views must sit directly
				// inside LinearLayout parents or the layout pass rejects them.
				LinearLayout.LayoutParams benchedCboxTagLLLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				marginTop = getVerticalRatio(5);
				benchedCboxTagLLLayoutParams.setMargins(0,marginTop,0,0);
				statHeadingTxt.setLayoutParams(benchedCboxTagLLLayoutParams);
				
				LinearLayout.LayoutParams currentRateHeadTagLayoutParams = new LinearLayout.LayoutParams(getHorizontalRatio(152),
						getVerticalRatio(30));
				marginTop = getVerticalRatio(17);
				currentRateHeadTagLayoutParams.setMargins(0,marginTop,0,0);
				rvStatHeadingTag.setLayoutParams(currentRateHeadTagLayoutParams);
				statCurrentRatingTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextRatio(12));
				// This params object is later reused for statTotalBingoPlayedTxt,
				// statBestBingoEverTxt and statAvgRatingTxt, so all four share one instance and
				// any change to it moves them together.
				LinearLayout.LayoutParams statCurrentRatingTxtLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				marginLeft = getVerticalRatio(12);
				marginTop = getVerticalRatio(5);
				statCurrentRatingTxtLayoutParams.setMargins(marginLeft,marginTop,0,0);
				statCurrentRatingTxt.setLayoutParams(statCurrentRatingTxtLayoutParams);
				LinearLayout.LayoutParams statCurrentRatingTagLayoutParams = new LinearLayout.LayoutParams(getHorizontalRatio(260),
						getVerticalRatio(34));
				marginTop = getVerticalRatio(15);
				statCurrentRatingTagLayoutParams.setMargins(0,marginTop,0,0);
				rvStatRating.setLayoutParams(statCurrentRatingTagLayoutParams);
				statPlayedTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextRatio(12));
				// Played, won, lost and drawn get fixed widths of 80, 60, 65 and 55 horizontal
				// units rather than wrap_content, so each box's width does not depend on the
				// length of its number.
				LinearLayout.LayoutParams statPlayedTxtLayoutParams = new LinearLayout.LayoutParams(getHorizontalRatio(80),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				marginLeft = getVerticalRatio(12);
				marginTop = getVerticalRatio(5);
				statPlayedTxtLayoutParams.setMargins(marginLeft,marginTop,0,0);
				statPlayedTxt.setLayoutParams(statPlayedTxtLayoutParams);
				
				statWonTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextRatio(12));
				LinearLayout.LayoutParams selectfromCboxTagLLLayoutParams1 = new LinearLayout.LayoutParams(getHorizontalRatio(60),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				marginTop = getVerticalRatio(5);
				selectfromCboxTagLLLayoutParams1.setMargins(0,marginTop,0,0);
				statWonTxt.setLayoutParams(selectfromCboxTagLLLayoutParams1);
				
				statLostTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextRatio(12));
				LinearLayout.LayoutParams statLostRatingTxtLayoutParams = new LinearLayout.LayoutParams(getHorizontalRatio(65),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				marginTop = getVerticalRatio(5);
				statLostRatingTxtLayoutParams.setMargins(0,marginTop,0,0);
				statLostTxt.setLayoutParams(statLostRatingTxtLayoutParams);
				
				statDrawTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextRatio(12));
				LinearLayout.LayoutParams statDrawRatingTxtLayoutParams = new LinearLayout.LayoutParams(getHorizontalRatio(55),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				marginTop = getVerticalRatio(5);
				statDrawRatingTxtLayoutParams.setMargins(0,marginTop,0,0);
				statDrawTxt.setLayoutParams(statDrawRatingTxtLayoutParams);
				
				LinearLayout.LayoutParams bingoRateHeadTagLayoutParams = new LinearLayout.LayoutParams(getHorizontalRatio(143),
						getVerticalRatio(30));
				marginTop = getVerticalRatio(15);
				bingoRateHeadTagLayoutParams.setMargins(0,marginTop,0,0);
				rvBingoRating.setLayoutParams(bingoRateHeadTagLayoutParams);
				statTotalBingoPlayedTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextRatio(12));
				// Shares the current-rating params instance created above instead of building its
				// own.
				statTotalBingoPlayedTxt.setLayoutParams(statCurrentRatingTxtLayoutParams);
				
				LinearLayout.LayoutParams rvBestBingoLayoutParams = new LinearLayout.LayoutParams(getHorizontalRatio(121),
						getVerticalRatio(30));
				marginTop = getVerticalRatio(15);
				rvBestBingoLayoutParams.setMargins(0,marginTop,0,0);
				rvBestBingo.setLayoutParams(rvBestBingoLayoutParams);
				statBestBingoEverTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextRatio(12));
				statBestBingoEverTxt.setLayoutParams(statCurrentRatingTxtLayoutParams);
				
				LinearLayout.LayoutParams rvAvgScoreLayoutParams = new LinearLayout.LayoutParams(getHorizontalRatio(172),
						getVerticalRatio(30));
				marginTop = getVerticalRatio(20);
				rvAvgScoreLayoutParams.setMargins(0,marginTop,0,0);
				rvAvgScore.setLayoutParams(rvAvgScoreLayoutParams);
				statAvgRatingTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextRatio(12));
				statAvgRatingTxt.setLayoutParams(statCurrentRatingTxtLayoutParams);
			
			}
		});
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this same instance makes init skip both the layout pass and the stat
		// refresh.
		isRefresh = false;
		
	}

	@Override
	public void init() {		
		if(isRefresh) {
			dynamicLayout();
			showStatInfo();
		}
	}

	@Override
	public void handleKeys(int keyCode, KeyEvent event) {
		// Only the back key is acted on; every other key is ignored here.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			goPreviousScreen();
		}
		
	}

	@Override
	public void onClick(View v) {
		// The button sound plays for every click, before the id is checked.
		mSettings.playGameSound(Constants.__BTN_SND);
		switch (v.getId()) {
		case R.id.statBackBtn:
			goPreviousScreen();
			// finish() only schedules the activity's end, so this event is still sent after
			// goPreviousScreen; its category is the enum name with the app version code appended.
			tracker.trackEvent(GoogleAnalyticsConst.EventCategory.STAT_SECTION.name()+Constants.appVersionCode, //Category
					GoogleAnalyticsConst.EventAction.STAT_BACK_BUTTON.name(), //Action
					null,       //Label
			1);   

			break;

		default:
			break;
		}		
	}
	public void goPreviousScreen() {
		finish();
		// Called right after finish so the closing transition slides in from the left and out to
		// the right instead of using the default animation.
		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}
	public void showStatInfo() {
		this.runOnUiThread(new Thread() {
			public void run() {
				try {
					// All texts come from the one StatInfo the application object returns; an
					// exception anywhere below skips the remaining assignments and the reset, and
					// the empty catch drops it.
					StatInfo mStatInfo =  app.getStatInfo();
					statPlayerNameTxt.setText(mStatInfo.name);
					statCurrentRatingTxt.setText(mStatInfo.currentRating);
					statPlayedTxt.setText(mStatInfo.finished);
					statWonTxt.setText(mStatInfo.won);
					statLostTxt.setText(mStatInfo.lost);
					statDrawTxt.setText(mStatInfo.drawn);
					
					// With entries, the total shows the list size and the best-bingo text shows
					// element 0, e.g. word QUIZ with score 80 becomes "QUIZ (80) "; nothing here
					// sorts, so element 0 is whichever entry the list holds first.
					int bingoCount = mStatInfo.getBingos().size();
					if(bingoCount > 0 ) {
						statTotalBingoPlayedTxt.setText(Integer.toString(bingoCount));
						statBestBingoEverTxt.setText(((BingosInfo) mStatInfo.getBingos().get(0)).getWord()+" ("+((BingosInfo) mStatInfo.getBingos().get(0)).getScore()+") ");
						// Padding is cleared only in the non-empty case; the N/A branch keeps
						// whatever padding the layout gave.
						statBestBingoEverTxt.setPadding(0, 0, 0, 0);
					} else {
						statTotalBingoPlayedTxt.setText("N/A");
						statBestBingoEverTxt.setText("N/A");

					}
					// Joins average move score and average game score, e.g. 25 and 310 give "25 /
					// 310".
					statAvgRatingTxt.setText(mStatInfo.avgMoveScore +" / "+ mStatInfo.avgGameScore);
					// getStatInfo is called again for the reset, which runs only after every view
					// has been filled, so the displayed values were read before it.
					app.getStatInfo().resetInfo();
				}catch(Exception e) {

				}
			}
		});

	}


}
