/*
 * Shows up to eight of the player's tiles as toggle buttons so the player can pick which ones to
 * swap. Each tap flips a tile between selected and unselected, adding its letter to or removing it
 * from a shared buffer in selection order. On OK, a non-empty selection is sent to the activity,
 * via its robot path or its normal path depending on the app's robot code, and only while the
 * game's bag count is above 8. Otherwise a message is shown instead. Every close path ends in
 * dismiss(), which sets a flag on the activity.
 */
package com.mirenor.part;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;
import com.mirenor.support.ApplicationStorage;

public class SwapDialog extends Dialog implements android.view.View.OnClickListener{

	private Button tile1 = null;
	private Button tile2 = null;
	private Button tile3 = null;
	private Button tile4 = null;
	private Button tile5 = null;
	private Button tile6 = null;
	private Button tile7 = null;
	private Button tile8 = null;
	
	/**
	 * Letters of the currently selected tiles, in the order they were chosen; its length never
	 * exceeds the number of visible tiles.
	 */
	private StringBuilder strBuilder = null;
	/**
	 * Tile letters passed in by the caller; character n labels button n+1, and characters past the
	 * eighth are never shown.
	 */
	private String tileString = null; 
	private GameBoardActivity mBaseActivity;

	/**
	 * The whole layout is built and scaled here, so the dialog is ready to show as soon as it is
	 * constructed.
	 */
	public SwapDialog(GameBoardActivity context, String TileString) {
		super(context);
		mBaseActivity = context;
		tileString = TileString;
		
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.swap);
		getWindow().setBackgroundDrawableResource(R.drawable.whiteroundedcorners);
		setCancelable(true);
		
		LinearLayout llSwapContainer = (LinearLayout)findViewById(R.id.llSwapContainer);
		llSwapContainer.getLayoutParams().width = mBaseActivity.getHorizontalRatio(272);
		// Padding is in raw pixels, not scaled, so the container keeps a 3-pixel border on every
		// screen.
		llSwapContainer.setPadding(3, 3, 3, 3);
		
		LinearLayout llSwapHeader = (LinearLayout)findViewById(R.id.llSwapHeader);
		llSwapHeader.getLayoutParams().height = mBaseActivity.getVerticalRatio(47);
		TextView tvSwapHeaderTxt = (TextView)findViewById(R.id.tvSwapHeaderTxt);
		tvSwapHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(17));
		
		LinearLayout tvSwapBodyTxtContainer = (LinearLayout)findViewById(R.id.tvSwapBodyTxtContainer);
		tvSwapBodyTxtContainer.getLayoutParams().height = mBaseActivity.getVerticalRatio(42);
		TextView tvSwapBodyTxt = (TextView)findViewById(R.id.tvSwapBodyTxt);
		tvSwapBodyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(12));
		
		LinearLayout tvSwapBodyBtn = (LinearLayout)findViewById(R.id.tvSwapBodyBtn);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pm.setMargins(0, mBaseActivity.getVerticalRatio(8), 0, mBaseActivity.getVerticalRatio(8));
		tvSwapBodyBtn.setLayoutParams(pm);
		
		// Initial capacity of 8 matches the eight tile buttons.
		strBuilder = new StringBuilder(8);
		tile1 = (Button)findViewById(R.id.btn_tile1);
		tile1.getLayoutParams().width = mBaseActivity.getHorizontalRatio(25);
		tile1.getLayoutParams().height = mBaseActivity.getVerticalRatio(25);
		// For example, with "AB" only tiles 1 and 2 get text and a click listener, and tiles 3 to
		// 8 are GONE, so onClick never receives their IDs.
		if(tileString.length()>0){
			tile1.setText(String.valueOf(tileString.charAt(0)));
			// This setTextSize call has no unit argument, so the ratio value is read as scaled
			// pixels, while the header texts use raw pixels.
			tile1.setTextSize(mBaseActivity.getTextRatio(10));
			tile1.setOnClickListener(this);
		}else{
			tile1.setVisibility(View.GONE);
		}
				
		tile2 = (Button)findViewById(R.id.btn_tile2);
		tile2.getLayoutParams().width = mBaseActivity.getHorizontalRatio(25);
		tile2.getLayoutParams().height = mBaseActivity.getVerticalRatio(25);
		if(tileString.length()>1){
			tile2.setText(String.valueOf(tileString.charAt(1)));
			tile2.setTextSize(mBaseActivity.getTextRatio(10));
			tile2.setOnClickListener(this);
		}else{
			tile2.setVisibility(View.GONE);
		}
		
		tile3 = (Button)findViewById(R.id.btn_tile3);
		tile3.getLayoutParams().width = mBaseActivity.getHorizontalRatio(25);
		tile3.getLayoutParams().height = mBaseActivity.getVerticalRatio(25);
		if(tileString.length()>2){
			tile3.setText(String.valueOf(tileString.charAt(2)));
			tile3.setTextSize(mBaseActivity.getTextRatio(10));
			tile3.setOnClickListener(this);
		}else{
			tile3.setVisibility(View.GONE);
		}
		
		tile4 = (Button)findViewById(R.id.btn_tile4);
		tile4.getLayoutParams().width = mBaseActivity.getHorizontalRatio(25);
		tile4.getLayoutParams().height = mBaseActivity.getVerticalRatio(25);
		if(tileString.length()>3){
			tile4.setText(String.valueOf(tileString.charAt(3)));
			tile4.setTextSize(mBaseActivity.getTextRatio(10));
			tile4.setOnClickListener(this);
		}else{
			tile4.setVisibility(View.GONE);
		}
		
		tile5 = (Button)findViewById(R.id.btn_tile5);
		tile5.getLayoutParams().width = mBaseActivity.getHorizontalRatio(25);
		tile5.getLayoutParams().height = mBaseActivity.getVerticalRatio(25);
		if(tileString.length()>4){
			tile5.setText(String.valueOf(tileString.charAt(4)));
			tile5.setTextSize(mBaseActivity.getTextRatio(10));
			tile5.setOnClickListener(this);
		}else{
			tile5.setVisibility(View.GONE);
		}
		
		tile6 = (Button)findViewById(R.id.btn_tile6);
		tile6.getLayoutParams().width = mBaseActivity.getHorizontalRatio(25);
		tile6.getLayoutParams().height = mBaseActivity.getVerticalRatio(25);
		if(tileString.length()>5){
			tile6.setText(String.valueOf(tileString.charAt(5)));
			tile6.setTextSize(mBaseActivity.getTextRatio(10));
			tile6.setOnClickListener(this);
		}else{
			tile6.setVisibility(View.GONE);
		}
		
		tile7 = (Button)findViewById(R.id.btn_tile7);
		tile7.getLayoutParams().width = mBaseActivity.getHorizontalRatio(25);
		tile7.getLayoutParams().height = mBaseActivity.getVerticalRatio(25);
		if(tileString.length()>6){
			tile7.setText(String.valueOf(tileString.charAt(6)));
			tile7.setTextSize(mBaseActivity.getTextRatio(10));
			tile7.setOnClickListener(this);
		}else{
			tile7.setVisibility(View.GONE);
		}
		
		tile8 = (Button)findViewById(R.id.btn_tile8);
		tile8.getLayoutParams().width = mBaseActivity.getHorizontalRatio(25);
		tile8.getLayoutParams().height = mBaseActivity.getVerticalRatio(25);
		if(tileString.length()>7){
			tile8.setText(String.valueOf(tileString.charAt(7)));
			tile8.setTextSize(mBaseActivity.getTextRatio(10));
			tile8.setOnClickListener(this);
		}else{
			tile8.setVisibility(View.GONE);
		}
		
		ImageView okButton = (ImageView)findViewById(R.id.okButton);
		// OK and cancel buttons share the same scaled 66x24 size; only cancel gets a 10-unit left
		// margin to separate the two.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(mBaseActivity.getHorizontalRatio(66) , mBaseActivity.getVerticalRatio(24));
		okButton.setLayoutParams(params1);
		okButton.setOnClickListener(this);
		ImageView cancelButton = (ImageView)findViewById(R.id.cancelButton);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mBaseActivity.getHorizontalRatio(66) , mBaseActivity.getVerticalRatio(24));
		params.setMargins(mBaseActivity.getHorizontalRatio(10), 0, 0, 0);
		cancelButton.setLayoutParams(params);
		cancelButton.setOnClickListener(this);
		
		LinearLayout llSwapFooter = (LinearLayout)findViewById(R.id.llSwapFooter);
		llSwapFooter.getLayoutParams().height = mBaseActivity.getVerticalRatio(47);
		
	}
	
	@Override
	public void dismiss(){
		// The flag is set after the dialog closes. Back-press cancellation also goes through
		// dismiss() on Android, so the activity sees it on every way out.
		super.dismiss();
		mBaseActivity.isSwapDialogFlag = true;
	}

	@Override
	public void onClick(View v) {
		// Every tile case follows the same toggle pattern: the button's selected state, not the
		// buffer, decides whether a tap adds or removes a letter.
		switch(v.getId()){
		case R.id.btn_tile1:
			if (!tile1.isSelected()) {
				// Only the first character of the button text is appended; each button holds
				// exactly one character from tileString.
				strBuilder.append(tile1.getText().charAt(0));
				tile1.setSelected(true);
				tile1.setBackgroundResource(R.drawable.swap_yellow_tile);
			} else {
				// Removes the first occurrence of that letter, not this button's own position.
				// Repeated letters are interchangeable, so the buffer still holds the right
				// multiset: with "AAB" selected, deselecting either A leaves "AB".
				int indx = strBuilder.toString().indexOf(tile1.getText().toString());
				// The guard skips the delete when the letter is not found, so a missing letter
				// never causes an out-of-range delete.
				if (indx>-1)
				strBuilder.deleteCharAt(indx);
				tile1.setSelected(false);
				tile1.setBackgroundResource(R.drawable.grey_tile);
			}	
			break;
		case R.id.btn_tile2:
			if (!tile2.isSelected()) {
				strBuilder.append(tile2.getText().charAt(0));
				tile2.setSelected(true);
				tile2.setBackgroundResource(R.drawable.swap_yellow_tile);
			} else {
				int indx = strBuilder.toString().indexOf(tile2.getText().toString());
				if (indx>-1)
				strBuilder.deleteCharAt(indx);
				tile2.setSelected(false);
				tile2.setBackgroundResource(R.drawable.grey_tile);
			}
			break;
		case R.id.btn_tile3:
			if (!tile3.isSelected()) {
				strBuilder.append(tile3.getText().charAt(0));
				tile3.setSelected(true);
				tile3.setBackgroundResource(R.drawable.swap_yellow_tile);
			} else {
				int indx = strBuilder.toString().indexOf(tile3.getText().toString());
				if (indx>-1)
				strBuilder.deleteCharAt(indx);
				tile3.setSelected(false);
				tile3.setBackgroundResource(R.drawable.grey_tile);
			}
			break;
		case R.id.btn_tile4:
			if (!tile4.isSelected()) {
				strBuilder.append(tile4.getText().charAt(0));
				tile4.setSelected(true);
				tile4.setBackgroundResource(R.drawable.swap_yellow_tile);
			} else {
				int indx = strBuilder.toString().indexOf(tile4.getText().toString());
				if (indx>-1)
				strBuilder.deleteCharAt(indx);
				tile4.setSelected(false);
				tile4.setBackgroundResource(R.drawable.grey_tile);
			}
			break;
		case R.id.btn_tile5:
			if (!tile5.isSelected()) {
				strBuilder.append(tile5.getText().charAt(0));
				tile5.setSelected(true);
				tile5.setBackgroundResource(R.drawable.swap_yellow_tile);
			} else {
				int indx = strBuilder.toString().indexOf(tile5.getText().toString());
				if (indx>-1)
				strBuilder.deleteCharAt(indx);
				tile5.setSelected(false);
				tile5.setBackgroundResource(R.drawable.grey_tile);
				
			}
			break;
		case R.id.btn_tile6:
			if (!tile6.isSelected()) {
				strBuilder.append(tile6.getText().charAt(0));
				tile6.setSelected(true);
				tile6.setBackgroundResource(R.drawable.swap_yellow_tile);
			} else {
				int indx = strBuilder.toString().indexOf(tile6.getText().toString());
				if (indx>-1)
				strBuilder.deleteCharAt(indx);
				tile6.setSelected(false);
				tile6.setBackgroundResource(R.drawable.grey_tile);
				
			}
			break;
		case R.id.btn_tile7:
			if (!tile7.isSelected()) {
				strBuilder.append(tile7.getText().charAt(0));
				tile7.setSelected(true);
				tile7.setBackgroundResource(R.drawable.swap_yellow_tile);
			} else {
				int indx = strBuilder.toString().indexOf(tile7.getText().toString());
				if (indx>-1)
				strBuilder.deleteCharAt(indx);
				tile7.setSelected(false);
				tile7.setBackgroundResource(R.drawable.grey_tile);
			}
			break;
		case R.id.btn_tile8:
			if (!tile8.isSelected()) {
				strBuilder.append(tile8.getText().charAt(0));
				tile8.setSelected(true);
				tile8.setBackgroundResource(R.drawable.swap_yellow_tile);
			} else {
				int indx = strBuilder.toString().indexOf(tile8.getText().toString());
				if (indx>-1)
				strBuilder.deleteCharAt(indx);
				tile8.setSelected(false);
				tile8.setBackgroundResource(R.drawable.grey_tile);
			}
			break;
		case R.id.okButton:
			((ApplicationStorage) mBaseActivity.getApplicationContext()).getApplicationSettings().playGameSound(Constants.__BTN_SND);
			// Snapshot of the chosen letters, for example "A B" when a blank (space) tile was
			// picked between A and B.
			String temp = strBuilder.toString();
			if(temp.length()>0){
				// The swap goes ahead only when the bag count, parsed from a string in the game
				// info, is above 8; with 8 or fewer the player just gets a message.
				if(Integer.parseInt(mBaseActivity.app.getGameInfo().__tilesInBag) > 8){
					// The two robot site codes route the selection to the robot swap; every other
					// code uses the normal swap request.
					if (mBaseActivity.app.getRobotCode() == Constants.SiteCode.STC_ROBOT_MAIN || mBaseActivity.app.getRobotCode() == Constants.SiteCode.STC_ROBOT_LIST) {
						// Spaces (blank tiles) become '*' before sending, so "A B" is sent as
						// "A*B".
						mBaseActivity.swapRobotTile(temp.replace(' ', '*'));
					} else {
						mBaseActivity.getSwapResult(temp.replace(' ', '*'));
					}
				}else{
					mBaseActivity.showMessageInfo("Swap not possible.");				
				}
			}else{
				mBaseActivity.showMessageInfo("Please choose tile to swap.");				
			}
			// The dialog closes whatever the outcome: swap sent, swap refused, or nothing
			// selected.
			dismiss();
			break;
		case R.id.cancelButton:
			((ApplicationStorage) mBaseActivity.getApplicationContext()).getApplicationSettings().playGameSound(Constants.__BTN_SND);
			dismiss();
			break;

		}
	}
}
