/*
 * Lets the local player read and save a note on the current game through the game server. The
 * constructor picks the credentials and finds the player's 1-based position; if that position
 * isn't found, playerId stays null and both requests are refused with a network error. loadNotes
 * fetches the note on a worker thread, then on the UI thread puts it in the field and shows the
 * dialog, so it is the way the dialog is opened. Saving, by the Save button or the Done or Next
 * key, sends the encoded text and closes the dialog only on a "success" reply. Each request is
 * tried up to three times while no reply comes, with the loading dialog shown around it.
 */
package app.dialog;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import org.json.JSONObject;

import app.common.MessageEncoder;
import app.game2.NetworkChecker;
import app.network.HttpClient;

public class NotesDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {
	EditText notesInput = null;
	MainActivity activity;
	private NetworkChecker networkChecker = null;

	/**
	 * Null until the local player is found in the current game.
	 */
	String playerId = null;
	/**
	 * The last loaded note; it is set on the worker thread and read on the UI thread.
	 */
	String notes = "";
	String userGuid = "";
	String userUuid = "";

	public NotesDialog(MainActivity activity) {
		super(activity);
		this.activity = activity;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notes_dialog);
		// The window is 300 by 300 scaled px.
		this.getWindow().setLayout(activity.scaleWidthPx(300), activity.scaleHeightPx(300));
		setupViews();
		networkChecker = new NetworkChecker();
		if(activity.appStorage.getDataStore() != null
				&& activity.appStorage.getDataStore().currentGame != null
				&& activity.appStorage.getDataStore().currentGame.players != null) {
			// The FB credentials are used while the current game isn't active, and the regular
			// ones once it is.
			if(!activity.appStorage.getDataStore().currentGame.isActive()) {
				userGuid = activity.prefs.getFbGuid();
				userUuid = activity.prefs.getFbUuid();
			}
			else {
				userGuid = activity.prefs.getGuid();
				userUuid = activity.prefs.getUuid();
			}
			// the player id sent to the server is the 1-based position of the local player
			for(int i = 0; i < activity.appStorage.getDataStore().currentGame.players.size(); i++) {
				if(activity.appStorage.getDataStore().currentGame.players.get(i).getId()
						.equalsIgnoreCase(activity.appStorage.getDataStore().currentGame.getUserId())) {
					// If the local user is at index 1 of players, the id sent is "2".
					playerId = Integer.toString(i+1);
					break;
				}
			}
		}
	}

	private void saveNotes(final String saveTxt) {
		// Blank or all-whitespace text puts an error on the field and sends nothing; the callers
		// already pass the text trimmed.
		if(notesInput.getText().toString().trim().length() > 0) {
			// Being offline or having no player id shows the network error instead of sending.
			if(networkChecker.isOnline(activity) && playerId != null) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							activity.showLoadingDialog();
							byte index = 0;
							JSONObject obj = new JSONObject();
							JSONObject outJson = null;

							obj.put("action", "setgamenotes");
							obj.put("guid", userGuid);
							obj.put("uuid", userUuid);
							obj.put("channel", "lxls");
							obj.put("gid", activity.appStorage.getDownloader().gameId);
							obj.put("pid", playerId);
							obj.put("note", MessageEncoder.encode(saveTxt));

							// Stops at the first reply that isn't null, after three attempts at
							// most: null, null, then a reply takes 3 tries.
							do {
								outJson = HttpClient.request("https://api.game.example/api/game?", obj);
								index++;
							} while (index < 3 && outJson == null);
							// Without a reply, or with a check other than success, the dialog
							// stays open with its text; the loading dialog is hidden in both
							// cases.
							if(outJson != null) {
								if(outJson.optString("check").equalsIgnoreCase("success")) {
									NotesDialog.this.dismiss();
								}
							}
							activity.hideLoadingDialogOnUi();
						}
						catch(Exception ex) {
							activity.hideLoadingDialogOnUi();
							MainActivity.logException(ex);
						}
					}
				});
				t.start();
			}
			else {
				activity.showErrorDialog(R.string.d_oops, activity.getResources().getString(R.string.network_err_msg));
			}
		}
		else
			notesInput.setError("Notes cannot be empty.");
	}

	private void setupViews() {
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlnewheading);
		layout.getLayoutParams().height = activity.scaleHeightPx(35);
		
		TextView iv = (TextView) findViewById(R.id.ivMirenor);
		iv.setTypeface(activity.appStorage.getFonts().primaryTypeface);
		iv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
		
		TextView save = (TextView) findViewById(R.id.tvSave);
		TextView close = (TextView) findViewById(R.id.tvClose);
		notesInput = (EditText)findViewById(R.id.etNotes);
		LinearLayout title1 = (LinearLayout) findViewById(R.id.llClose);
		LinearLayout post = (LinearLayout) findViewById(R.id.llSave);
		title1.setOnClickListener(this);
		post.setOnClickListener(this);
		notesInput.setOnEditorActionListener(this);

		close.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
		close.setTypeface(activity.appStorage.getFonts().primaryTypeface);
		save.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
		save.setTypeface(activity.appStorage.getFonts().primaryTypeface);
		notesInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
		

		title1.getLayoutParams().width = activity.scaleWidthPx(50);
		title1.getLayoutParams().height = activity.scaleWidthPx(30);
		post.getLayoutParams().width = activity.scaleWidthPx(50);
		post.getLayoutParams().height = activity.scaleWidthPx(30);

	}
	
	public void loadNotes() {
		// The dialog is shown only after a successful fetch. If the data has no "note", the
		// previous value stays, "" the first time.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Unlike saving, this also needs guid and uuid to be non-null.
					if(networkChecker.isOnline(activity) && playerId != null
							&& userGuid != null && userUuid != null) {
						activity.showLoadingDialog();
						JSONObject obj = new JSONObject();
						JSONObject outJson = null;
						byte index = 0;
						
						obj.put("action", "getgamenotes");
						obj.put("guid", userGuid);
						obj.put("uuid", userUuid);
						obj.put("channel", "lxls");
						obj.put("gid", activity.appStorage.getDownloader().gameId);
						obj.put("pid", playerId);
						
						do {
							outJson = HttpClient.request("https://api.game.example/api/game?", obj);
							index++;
						} while (index < 3 && outJson == null);
						if(outJson != null && outJson.optString("check").equalsIgnoreCase("success")) {
								JSONObject jObj = outJson.optJSONObject("data");
								if(jObj != null && jObj.has("note")) {
									notes = jObj.optString("note", "");
								}
								// Views are touched only on the UI thread, and show is skipped
								// once the activity is finishing.
								activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()  
									{
										notesInput.setText(notes);
										if(!activity.isFinishing())
											NotesDialog.this.show();
									}
								});
								
						}
						else {
							activity.showErrorDialog(R.string.d_oops, activity.getResources().getString(R.string.network_err_msg));
						}
						// Hidden after either outcome, which covers the error dialog path as well.
						activity.hideLoadingDialogOnUi();
					}
					else {
						activity.showErrorDialog(R.string.d_oops, activity.getResources().getString(R.string.network_err_msg));
					}
				}
				catch(Exception ex) {
					activity.hideLoadingDialogOnUi();
					MainActivity.logException(ex);
				}
			}
		});
		t.start();
	}

	@Override
	public void onClick(View v) {
		// The close and save containers, not their text views, carry the click listener.
		int id = v.getId();
		if (id == R.id.llClose)
		{	
			dismiss();
		}
		else if (id == R.id.llSave)
		{	
				// Sends the trimmed text, the same as the editor-action path.
				saveNotes(notesInput.getText().toString().trim());		
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done and Next both save and are consumed. Other actions, such as the Enter key of the
		// multi-line field, pass on, so Enter still starts a new line.
		if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
			saveNotes(notesInput.getText().toString().trim());
			return true;
		}
		return false;
	}
}
