/*
 * Shows a modal dialog listing the tiles of the initial bag and which have already been played,
 * sized from the activity's screen ratios. It computes one cell size, sizes its frame from it, and
 * passes that same size to a TilesLeftView whose grid is placed in the body. Closing, by the
 * cancel image or by dismissing, clears the activity's reference to the dialog and sets its
 * tile-count flag.
 */
package com.mirenor.part;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;

public class TileBagDialog extends Dialog implements View.OnClickListener {
	
	private GameBoardActivity mMainActivity = null;
	private TilesLeftView tleft_bag_view = null;	
	/**
	 * Width of the grid in pixels: ten cells plus eleven 1-pixel gaps.
	 */
	private int __dwidth;
	/**
	 * Side of one square grid cell; shared with TilesLeftView so frame and grid agree.
	 */
	private int __dblock;
	
	public TileBagDialog(GameBoardActivity ob) {
		super(ob);
		mMainActivity = ob;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tile_bag);
		getWindow().setBackgroundDrawableResource(R.drawable.whiteroundedcorners);
		this.setCancelable(true);
		
		/**
		 * block size scales with the screen width
		 */
		__dblock = mMainActivity.getHorizontalRatio(26);
		// For example, a 26-unit block of 26 px gives 26*10+11 = 271 px, the same width
		// TilesLeftView gives each row.
		__dwidth     = (__dblock*10)+11;
		
		LinearLayout llTileBagContainer = (LinearLayout)findViewById(R.id.llTileBagContainer);
		// The extra 6 px matches the 3-pixel padding set on each side just below.
		llTileBagContainer.getLayoutParams().width = __dwidth+6;
		llTileBagContainer.setPadding(3, 3, 3, 3);
		
		LinearLayout llTileBagHeading = (LinearLayout)findViewById(R.id.llTileBagHeader);
		llTileBagHeading.getLayoutParams().height = mMainActivity.getVerticalRatio(47);
		TextView tvTileBagHeadingTxt = (TextView)findViewById(R.id.tvTileBagHeaderTxt);
		tvTileBagHeadingTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMainActivity.getTextRatio(17));
		
		LinearLayout llTileBagFooter = (LinearLayout)findViewById(R.id.llTileBagFooter);
		llTileBagFooter.getLayoutParams().height = mMainActivity.getVerticalRatio(47);
		
		ImageView tileBagCancelButton = (ImageView)findViewById(R.id.tileBagCancelButton);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mMainActivity.getHorizontalRatio(66) , mMainActivity.getVerticalRatio(24));
		tileBagCancelButton.setLayoutParams(params);
		tileBagCancelButton.setOnClickListener(this);
		
		tleft_bag_view = new TilesLeftView(mMainActivity, __dblock);
		LinearLayout llTileBagBodyContainer = (LinearLayout)findViewById(R.id.llTileBagBodyContainer);
		// The grid is built once here from the game state at construction, so tiles played later
		// do not appear until a new dialog is made.
		llTileBagBodyContainer.addView(tleft_bag_view.getView());
	}
	
	@Override
	public void dismiss(){
		tleft_bag_view = null;
		// Clearing the activity's reference before closing lets it create a fresh dialog next
		// time.
		mMainActivity.tbag = null;
		mMainActivity.tileCountFlag = true;
		super.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		// The only registered click source is the cancel image, so any click plays the button
		// sound and closes.
		mMainActivity.mSettings.playGameSound(Constants.__BTN_SND);
		dismiss();
	}
}
