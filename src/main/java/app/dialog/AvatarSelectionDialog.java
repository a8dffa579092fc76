/*
 * Shows a scrollable grid of avatar tiles, lets the user highlight one, and on confirmation posts
 * the choice to the game server before storing it in preferences. The constructor sizes the layout
 * and calls populateAvatarGrid, which builds the tiles on the UI thread with the dialog as their
 * click handler. onClick passes every click to selectAvatarTile first, which records the tapped
 * index in selectedAvatarIndex and moves the highlight; untagged views then reach the confirm and
 * cancel cases. saveAvatar sends that index from a worker thread and reports success to the
 * optional listener.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import org.json.JSONObject;

import app.common.GameConstants;
import app.network.HttpClient;

public class AvatarSelectionDialog extends Dialog implements android.view.View.OnClickListener{

	/**
	 * Stays 0 until a tile is tapped in this dialog; the confirm button does nothing while it is
	 * 0.
	 */
	private int selectedAvatarIndex = 0;
	private View selectedView = null;
	private MainActivity activity;
	private LinearLayout avatarContainer = null;
	private AvatarSelectionListener listener = null;
	private int avatarSize;
	public interface AvatarSelectionListener{
		void onSuccess();

		void onDismiss();
	}
	public AvatarSelectionDialog(MainActivity activity) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.avatarselection);
		getWindow().setBackgroundDrawableResource(R.drawable.black_rounded_corners);
		setCancelable(true);
		// Seven tiles per row share the thumbnail width minus four scaled gaps; e.g. width 700 and
		// gap 8 give (700 - 32) / 7 = 95 px after integer division.
		avatarSize = (GameConstants.thumbnailWidth - activity.scaleWidthPx(8) * 4) / 7;
		RelativeLayout rlContainer = (RelativeLayout)findViewById(R.id.rlAvatarContainer);

		ViewGroup.LayoutParams rlContainerParam = rlContainer.getLayoutParams();
		// Seven tiles plus the left and right padding set below: 16 + 7 * 95 = 681 px in that
		// example.
		rlContainerParam.width = (activity.scaleWidthPx(8) * 2) + avatarSize*7;
		rlContainer.setPadding(activity.scaleWidthPx(8), activity.scaleHeightPx(8), activity.scaleWidthPx(8),activity.scaleHeightPx(8));

		TextView tvAvatarHeaderTxt = (TextView)findViewById(R.id.tvAvatarHeaderTxt);
		tvAvatarHeaderTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,activity.scaleDensityPx(15));
		tvAvatarHeaderTxt.setTypeface(activity.appStorage.getFonts().titleTypeface);
		ImageView ivCancelBtn = (ImageView)findViewById(R.id.ivCancelBtn);

		ViewGroup.LayoutParams ivBtnParams = ivCancelBtn.getLayoutParams();
		ivBtnParams.width = activity.scaleWidthPx(25);
		ivBtnParams.height = activity.scaleWidthPx(25);
		ivCancelBtn.setOnClickListener(this);

		TextView tvAvatarBodySubTxt = (TextView)findViewById(R.id.tvAvatarBodySubTxt);
		tvAvatarBodySubTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
		tvAvatarBodySubTxt.setTypeface(activity.appStorage.getFonts().bodyTypeface);

		RelativeLayout rlAvatarSelectionBody = (RelativeLayout)findViewById(R.id.rlAvatarSelectionBody);
		rlAvatarSelectionBody.setPadding(0, activity.scaleHeightPx(12), 0, activity.scaleHeightPx(15));
		rlAvatarSelectionBody.getLayoutParams().height = activity.scaleHeightPx(250);

		ScrollView scroll = (ScrollView) findViewById(R.id.svAvatar);
		scroll.setVerticalFadingEdgeEnabled(false);

		avatarContainer = (LinearLayout)findViewById(R.id.llAvatarSelectionBody);
		avatarContainer.setPadding(0, 3, 0, 3);

		ImageView ibBtn  = (ImageView)findViewById(R.id.ibAvatarSelectedBtn);
		ViewGroup.LayoutParams ibBtnParams = ibBtn.getLayoutParams();
		ibBtnParams.width = activity.scaleWidthPx(110);
		ibBtnParams.height = activity.scaleWidthPx(14);
		ibBtn.setOnClickListener(this);

		populateAvatarGrid();
	}

	private void saveAvatar(){
		new Thread(new Runnable() {
			
			// Runs on a worker thread, so listener.onSuccess is also called off the UI thread.
			public void run() {
				activity.showLoadingDialog();
				try{
					if(activity.prefs.hasUserCredentials()){
						JSONObject data = new JSONObject();
						data.put("authuser", activity.prefs.getUserName());
						data.put("authsecret", activity.prefs.getUserPwd());
						
						data.put("avtar", Integer.toString(selectedAvatarIndex));
						
						JSONObject responseJson = HttpClient.postJson(false, "https://emailgame.wordgame.example/new/emailgame/avtar?ver=IPH_4_0", data);
						// A null response counts as a network failure; a check value other than
						// SUCCESS, ignoring case, is dropped silently.
						if ( responseJson != null) {
							String existing = responseJson.optString("check");
							if (existing.equalsIgnoreCase("SUCCESS")) {
								// The preference changes only after the server accepts the index.
								activity.prefs.setAvatar(Integer.toString(selectedAvatarIndex));
								activity.prefs.saveAvatar();
								if(listener != null){
									listener.onSuccess();
								}
							}
						}else{
							activity.prefs.playSound(GameConstants.moveTimeout);
	        				activity.showErrorDialog(R.string.d_oops, activity.getResources().getString(R.string.network_err_msg));
						}
					}
				}catch (Exception ex) {
					MainActivity.logException(ex);
				}
				// Reached after success, failure or a caught exception, so the loading indicator
				// is cleared on each of those paths.
				activity.hideLoadingDialogOnUi();
			}
		}).start();

	}
	
	/************
	 * On click on the avatar
	 * @param v the view which is being clicked
	 */
	private boolean selectAvatarTile(View v){
		// Only tags of the form th_<number> count as tiles; e.g. th_42 sets selectedAvatarIndex to
		// 42. Untagged views such as the cancel and confirm buttons return false.
		String key = (String)v.getTag();
		boolean isAvatarSelected = false;
		if ( key != null && key.length() > 0 ) {
			String[] keyValue = key.split("_");
			if ( keyValue.length == 2 && keyValue[0].equalsIgnoreCase("th")) {
				selectedAvatarIndex = Integer.parseInt(keyValue[1]);

				if(selectedView != null){
					selectedView.setBackgroundColor(Color.TRANSPARENT);
				}
				selectedView = v;
				v.setBackgroundColor(Color.rgb(100, 149, 237));
				isAvatarSelected = true;
			}
		}
		return isAvatarSelected;
	}

	public void setListener(AvatarSelectionListener listener){
		this.listener = listener;
	}

	/**
	 * The confirm path calls this before the save thread finishes, so onDismiss can arrive before
	 * onSuccess.
	 */
	@Override
	public void dismiss(){
		super.dismiss();
		if(listener != null){
			listener.onDismiss();
		}
	}
	public void populateAvatarGrid(){
		
			// The Thread object only serves as a Runnable and is never started; its body runs on
			// the UI thread.
			activity.runOnUiThread(new Thread() {
				public void run() {
					LinearLayout.LayoutParams tileParams  = new LinearLayout.LayoutParams(avatarSize, avatarSize);
					LinearLayout.LayoutParams tRowParams  = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Ids run from 1 to 107: the outer loop makes 16 rows of up to 7, so rows 1 to
					// 15 are full and row 16 holds ids 106 and 107.
					int id = 1;
					int r_id = 0;
					do {
						LinearLayout hl = new LinearLayout(activity);
						hl.setLayoutParams(tRowParams);
						int col = 0;
						 do{
							 if ( id < 108 ) {
								 ImageView tile = new ImageView(activity);
								 tile.setImageResource(GameConstants.tileDrawables[id]);

								 // The stored avatar must be an integer string; with none stored,
								 // tile 16 is highlighted.
								 String action = activity.prefs.getAvatar();
								 if(action.equalsIgnoreCase("")){
									 action = "16";
								 }
								 int level = (Integer.parseInt(action));
								 if (level == id) {
									 tile.setBackgroundColor(Color.rgb(100, 149, 237));
									 selectedView = tile;
								 }

								 tile.setAdjustViewBounds(true);
								 tile.setClickable(true);
								 tile.setTag("th_" + id);
								 tile.setOnClickListener(AvatarSelectionDialog.this);
								 // One params object is shared, keeping every tile avatarSize
								 // square.
								 tile.setLayoutParams(tileParams);
								 hl.addView(tile);
								 id++;
								 col++;
							 }else{
								 break;
							 }
						 }while(col < 7);
						 // Rows are appended without clearing, so each call adds another full set.
						 avatarContainer.addView(hl);
						 r_id++;
					}while(r_id < 16);
					
				}
			});
	}
	
	@Override
	public void onClick(View v) {
		activity.prefs.playSound(GameConstants.tilesLeft);
        if(!selectAvatarTile(v)){
            int viewId = v.getId();
			switch (viewId){
                case R.id.ibAvatarSelectedBtn:
                    if(selectedAvatarIndex != 0) {
                        saveAvatar();
                        dismiss();
                    }
                    break;
                case R.id.ivCancelBtn:
                    dismiss();
                    break;
            }
		}
	}
}
