/*
 * Shows a dialog announcing a bingo with header and body text, plus buttons to share the result on
 * Facebook or Twitter or to close. The constructor fills the views; onClick plays a sound and
 * routes each button to postOnFacebook, shareOnTwitter or dismiss, logging an analytics event
 * after each share. Both share paths read the bingoWord and bingoDetail fields, which the
 * constructor sets from bingoTitle and subTitle.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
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

public class BingoShowDialog extends Dialog implements android.view.View.OnClickListener, android.content.DialogInterface{
	private MainActivity activity;
	private BingoDismissListener listener = null;
	private ShareLinkBuilder shareLink = null;
	/**
	 * Holds bingoTitle, the first argument of the shared text.
	 */
	String bingoWord = null;
	/**
	 * Holds the constructor's subTitle, not its bingoDetail parameter.
	 */
	String bingoDetail = null;

	public interface BingoDismissListener{
		void onDismiss();
	}
	public BingoShowDialog(MainActivity activity, String bingoDetail, String bingoTitle, String subTitle) {
		super(activity);
		this.bingoWord = bingoTitle;
		this.bingoDetail =subTitle;
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.bingo_show);
		getWindow().setBackgroundDrawableResource(R.drawable.black_rounded_corners);
		setCancelable(true);
		RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rlBingoDialogContainer);

		ViewGroup.LayoutParams rlContainerParam = rlContainer.getLayoutParams();
		rlContainerParam.width = activity.scaleWidthPx(256);
		rlContainer.setPadding(activity.scaleWidthPx(8), activity.scaleHeightPx(8), activity.scaleWidthPx(8), activity.scaleHeightPx(8));

		TextView tvBingoDialogHeaderTxt = (TextView)findViewById(R.id.tvBingoDialogHeaderTxt);
		tvBingoDialogHeaderTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,activity.scaleDensityPx(15));
		tvBingoDialogHeaderTxt.setTypeface(activity.appStorage.getFonts().titleTypeface);
		// Here bingoDetail is the constructor parameter, which shadows the field, so the header
		// shows that argument rather than subTitle.
		tvBingoDialogHeaderTxt.setText(bingoDetail);

		ImageView ivCancelBtn = (ImageView)findViewById(R.id.ivCancelBtn);

		ViewGroup.LayoutParams ivCancelBtnParam = ivCancelBtn.getLayoutParams();
		ivCancelBtnParam.width = activity.scaleWidthPx(25);
		ivCancelBtnParam.height = activity.scaleWidthPx(25);
		ivCancelBtn.setOnClickListener(this);
		
		RelativeLayout rlBingoBodyTag = (RelativeLayout)findViewById(R.id.rlBingoBodyTag); 

		rlBingoBodyTag.setPadding(0, activity.scaleHeightPx(5), 0, activity.scaleHeightPx(10));

		TextView tvBingoBodySubTxt = (TextView)findViewById(R.id.tvBingoBodySubTxt);
		tvBingoBodySubTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
		tvBingoBodySubTxt.setTypeface(activity.appStorage.getFonts().bodyTypeface);
		// The body string is formatted with subTitle first, then bingoTitle.
		tvBingoBodySubTxt.setText(activity.getString(R.string.share_bingo_dialog, subTitle,bingoTitle));

		LinearLayout.LayoutParams sharebuttonParams = new LinearLayout.LayoutParams(activity.scaleWidthPx(80),activity.scaleWidthPx(32));
		// A raw 10 px margin, not passed through the activity's scaling.
		sharebuttonParams.leftMargin = 10;

		ImageView ivFbShare = (ImageView)findViewById(R.id.ivFbShare);
		ivFbShare.getLayoutParams().width = activity.scaleWidthPx(80);
		ivFbShare.getLayoutParams().height = activity.scaleWidthPx(32);
		ivFbShare.setOnClickListener(this);

		ImageView ivTwitter = (ImageView)findViewById(R.id.ivTwitter);
		// Only the Twitter button takes these new params; the Facebook button keeps its own layout
		// params with just the size changed.
		ivTwitter.setLayoutParams(sharebuttonParams);
		ivTwitter.setOnClickListener(this);
	}

	/**
	 * When no session is logged in, the callback is registered before login starts so it is in
	 * place when login succeeds; the share then happens in onRefresh, and a failed login does
	 * nothing.
	 */
	private void postOnFacebook(){
		if(SessionManager.isLoggedIn()){
			SessionManager.getInstance(activity).getUser().shareMove(bingoWord, bingoDetail);
		} else {
			// Logged in refresh when fb login success
			SessionManager.getInstance(activity).setRefreshCallback(new SessionManager.RefreshCallback() {
                @Override
                public void onRefresh() {
                    SessionManager.getInstance(activity).getUser().shareMove(bingoWord, bingoDetail);
                    activity.setScreenDimension(2, "Yes");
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
			if (SessionManager.isLoggedIn()){
				// A logged-in session links by the session user's id; otherwise the stored user
				// name is used with the builder's first flag set.
				shareLink = new ShareLinkBuilder(false, false, SessionManager.getInstance(activity).getUser().getUserId());
			} else if(activity.prefs.hasUserCredentials()) {
				shareLink = new ShareLinkBuilder(true, false, activity.prefs.getUserName());
			}
			// If neither branch ran, shareLink keeps its previous value, null on first use, and
			// the resulting exception is caught below so no page opens.
			intent.setData(Uri.parse("https://twitter.com/intent/tweet?text="+activity.getString(R.string.share_bingo, bingoWord,bingoDetail)+" "+ activity.getString(R.string.phone_challenge)+" &url="+shareLink.build()));
			activity.startActivity(intent);
		}catch(Exception ex){
			//failed twitter
			MainActivity.logException(ex);
		}
	}

	public void setListener(BingoDismissListener listener){
		this.listener = listener;
	}

	@Override
	public void dismiss(){
		super.dismiss();
		if(listener != null){
			listener.onDismiss();
		}
	}

	/**
	 * Share events are logged after the share call returns, whether or not the share went through.
	 */
	@Override
	public void onClick(View v) {

		activity.prefs.playSound(GameConstants.tilesLeft);

		switch (v.getId()){
		case R.id.ivFbShare:
			postOnFacebook();
			MainActivity.logAnalyticsEvent(TrackingSection.GAMEBOARD_SECTION.name(), TrackingAction.SHARE_FACEBOOK.getLabel(), null, -1);
			break;
		case R.id.ivCancelBtn:
			this.dismiss();
			break;
		case R.id.ivTwitter:
			shareOnTwitter();
			MainActivity.logAnalyticsEvent(TrackingSection.GAMEBOARD_SECTION.name(), TrackingAction.SHARE_TWITTER.getLabel(), null, -1);
			break;
		}
	}

}
