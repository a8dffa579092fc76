/*
 * Lets the user check whether a word is valid and read its meanings. Pressing Enter or calling
 * search clears the result area and the meanings, then lookupWord posts the word from a background
 * thread. The network callback collects descriptions into meanings and calls showResult, which
 * moves to the UI thread to set the valid or not-valid icon and add one line per meaning. Any edit
 * to the field hides the previous verdict, and open resets the field before showing the dialog.
 */
package app.playlive.board;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConstants;
import app.network.HttpClient;
import app.network.ServerApi;
import app.game2.ListTagHandler;

/**
 * 
 * This class performs following functions
 * 1. Lets user search words from dictionary.
 * 2. Tells the user if the word is valid or not
 * 3. Show the description of the words it is valid.
 *
 */
public class DictionaryDialog extends Dialog implements View.OnKeyListener {
	private RelativeLayout titleBar = null;
	private RelativeLayout userNameLayout = null;
	private ImageView logoIcon = null;	
	private LinearLayout meaningHolder=null;
	private LinearLayout descriptionHolder = null;

	private TextView titleView = null;
	private EditText fieldEdit = null;
	LinearLayout adTab = null;
	/** Reference to parent activity **/
	MainActivity activity = null;
	private String word = null;
	/**
	 * Written by showResult on the UI thread.
	 */
	boolean valid = false; // true if the word is valid else false
	/**
	 * Cleared by search before each lookup, filled by the network callback, then read by
	 * showResult, so a lookup's meanings are complete before they are shown.
	 */
	private Vector<String> meanings=new Vector<String>();
	/**
	 * Blocks a second search until a non-qualifying key event arrives (see onKey).
	 */
	private boolean keyReady=true;
	int counter = 0;

	public DictionaryDialog(MainActivity activity, boolean isAdTabReq) {
		super(activity);
		this.activity = activity;
		setCancelable(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.dictionary_live_dialog);
		// The width is always 300 scaled units; the height is 320 when isAdTabReq is true and 420
		// otherwise.
		getWindow().setLayout(this.activity.scaleWidthPx(300), this.activity.scaleWidthPx(isAdTabReq?320:420));
		titleBar=(RelativeLayout)findViewById(R.id.rlnewheading);
		logoIcon=(ImageView)findViewById(R.id.ivLogo_icon);
		userNameLayout=(RelativeLayout)findViewById(R.id.llUserName);
		fieldEdit = (EditText) findViewById(R.id.edField);
		fieldEdit.setOnKeyListener(this);
		fieldEdit.addTextChangedListener(new SearchTextWatcher());
		titleView = (TextView) findViewById(R.id.tvTitle);
		meaningHolder=(LinearLayout)findViewById(R.id.llMeaningHolder);
		descriptionHolder=(LinearLayout)findViewById(R.id.llDescription);

		adTab = (LinearLayout) findViewById(R.id.llGameBoardAdTab);
		
		applyStyles();
	}

	/**
	 * Sends user entered word to server for validation
	 * @param word
	 */
	private void lookupWord(final String word) {
		// The request is built and sent off the UI thread; the wait dialog opened here is
		// dismissed either in the callback or in the outer catch.
		new Thread(new Runnable() {			
			public void run() {
				activity.showWaitDialog(null, null);
				try{
					 // Held per lookup so that the fallback below can resend the same request
					 // body.
					 final JSONObject request = new JSONObject();
					 request.put("mobile", "y");
					 request.put("meaning","y");
					 request.put("dic", activity.appStorage.getReporter().dictionary);
					 request.put("word", word);

					 ServerApi.getInstance(activity).request (ServerApi.ApiAction.WORD_DEFINITION.getPath(), request, new ServerApi.ApiCallback() {
						 public void onResult(boolean success, JSONObject data) {
							 try{
								 if(!success){
									// When the API call fails, the same request is posted directly
									// up to three times, stopping at the first non-null reply.
									byte attempt = 0;
								    do {
										 data = HttpClient.post(false, "https://dictionary.example/engine/dictionary_search.php", request);
										 attempt++;
									} while (attempt < 3 && data == null);
								 }

								 if(data != null){
									 String err=data.optString("err") ;
									 // An err of "0" counts as a valid word, and its non-empty
									 // descriptions are read from the "meaning" object under the
									 // searched word. An err of "1" is a plain invalid result,
									 // while any other value also shows the network error dialog.
									 if(err.equalsIgnoreCase("0")){
										 if(data.optJSONObject("meaning")!=null) {
											 JSONArray meaningArray =data.optJSONObject("meaning").optJSONArray(word);
											 
											 if(meaningArray!=null && meaningArray.length()>=1){
												 for(int i=0; i<meaningArray.length(); i++){
													 String description = meaningArray.optJSONObject(i).optString("description");
													 if(description.length()>0){
														meanings.add(description);
													 }
												 }	 
											 }
											 
										 }	
									 }else if(!err.equalsIgnoreCase("1")){
										 activity.prefs.playSound(GameConstants.moveTimeout);
										 activity.showErrorDialog(R.string.d_oops,activity.getResources().getString(R.string.network_err_msg));
									 }
									 // A non-numeric err makes parseInt throw; the catch below
									 // logs it and no verdict is shown.
									 showResult(Integer.parseInt(err) == 0 ? true : false);
								 }else{
									 activity.prefs.playSound(GameConstants.moveTimeout);
									 activity.showErrorDialog(R.string.d_oops,activity.getResources().getString(R.string.network_err_msg));
								 }
								 
							 }catch(Exception e){
								 MainActivity.logException(e);
							 }
							 // Runs after every callback outcome, including a caught exception.
							 activity.dismissWaitDialog();
						 }
					 });
				 } catch(Exception e){
						activity.dismissWaitDialog();				
						MainActivity.logException(e);
				 }					
			}
		}).start();
	}

	/**
	 * Apply all the styles to the corresponding component
	 * in dictionary dialog
	 */
	private void applyStyles() {
		titleView.setTextSize (TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
		titleView.setTypeface(activity.appStorage.getFonts().primary);
		titleBar.getLayoutParams().height=activity.scaleHeightPx(35);
		userNameLayout.setPadding(activity.scaleWidthPx(10),activity.scaleWidthPx(10),activity.scaleWidthPx(10),activity.scaleWidthPx(10));
		
		// Edit-text style.
		fieldEdit.setPadding(activity.scaleWidthPx(10), 0, 0, 0);
		fieldEdit.setTextSize (TypedValue.COMPLEX_UNIT_PX, activity.scaleHeightPx(14));
		fieldEdit.setTypeface(activity.appStorage.getFonts().primary);
		fieldEdit.setHint(activity.getString(R.string.type_word_here));
		fieldEdit.setTypeface(activity.appStorage.getFonts().secondary);
		
		//logo icon
		logoIcon.getLayoutParams().width=activity.scaleWidthPx(80);
		logoIcon.getLayoutParams().height=activity.scaleWidthPx(26);
		
		meaningHolder.setPadding(activity.scaleWidthPx(16),activity.scaleWidthPx(16),activity.scaleWidthPx(16),activity.scaleWidthPx(16));		
	}

	/**
	 * Shows if the word entered by the user is valid or not
	 * @param isValid
	 */
	private void showResult(final boolean isValid) {
		// Called from the network callback, so all view changes are posted to the UI thread.
		activity.runOnUiThread(new Thread() {			
			public void run() {
				valid = isValid;
				
				meaningHolder.setVisibility(View.VISIBLE);
				logoIcon.setVisibility(View.VISIBLE);
			
				if (isValid) {
					logoIcon.setBackgroundResource(R.drawable.is_valid);					
				} else {
					logoIcon.setBackgroundResource(R.drawable.not_valid);
				}
					
					for(int i=0; i<meanings.size(); i++){
						TextView meaningTxt=new TextView(activity);
						meaningTxt.setTextSize (TypedValue.COMPLEX_UNIT_PX, activity.scaleHeightPx(12));
						meaningTxt.setTypeface(activity.appStorage.getFonts().secondary);
						meaningTxt.setTextColor(Color.parseColor("#6d6d72"));
						// Each meaning is wrapped in ul/li HTML, and ListTagHandler is given the
						// tags while it is parsed.
						meaningTxt.setText(Html.fromHtml("<ul><li>"+meanings.get(i)+"</li></ul>",null, new ListTagHandler()));
						descriptionHolder.addView(meaningTxt);
					}
				
			}
		});
	}

	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		// Touches go to the activity's gesture detector first; if it consumes one, the dialog
		// never sees it.
		if (activity.gestureDetector != null) {
			if(activity.gestureDetector.onTouchEvent(ev)) return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Perform word look up on server. It also clears the result area in dictionary dialog.
	 */
	public void search() {
		try {			
			meaningHolder.setVisibility(View.GONE);
			descriptionHolder.removeAllViews();
			meanings.removeAllElements();
			// After trim, whitespace-only input has length 0, so no lookup is sent.
			word = fieldEdit.getText().toString().trim();
			if (word != null) {				
				int len = word.length();
				if (len > 0) { 
					lookupWord(word);
				}
			}	
		} catch (Exception e) {

		}
	}

	/**
	 * Open dictionary dialog on user's request.
	 */
	public void open() {
		try {
			// Clearing the text also fires SearchTextWatcher.onTextChanged, which hides the icon
			// and descriptions.
			fieldEdit.setText("");
			fieldEdit.requestFocus();
			logoIcon.setVisibility(View.GONE);
			descriptionHolder.removeAllViews();
			
			// The dialog and keyboard are shown only while the activity is not finishing.
			if (!activity.isFinishing()) {
				show();
				activity.showSoftKeyboard();
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}

	/**
	 * A search runs on the first down event of Enter, not its repeats. The up event, or any other
	 * key, re-arms keyReady.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {		
		if(keyReady && keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
			activity.prefs.playSound(GameConstants.tilesLeft);
			search();
			keyReady = false;
		}else{
			keyReady = true;
		}
		// Returning false lets the EditText still handle the key itself.
		return false;
	}
	
	private class SearchTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// Only the icon and meanings are cleared; meaningHolder keeps its current visibility
			// until the next search.
			logoIcon.setVisibility(View.GONE);
			descriptionHolder.removeAllViews();				
		}
	}
}
