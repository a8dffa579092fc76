/*
 * Shows a dialog for sharing the game and leaving a review: Facebook, Twitter and Google share
 * buttons, a review button, and four share-more icons that all open the system share chooser. The
 * constructor sizes every view with the activity's scaling helpers and registers the dialog as
 * click handler; onClick logs an analytics event for share actions and routes to the matching
 * private method. The Twitter, review and chooser paths build their link from
 * GameConstants.pendingTarget through shareUrl, and the chooser text also carries that value
 * formatted by formatCode. Closing through dismiss notifies the listener passed to the
 * constructor, if any.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingSection;
import app.game2.SessionManager;
import app.game2.ShareLinkBuilder;

public class ShareDialog2 extends Dialog implements android.view.View.OnClickListener{
	private MainActivity activity;
	/**
	 * Set once in the constructor; may be null, which dismiss checks.
	 */
	private ShareDismissListener listener;
	public interface ShareDismissListener{
		void onDismiss();
	}
	public ShareDialog2(MainActivity activity, ShareDismissListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.share);
		getWindow().setBackgroundDrawableResource(R.xml.black_rounded);;
		setCancelable(true);
		
		RelativeLayout rlContainer = (RelativeLayout)findViewById(R.id.rlShareContainer);

		ViewGroup.LayoutParams mainContainerParam = rlContainer.getLayoutParams();
		mainContainerParam.width = activity.scaleWidthPx(256);
		rlContainer.setPadding(activity.scaleWidthPx(8), activity.scaleHeightPx(8), activity.scaleWidthPx(8),activity.scaleHeightPx(8));

		RelativeLayout rlShareHeader = (RelativeLayout)findViewById(R.id.rlShareHeader);
		rlShareHeader.setPadding(0, activity.scaleHeightPx(10), 0, activity.scaleHeightPx(10));

		TextView tvShareMoreTxt = (TextView)findViewById(R.id.tvShareMoreTxt);
		tvShareMoreTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,activity.scaleDensityPx(15));

		TextView tvShareHeaderTxt = (TextView)findViewById(R.id.tvShareHeaderTxt);
		tvShareHeaderTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,activity.scaleDensityPx(15));
		tvShareHeaderTxt.setPadding(0, activity.scaleHeightPx(5), 0, 0);

		ImageView ivCancelBtn = (ImageView)findViewById(R.id.ivCancelBtn);

		ViewGroup.LayoutParams iVCancelBtnParams = ivCancelBtn.getLayoutParams();
		iVCancelBtnParams.width = activity.scaleWidthPx(25);
		iVCancelBtnParams.height =  activity.scaleWidthPx(25);

		ivCancelBtn.setOnClickListener(this);
		
		RelativeLayout.LayoutParams sharebuttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sharebuttonParams.setMargins(0, activity.scaleHeightPx(5), 0, 0);
		
		// The Google share bitmap supplies the aspect ratio for all three main share buttons.
		BitmapDrawable dSize = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.google_share);
		int imgHeight = dSize.getBitmap().getHeight();
		int imgWidth = dSize.getBitmap().getWidth();
		final int height = activity.scaleHeightPx(24);
		// Width keeps the bitmap's proportions at a scaled height of 24; e.g. a 120 x 40 bitmap
		// gives 120 * 24 / 40 = 72. Multiplying before dividing keeps integer precision.
		final int width = (imgWidth*height)/imgHeight;

		LinearLayout.LayoutParams sharebuttonImgParams = new LinearLayout.LayoutParams(width, height);

		ImageView ivFbshare = (ImageView)findViewById(R.id.ivFbShare);
		// Facebook and Google buttons share one params object; Twitter gets its own below to add
		// side margins.
		ivFbshare.setLayoutParams(sharebuttonImgParams);
		ivFbshare.setOnClickListener(this);

		final ImageView ivGoogleShare = (ImageView)findViewById(R.id.ivGoogleShare);
		ivGoogleShare.setLayoutParams(sharebuttonImgParams);
		ivGoogleShare.setOnClickListener(this);
		
		if("google".equalsIgnoreCase(GameConstants.StoreType.AMAZON.getValue())) {
			ivGoogleShare.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams shareBtnTwitterParams = new LinearLayout.LayoutParams(width, height);
		shareBtnTwitterParams.setMargins(activity.scaleWidthPx(10), 0, activity.scaleWidthPx(10), 0);

		ImageView ivShareTwitter = (ImageView)findViewById(R.id.ivTwitter);
		ivShareTwitter.setLayoutParams(shareBtnTwitterParams);
		ivShareTwitter.setOnClickListener(this);

		// Review Text
		RelativeLayout rlReviewContainer = (RelativeLayout)findViewById(R.id.rlShareReview);

		rlReviewContainer.setPadding(0, activity.scaleHeightPx(10), 0, activity.scaleHeightPx(5));

		View divider = findViewById(R.id.vView);
		ViewGroup.LayoutParams divider_params = divider.getLayoutParams();
		// Both dividers are one scaled pixel tall.
		divider_params.height = activity.scaleHeightPx(1);
		View divider_more = findViewById(R.id.vView1);
		ViewGroup.LayoutParams divider_more_params = divider_more.getLayoutParams();
		divider_more_params.height = activity.scaleHeightPx(1);


		LinearLayout.LayoutParams reviewheaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		reviewheaderParams.setMargins(0, activity.scaleHeightPx(5), 0, 0);

		TextView tvReviewG = (TextView)findViewById(R.id.tvShareReviewHeaderTxt);
		tvReviewG.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,activity.scaleDensityPx(15));
		tvReviewG.setText(R.string.leave_a_review);
		tvReviewG.setLayoutParams(reviewheaderParams);
		
		LinearLayout.LayoutParams reviewTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		reviewTextParams.setMargins(0, activity.scaleHeightPx(5), 0, activity.scaleHeightPx(10));


		TextView tvReviewGamesubTxt = (TextView)findViewById(R.id.tvShareReviewSubTxt);
		tvReviewGamesubTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,activity.scaleDensityPx(12));
		tvReviewGamesubTxt.setLayoutParams(reviewTextParams);

		// Review Button
		ImageView btnSubmit = (ImageView)findViewById(R.id.ivShareReviewBtn);

		ViewGroup.LayoutParams ivShareReviewBtnParams = btnSubmit.getLayoutParams();
		ivShareReviewBtnParams.width = activity.scaleWidthPx(81);
		ivShareReviewBtnParams.height = activity.scaleWidthPx(26);

		btnSubmit.setOnClickListener(this);

		//Share More Block
		LinearLayout llShareMoreContainer = (LinearLayout)findViewById(R.id.llShareMoreBtn);

		llShareMoreContainer.setPadding(0, activity.scaleHeightPx(10), 0, 0);

		int spacePixel =  activity.scaleWidthPx(30);
		
		//Social Media Image params
		LinearLayout.LayoutParams shareMoreImgLeftParams = new LinearLayout.LayoutParams(spacePixel, spacePixel);
		ImageView shareMoreLeftImgIv = (ImageView)findViewById(R.id.ivShareMore1);
		shareMoreLeftImgIv.setLayoutParams(shareMoreImgLeftParams);
		
		
		LinearLayout.LayoutParams shareImgMoreMarginParams = new LinearLayout.LayoutParams(spacePixel , spacePixel);
		shareImgMoreMarginParams.setMargins(activity.scaleWidthPx(20), 0, 0, 0);
		ImageView shareMoreImgIv = (ImageView)findViewById(R.id.ivShareMore2);
		shareMoreImgIv.setLayoutParams(shareImgMoreMarginParams);
		shareMoreImgIv = (ImageView)findViewById(R.id.ivShareMore3);
		shareMoreImgIv.setLayoutParams(shareImgMoreMarginParams);
		shareMoreImgIv = (ImageView)findViewById(R.id.ivShareMore4);
		shareMoreImgIv.setLayoutParams(shareImgMoreMarginParams);
		
		// Listeners are attached through fresh lookups because shareMoreImgIv was reassigned while
		// setting params.
		shareMoreLeftImgIv.setOnClickListener(this);
		shareMoreImgIv = (ImageView)findViewById(R.id.ivShareMore2);
		shareMoreImgIv.setOnClickListener(this);
		shareMoreImgIv = (ImageView)findViewById(R.id.ivShareMore3);
		shareMoreImgIv.setOnClickListener(this);
		shareMoreImgIv = (ImageView)findViewById(R.id.ivShareMore4);
		shareMoreImgIv.setOnClickListener(this);
	}

	/**
	 * Each call builds a new link from the current GameConstants.pendingTarget, so a change to it
	 * is picked up on the next share.
	 */
	private String shareUrl(){
		return new ShareLinkBuilder(false, false, GameConstants.pendingTarget).build();
	}

	/**
	 * Opens a fixed page in the browser; failures are ignored without logging.
	 */
	private void shareOnGooglePlus(){
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://plus.google.com/share?url="+"http://www.wordgame.example"));
			activity.startActivity(intent);
		}catch(Exception ex){
			//failed plus
		}
	}

	/**
	 * When not logged in, registers the refresh callback before starting login so the app share
	 * runs once login succeeds; a failed login does nothing.
	 */
	private void shareOnFacebook(){
		if(SessionManager.isLoggedIn()){
			SessionManager.getInstance(activity).getUser().shareApp();
		} else {
			// Logged in refresh when fb login success
			SessionManager.getInstance(activity).setRefreshCallback(new SessionManager.RefreshCallback() {
                @Override
                public void onRefresh() {
                    SessionManager.getInstance(activity).getUser().shareApp();
                }

                @Override
                public void onFailure() {

                }
            });
			SessionManager.getInstance(activity).getUser().login(true, false);
		}
	}

	private void shareOnTwitter(){
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The shared text comes from a string resource, and the link from shareUrl is appended
			// as the url parameter.
			intent.setData(Uri.parse("https://twitter.com/intent/tweet?text="+activity.getString(R.string.play_lex_on_android)+" &url="+shareUrl()));
			activity.startActivity(intent);
		}catch(Exception ex){
			//failed twitter
		}
	}

	/**
	 * Left-pads pendingTarget with zeros to 12 characters and splits it 4-4-rest; e.g. "12345"
	 * becomes "000000012345" and then "0000-0001-2345". A value longer than 12 gets no padding and
	 * its tail goes into the last group, so 14 characters give 4-4-6. A null pendingTarget throws
	 * inside the try, is logged, and an empty string is returned.
	 */
	private String formatCode(){
		String code = "";
		String leadZero = "0";
		try{
			int requiredString = 12 - GameConstants.pendingTarget.length();
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<requiredString; i++){
				sb.append(leadZero);
			}
			String appendString = sb.toString();
			appendString += GameConstants.pendingTarget;
			code = appendString.substring(0,4)+"-"+appendString.substring(4,8)+"-"+appendString.substring(8);
		}catch(Exception e){
			MainActivity.logException(e);
		}
		return code;
	}

	/**
	 * Opens the same link the share buttons use, in the browser; exceptions are swallowed.
	 */
	public void openReviewPage(){
		try{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(shareUrl()));
			activity.startActivity(browserIntent);
		}catch(Exception ex){

		}
	}

	@Override
	public void dismiss(){
		super.dismiss();
		if(listener != null){
			listener.onDismiss();
		}
	}

	/**
	 * Sends plain text through the system chooser, so any app accepting ACTION_SEND can receive
	 * it; the message combines formatCode and shareUrl.
	 */
	public void shareViaIntent(){
		try{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_message_text, formatCode(), shareUrl()));
			activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share_via)));
		}catch(Exception e){
			MainActivity.logException(e);
		}
	}

	/**
	 * Analytics are logged before each share call; the review and cancel buttons log nothing.
	 */
	@Override
	public void onClick(View v) {

		activity.prefs.playSound(GameConstants.tilesLeft);

		switch(v.getId()){
		case R.id.ivShareReviewBtn:
			openReviewPage();
			break;
		case R.id.ivFbShare:
			MainActivity.logAnalyticsEvent(TrackingSection.GAMELIST_SECTION.name(), TrackingAction.SHARE_FACEBOOK.getLabel(), null, -1);
			shareOnFacebook();
			break;
		case R.id.ivTwitter:
			MainActivity.logAnalyticsEvent(TrackingSection.GAMELIST_SECTION.name(), TrackingAction.SHARE_TWITTER.getLabel(), null, -1);
			shareOnTwitter();
			break;
		case R.id.ivCancelBtn:
			this.dismiss();
			break;
		case R.id.ivGoogleShare:
			MainActivity.logAnalyticsEvent(TrackingSection.GAMELIST_SECTION.name(), TrackingAction.SHARE_GOOGLE.getLabel(), null, -1);
			shareOnGooglePlus();
			break;
		// All four share-more icons fall through to the same chooser.
		case R.id.ivShareMore1:
		case R.id.ivShareMore2:
        case R.id.ivShareMore3:
        case R.id.ivShareMore4:
        	MainActivity.logAnalyticsEvent(TrackingSection.GAMELIST_SECTION.name(), TrackingAction.SHARE_MORE.getLabel(), null, -1);
        	shareViaIntent();
        	break;
		}
	}
}
