/*
 * Shows a dialog with a 7-by-7 grid of avatar images, highlights the user's current avatar and
 * lets the user pick one. On save, the pick is posted to the email game server on a background
 * thread. Grid cells carry tags of the form th_N, and onClick sends each tap through
 * doClickPurpose before it checks the button ids. selectedAvatarID stays 0 until a cell is tapped,
 * so Save does nothing before then. Every dismissal asks the activity to refresh its avatar icon.
 */
package com.mirenor.part;

import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;
import com.mirenor.base.GoogleAnalyticsConst;
import app.network.HttpClient;

import org.json.JSONObject;

public class AvatarSelectionDialog extends Dialog implements View.OnClickListener {
	
	private MainActivity mBaseActivity=null;
	/**
	 * Avatar number from the tapped cell's tag; 0 means nothing has been chosen in this dialog
	 * yet.
	 */
	private int selectedAvatarID=0;
	/**
	 * Cell currently drawn with the highlight colour, kept so that a new pick can reset it to
	 * white.
	 */
	private View lastSelectedAvatar=null;
	private LinearLayout llAvatarSelectionBody=null;
	private int block;
	public AvatarSelectionDialog(MainActivity context) {
		super(context);
		
		mBaseActivity = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.avatarselection);
		getWindow().setBackgroundDrawableResource(R.drawable.whiteroundedcorners);
		setCancelable(true);
		
		// Cell side length is the screen width less 26 pixels, split into seven columns; a
		// 720-pixel screen gives (720-26)/7 = 99.
		block=(Constants.screenwidth-26)/7;
		
		LinearLayout llAvatarSelectionContainer=(LinearLayout)findViewById(R.id.llAvatarSelectionContainer);
		// The width is seven cells plus the 3-pixel padding on each side.
		llAvatarSelectionContainer.getLayoutParams().width=7*block+6;
		llAvatarSelectionContainer.setPadding(3, 3, 3, 3);
 
		findViewById(R.id.llAvatarSelectionHeader).getLayoutParams().height=mBaseActivity.getVerticalRatio(47);
		TextView tvAvatarSelectionHeaderTxt=(TextView)findViewById(R.id.tvAvatarSelectionHeaderTxt);
		tvAvatarSelectionHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(17));
		
		llAvatarSelectionBody=(LinearLayout)findViewById(R.id.llAvatarSelectionBody);
		llAvatarSelectionBody.setPadding(0, 3, 0, 3);
	
		
		findViewById(R.id.llAvatarSelectionFooter).getLayoutParams().height=mBaseActivity.getVerticalRatio(47);
		
		ImageView ibAvatarSelectedButton=(ImageView)findViewById(R.id.ibAvatarSelectedButton);
		LayoutParams params2 = new LayoutParams(mBaseActivity.getHorizontalRatio(66), mBaseActivity.getVerticalRatio(24));
		ibAvatarSelectedButton.setLayoutParams(params2);
		ibAvatarSelectedButton.setOnClickListener(this);
		
		ImageView ibAvatarCancelButton=(ImageView)findViewById(R.id.ibAvatarCancelButton);
		LayoutParams params = new LayoutParams(mBaseActivity.getHorizontalRatio(66), mBaseActivity.getVerticalRatio(24));
		params.setMargins(mBaseActivity.getHorizontalRatio(10), 0, 0, 0);
		ibAvatarCancelButton.setLayoutParams(params);
		ibAvatarCancelButton.setOnClickListener(this);
		AvatarSelectionDialog.this.doUpdateAvatarList();
	}
	
	public void onClick(View v) {
		mBaseActivity.mSettings.playGameSound(Constants.__BTN_SND);
		// Grid cells are handled by doClickPurpose; only when it returns false is the view treated
		// as one of the two buttons.
		if(!doClickPurpose(v)){
			switch (v.getId()) {
			case R.id.ibAvatarSelectedButton:
				if(selectedAvatarID!=0){
					doChangeUserAvatar();
					mBaseActivity.tracker.trackEvent(GoogleAnalyticsConst.EventCategory.AVATAR_SECTION.name()+Constants.appVersionCode, GoogleAnalyticsConst.EventAction.AVATAR_SAVE_BUTTON.name(), null, 1);
					dismiss();
				}
				break;
			case R.id.ibAvatarCancelButton:
				dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		mBaseActivity.autoAvatarIconUpdate();
	}

	/**
	 * Only with a valid email session does the new thread post the chosen number. Only a response
	 * whose check field is SUCCESS, in any case, stores the avatar locally and sets the
	 * avatar-changed flag. A null response plays the error sound and shows the network message,
	 * and exceptions are swallowed. The icon refresh and the loading removal after the try run
	 * whatever the outcome.
	 */
	private void doChangeUserAvatar() {
		Thread t = new Thread(new Runnable() {
		    public void run() {
		    	mBaseActivity.showLoading(R.string.loading_avatar,false);
		    	try{
						if(mBaseActivity.mSettings.isValidSessionFromEmail()){
							JSONObject data=new JSONObject();
							data.put("authuser",mBaseActivity.mSettings.getEgUserName());
							data.put("authsecret",mBaseActivity.mSettings.getEgUserPwd());
							data.put("avtar",Integer.toString(selectedAvatarID));
							JSONObject jsonresponse=HttpClient.postJson(false,"https://emailgame.wordgame.example/new/emailgame/avtar?ver=IPH_4_0",data);
							if(jsonresponse!=null){
								if(jsonresponse.optString("check").equalsIgnoreCase("SUCCESS")){
									mBaseActivity.mSettings.setEgUserAvatar(Integer.toString(selectedAvatarID));
									mBaseActivity.mSettings.saveEmailAvatar();
									mBaseActivity.app.setAvatarChangedFlag(true);
								}
							}else{
								mBaseActivity.mSettings.playGameSound(Constants.__ERR_SND);
								mBaseActivity.showMessageInfo(R.string.network_err_msg);
							}
						}
					}catch(Exception e){
					}
		    	mBaseActivity.autoAvatarIconUpdate();
				mBaseActivity.removeLoading();
		    }
		  });
		  t.start();
	}
	
	public void doUpdateAvatarList(){
		
		// Builds the grid on the UI thread; the Thread passed here is only run as a Runnable.
		mBaseActivity.runOnUiThread(new Thread(){
	         public void run(){
	        	LinearLayout mLinearLayout; 
 				ImageView mImageView;
 				LayoutParams params = new LayoutParams(block,block);
 				LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	        	// Avatar numbers run from 1 to 49, so index 0 of Constants.avatarList is not
	        	// shown.
	        	int pointer=1;
	        	for(int i=0;i<7;i++){
	        		mLinearLayout=new LinearLayout(mBaseActivity);
	        		mLinearLayout.setLayoutParams(params1);
						for(int j=0;j<7;j++){
							mImageView=new ImageView(mBaseActivity);
							mImageView.setImageResource(Constants.avatarList[pointer]);
							// An empty stored avatar counts as avatar 16, so that cell is
							// highlighted by default.
							if(Integer.parseInt((mBaseActivity.mSettings.getEgUserAvatar().equalsIgnoreCase("")?"16":mBaseActivity.mSettings.getEgUserAvatar()))==pointer){
								mImageView.setBackgroundColor(Color.rgb(100, 149, 237));
								lastSelectedAvatar=mImageView;
							}
							mImageView.setAdjustViewBounds(true);
							mImageView.setClickable(true);
							mImageView.setTag("th_"+pointer);
							mImageView.setOnClickListener(AvatarSelectionDialog.this);
							mImageView.setLayoutParams(params);
							mLinearLayout.addView(mImageView);
							pointer++;
						}
					llAvatarSelectionBody.addView(mLinearLayout);
				}
	            
	         }
	    });
	}
	
	/**
	 * Returns true only for views tagged th_N. It records N as the selection, resets the previous
	 * highlight to white and highlights the tapped cell; tag th_12 sets selectedAvatarID to 12.
	 */
	private boolean doClickPurpose(View v){
		String[] avatar_selection;
		String tag=(String)v.getTag();
		boolean flag=false;
		if(tag!=null && tag.length()>0){
			
			avatar_selection = tag.split("_");
			if(avatar_selection.length==2 && avatar_selection[0].equalsIgnoreCase("th")){
				selectedAvatarID=Integer.parseInt(avatar_selection[1]);
				if(lastSelectedAvatar!=null)
					lastSelectedAvatar.setBackgroundColor(Color.rgb(255, 255, 255));
				lastSelectedAvatar=v;
				v.setBackgroundColor(Color.rgb(100, 149, 237));
				flag=true;
			}
		}
		return flag;
	}
}
