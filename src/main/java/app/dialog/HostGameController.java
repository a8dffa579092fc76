/*
 * Builds the host-game form from a layout, fills it from saved preferences, and turns the user's
 * choices into a hosted game. It supports a live mode, with a time-limit seek bar and a player
 * count, and a regular mode, with a slow, medium or fast choice and a free-text note. Radio, seek
 * bar and range listeners write into shared fields (dictionary, speed, playerCount,
 * rangeStartIndex, rangeEndIndex, note). submitHost reads those fields and either joins a matching
 * hosted game or calls createHostGame. createHostGame and sendHostSettings run network work on
 * background threads and return to the UI thread through runOnUiThread, and preferences are
 * written only after the server reports success.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirenor.Mirenor.JoinHostGameActivity;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.playlive.PlayLiveConnection;

import app.common.GameConstants;
import app.common.MessageEncoder;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.game2.GameHostManager;
import app.game2.GameStats;
import app.game2.NetworkChecker;

import me.bendik.simplerangeview.SimpleRangeView;

import app.network.HttpClient;

import org.json.JSONObject;

/**
 * Controller for one host-game screen; it listens for the save button, the note field's keyboard
 * actions and all three radio groups, and it keeps the form's state in its fields rather than
 * reading the widgets again when the user submits.
 */
public class HostGameController implements View.OnClickListener, TextView.OnEditorActionListener, RadioGroup.OnCheckedChangeListener {

	private MainActivity activity = null;
	private ScrollView scrollView = null;
	private LinearLayout speedLayout = null, playersLayout = null, speedSelectLayout = null, stopLayout = null, dictLayout = null, mainLayout = null, bodyLayout = null;
	private LinearLayout ratingLayout = null, noteLayout = null, saveLayout = null;
	private TextView stopText = null, waitingText = null, minPerPlayerText = null, dicTitle = null, speedTitle = null, selectPlayersTitle = null, ratingTitle = null, selectedRatingText = null, noteTitle = null, saveText = null;
	/**
	 * Dictionary code, one of "twl", "sow", "fr" or "it"; the default here is replaced in
	 * loadSavedSettings whenever a saved code is present.
	 */
	private String dictionary = "twl";
	/**
	 * In live mode speed holds an index into GameConstants.timeLimitMinutes as a string, and in
	 * regular mode it holds "s", "m" or "f"; submitHost refuses to continue while it is null.
	 */
	private String speed = null, pendingValue = null, note = "";
	/**
	 * Kept as a string, "2", "3" or "4", and parsed with Integer.parseInt wherever the count is
	 * compared.
	 */
	private String playerCount = "2";
	private boolean isEcl, isLive;
	private View topSpacer = null, spacerOne = null, spacerTwo = null, spacerThree = null, spacerFour = null;
	private EditText noteInput = null;
	private SimpleRangeView ratingRangeView = null;
	/**
	 * rangeStartIndex and rangeEndIndex are slider positions used as indexes into
	 * GameConstants.delayMillisOptions, and ratingMin and ratingMax hold the values at those
	 * indexes as computed in updateRatingLabel.
	 */
	private int ratingMin = 0, ratingMax = 0, rangeStartIndex = 0, rangeEndIndex = 0;
	private int[] timeLimitMinutes = {1, 3, 5, 7, 10, 15, 20, 30, 60};
	private RadioButton usDictButton = null, ukDictButton = null, frDictButton = null, itDictButton = null, slowButton = null, mediumButton = null, fastButton = null, twoPlayersButton = null, threePlayersButton = null, fourPlayersButton = null;
	private RadioGroup dictGroup = null, speedGroup = null, playersGroup = null;
	private SeekBar speedSeekBar = null;

	private View rootView = null;

	/**
	 * Builds the whole view right away, so the activity's prefs and appStorage must already be
	 * usable when the controller is constructed.
	 */
	public HostGameController(MainActivity activity, boolean isEcl, boolean isLivePlay) {

		this.activity = activity;
		this.isEcl = isEcl;
		this.isLive = isLivePlay;
		rootView = createView();
	}

	/**
	 * Scrolls to the bottom and focuses the note field whenever the soft keyboard appears to be
	 * open, so the note input is not covered.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			try {
				View contentView = activity.getWindow().findViewById(android.R.id.content);
				int contentViewTop = contentView.getTop();
				// The keyboard is treated as showing when the window is taller than the main
				// layout by more than the content view's top offset; for example, 1920 - 1000 =
				// 920 > 75, so it is showing.
				boolean isKeyboardShowing = mainLayout.getRootView().getHeight() - mainLayout.getHeight() > contentViewTop;
				if (isKeyboardShowing) {
					if (scrollView != null && noteInput != null) {

						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						noteInput.requestFocus();
					}
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Posts to the UI thread so that background callers can use it; it writes the indexes back to
	 * the range view, which keeps the slider in step after values are loaded or clamped.
	 */
	private void updateRatingLabel() {

		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {

				ratingRangeView.setStart(rangeStartIndex);
				ratingRangeView.setEnd(rangeEndIndex);

				// Entries A at the start index and B at the end index produce the label "(A - B)",
				// and the same values go to hostGame as the rating bounds.
				ratingMin = GameConstants.delayMillisOptions[rangeStartIndex];
				ratingMax = GameConstants.delayMillisOptions[rangeEndIndex];

				String range = "(" + ratingMin + " - " + ratingMax + ")";
				selectedRatingText.setText(range);
			}
		});
	}

	/**
	 * Validates the form and chooses a hosting path: regular games go straight to createHostGame,
	 * live games with 3 or 4 players do the same with a time limit in seconds, and live two-player
	 * games go through hostWithDefaults, which can join an existing game instead.
	 */
	private void submitHost() {

		// speed stays null until a saved value is loaded or the user picks one, so this check
		// catches a first-time user who has not chosen a speed.
		if (dictionary == null || speed == null) {

			activity.showErrorDialog(R.string.d_message, activity.getString(R.string.host_select_all_option));
			return;
		}

		// The pattern allows only letters, digits, periods, question marks and spaces, and an
		// empty note also passes because of the *; any other character sets an error on the field
		// and stops the submission.
		note = noteInput.getText().toString().trim();
		if (note.matches("[a-zA-Z0-9.? ]*")) {

			activity.hideKeyboard(noteInput);

			if (!isLive)
				createHostGame(dictionary, speed);
			else {
				if (Integer.parseInt(playerCount) > 2) {
					// Converts the minutes entry at the speed index into seconds as a string, so
					// an entry of 10 becomes "600".
					String timeLimit = (GameConstants.timeLimitMinutes[Integer.parseInt(speed)] * 60) + "";
					createHostGame(dictionary, timeLimit);
				} else {
					hostWithDefaults();
				}
			}

		} else {

			noteInput.setError(activity.getString(R.string.host_special_character));
		}
	}

	/**
	 * Loads stats on a background thread and shows the user's own rating in the rating title; it
	 * stays 0 when no stats entry is found, and the score string is truncated to an int.
	 */
	private void loadOpponentRating() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					activity.loadAllStats();
					// The session-map key depends on whether the user has stored credentials.
					GameStats gs = activity.prefs.hasUserCredentials() ? activity.appStorage.getSessionMap().get("eg") : activity.appStorage.getSessionMap().get("fb");

					if (gs != null)
						myRating = (int) Double.parseDouble(gs.score);

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ratingTitle.setText("Opp. Rating Range (My Rating: " + myRating + ")");
						}
					});
				} catch (Exception e) {
					MainActivity.logException(e);
				}
			}
		}).start();
	}

	/**
	 * Restores the last submitted settings into both the fields and the widgets; it must run after
	 * every view lookup in createView, because the select methods check buttons and move the seek
	 * bar.
	 */
	private void loadSavedSettings() {

		dictionary = activity.prefs.getHostDictionary();
		if (dictionary != null && dictionary.length() > 0)
			selectDictionary(dictionary);

		if (isLive) {
			speed = activity.prefs.getHostSpeedLive();
			// Checks the button for the saved player count, "2" until one is saved.
			selectPlayerCount(activity.prefs.getHostPlayersCountLive());

		} else {
			speed = activity.prefs.getMyHostSpeed();
		}

		// Saved speed is applied only when it is non-empty; live and regular speeds use separate
		// preference keys, so a saved letter never reaches the integer parse in selectSpeed.
		if (speed.length() > 0)
			selectSpeed(speed);

		rangeStartIndex = activity.prefs.getMyHostRatingFrom();
		rangeEndIndex = activity.prefs.getMyHostRatingTo();

		// Indexes above 44 are reset, the start to 0 and the end to 44, before they are used
		// against GameConstants.delayMillisOptions.
		if (rangeStartIndex > 44)
			rangeStartIndex = 0;

		if (rangeEndIndex > 44)
			rangeEndIndex = 44;


		// Moves the slider thumbs to the restored indexes and computes ratingMin and ratingMax,
		// which createHostGame sends even if the user never touches the slider.
		updateRatingLabel();

		note = activity.prefs.getHostNote();
		noteInput.setText(note);
	}

	/**
	 * Used for live two-player games: it searches the already hosted games for one with the same
	 * country and duration and joins it, and it hosts a new game only when no such game is found.
	 */
	private void hostWithDefaults() {
		try {
			String timeLimit = "";
			if (isLive) timeLimit = (GameConstants.timeLimitMinutes[Integer.parseInt(speed)] * 60) + "";
			String dic = "";
			// Maps the dictionary code to the country string used by hosted games, "twl" to "US"
			// and "sow" to "UK", while "fr" and "it" keep their codes; any other code leaves dic
			// empty.
			switch (dictionary) {
				case "twl":
					dic = "US";
					break;
				case "sow":
					dic = "UK";
					break;
				case "fr":
					dic = "fr";
					break;
				case "it":
					dic = "it";
					break;
			}
			// Join an already hosted game with the same dictionary and time limit, if there is one
			int size = activity.appStorage.getHostManager().getHostedGames().size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					GameSummary gs = activity.appStorage.getHostManager().getHostedGames().get(i);
					// Duration is compared as the same seconds string built above, so a game with
					// a duration of "600" matches only a 10-minute entry.
					if (gs != null && gs.getCountry().equalsIgnoreCase(dic) && gs.getDuration().equalsIgnoreCase(timeLimit)) {
						// Joining happens only when the activity is a JoinHostGameActivity;
						// otherwise the loop continues and may end in createHostGame.
						if (activity instanceof JoinHostGameActivity) {
							((JoinHostGameActivity) activity).joinGame(isEcl, gs.getGameReqId());
							return;
						}
					}
				}
			}
			// Reached when nothing matched, or when the activity is not a JoinHostGameActivity,
			// and the new game gets the same seconds string.
			createHostGame(dictionary, timeLimit);
		} catch (Exception e) {
			MainActivity.logException(e);
		}

	}

	/**
	 * Written on the background thread in loadOpponentRating and read in the runnable it posts to
	 * the UI thread.
	 */
	int myRating = 0;
	/**
	 * Sends the chosen rating range and, for regular games, the speed to the user-settings
	 * endpoint on a background thread, and saves the form to preferences only when the reply's
	 * check field equals SUCCESS, ignoring case.
	 */
	private void sendHostSettings() {

		new Thread(new Runnable() {			
			@Override
			public void run() {

				try {
					// The checker is created on first use and kept in hostPreconditions for later
					// calls.
					if (hostPreconditions == null)
						hostPreconditions = new NetworkChecker();

					if (hostPreconditions.isOnline(activity)) {

						activity.showLoadingDialog();

						JSONObject gs = new JSONObject();
						// The range is sent as the two entry values joined with a hyphen, for
						// example "A-B", and not as the slider indexes.
						gs.put("gs_ratingrange", GameConstants.delayMillisOptions[rangeStartIndex] + "-" + GameConstants.delayMillisOptions[rangeEndIndex]);
						gs.put("gs_boardtype", "N");

						// Regular speed letters become the strings "4", "8" and "14"; any other
						// value adds no gs_speed entry, and live games never send one.
						if (!isLive) {
							gs.put("gs_gametype", "R");
							switch (speed) {
							case "f":
								gs.put("gs_speed", "4");
								break;
							case "m":
								gs.put("gs_speed", "8");
								break;
							case "s":
								gs.put("gs_speed", "14");
							}
						}
						gs.put("gs_maxreq", "1");
						gs.put("gs_numplayers", "2");
						
						JSONObject settings = new JSONObject();
						settings.put("us_gamestart", gs); // User game settings

						JSONObject data = new JSONObject();
						data.put("action", "setusersettings");
						data.put("uuid", GameConstants.pendingMessage);
						data.put("guid", GameConstants.pendingTarget);
						data.put("channel", "lxls");
						data.put("settings", settings);

						int attempts = 0;
						JSONObject result = null;

						// Up to three attempts until a response arrives
						do {

							result = HttpClient.request("https://api.wordgame.example/api/user?", data);
							attempts++;

						} while (attempts < 3 && result == null);

						// If all three attempts return null, or the reply is not SUCCESS, nothing
						// is saved and the form reloads the older preferences next time.
						if (result != null) {

							String message = result.optString("check");
							if (message.equalsIgnoreCase("SUCCESS")) {
								saveHostSettings();
							}
						}
					}

				} catch (Exception e) {
					MainActivity.logException(e);
				} finally {

					// The loading dialog is hidden in finally, so it closes even when the device
					// is offline or the request throws.
					activity.hideLoadingDialogOnUi();
				}
			}
		}).start();
	}

	NetworkChecker hostPreconditions = null;

	/**
	 * Switches the form between live controls and regular controls and scales every size through
	 * the activity's helpers; it relabels the three speed buttons, and live mode also hides the
	 * note title and field.
	 */
	private void applyLayoutSizes() {
		if (isLive) {
			speedSelectLayout.setVisibility(View.VISIBLE);
			playersLayout.setVisibility(View.VISIBLE);
			speedLayout.setVisibility(View.GONE);
			slowButton.setText("5");
			mediumButton.setText("10");
			fastButton.setText("15");
			noteTitle.setVisibility(View.GONE);
			noteInput.setVisibility(View.GONE);
		} else {
			speedSelectLayout.setVisibility(View.GONE);
			playersLayout.setVisibility(View.GONE);
			speedLayout.setVisibility(View.VISIBLE);
			slowButton.setText("Slow");
			mediumButton.setText("Medium");
			fastButton.setText("Fast");
		}
		// Spacer heights and padding use scaleWidthPx, while text sizes use scaleDensityPx and are
		// set in raw pixels with COMPLEX_UNIT_PX so that no second scaling is applied.
		topSpacer.getLayoutParams().height = activity.scaleWidthPx(20);
		spacerOne.getLayoutParams().height = activity.scaleWidthPx(20);
		spacerTwo.getLayoutParams().height = activity.scaleWidthPx(10);
		spacerThree.getLayoutParams().height = activity.scaleWidthPx(20);
		spacerFour.getLayoutParams().height = activity.scaleWidthPx(20);

		bodyLayout.setPadding(activity.scaleWidthPx(8), activity.scaleWidthPx(8), activity.scaleWidthPx(8), activity.scaleWidthPx(8));

		dicTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
		speedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
		selectPlayersTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
		ratingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
		noteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
		minPerPlayerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
		selectedRatingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
		stopText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
		waitingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));


		stopText.setPadding(16, activity.scaleWidthPx(16), 16, activity.scaleWidthPx(16));
		waitingText.setPadding(activity.scaleWidthPx(8), activity.scaleWidthPx(8), activity.scaleWidthPx(8), activity.scaleWidthPx(8));

		dictLayout.setPadding(0, activity.scaleWidthPx(8), 0, 0);
		ratingLayout.setPadding(0, activity.scaleWidthPx(8), 0, 0);
		noteLayout.setPadding(0, activity.scaleWidthPx(5), 0, 0);

		saveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(13));
		noteInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(13));

		saveLayout.getLayoutParams().width = activity.scaleWidthPx(80);
		saveLayout.getLayoutParams().height = activity.scaleWidthPx(40);

		// All four dictionary buttons share one scaled width and height.
		int radioButtonWidth = activity.scaleWidthPx(74), radioButtonHeight = activity.scaleWidthPx(47);
		usDictButton.getLayoutParams().width = radioButtonWidth;
		ukDictButton.getLayoutParams().width = radioButtonWidth;
		itDictButton.getLayoutParams().width = radioButtonWidth;
		frDictButton.getLayoutParams().width = radioButtonWidth;

		usDictButton.getLayoutParams().height = radioButtonHeight;
		ukDictButton.getLayoutParams().height = radioButtonHeight;
		itDictButton.getLayoutParams().height = radioButtonHeight;
		frDictButton.getLayoutParams().height = radioButtonHeight;

		usDictButton.setPadding(activity.scaleWidthPx(6), activity.scaleWidthPx(6), activity.scaleWidthPx(6), activity.scaleWidthPx(6));
        usDictButton.setTypeface(activity.appStorage.getFonts().primary);
		usDictButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));

		ukDictButton.setPadding(activity.scaleWidthPx(6), activity.scaleWidthPx(6), activity.scaleWidthPx(6), activity.scaleWidthPx(6));
        ukDictButton.setTypeface(activity.appStorage.getFonts().primary);
		ukDictButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));

		frDictButton.setPadding(activity.scaleWidthPx(6), activity.scaleWidthPx(6), activity.scaleWidthPx(6), activity.scaleWidthPx(6));
        frDictButton.setTypeface(activity.appStorage.getFonts().primary);
		frDictButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));

		itDictButton.setPadding(activity.scaleWidthPx(6), activity.scaleWidthPx(6), activity.scaleWidthPx(6), activity.scaleWidthPx(6));
        itDictButton.setTypeface(activity.appStorage.getFonts().primary);
		itDictButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));

		// A transparent button drawable removes the radio circle, so only the padded text remains.
		usDictButton.setButtonDrawable(android.R.color.transparent);
		ukDictButton.setButtonDrawable(android.R.color.transparent);
		itDictButton.setButtonDrawable(android.R.color.transparent);
		frDictButton.setButtonDrawable(android.R.color.transparent);

		slowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
		mediumButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
		fastButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));

		twoPlayersButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
		threePlayersButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
		fourPlayersButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
	}

	/**
	 * Finishes the activity and replaces the default exit animation with a slide to the right.
	 */
	private void closeScreen() {

		activity.finish();
		activity.overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}

	/**
	 * Hosts the game on a background thread through the shared GameHostManager, creating the
	 * manager when appStorage has none, and then sends the settings and reports the result to the
	 * user.
	 */
	private void createHostGame(String dic, String speedLimit) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				activity.showLoadingDialog();

				// Live player count is saved here, before the host call, while the other fields
				// wait for sendHostSettings to succeed.
				if(isLive) activity.prefs.setSettingByKey(GameConstants.PreferenceKey.LEXPRO_MY_HOST_PLAYERS_COUNT_LIVE.name(), playerCount);

				if (activity.appStorage.getHostManager() == null) {

					activity.appStorage.setHostManager(new GameHostManager(activity));
				}

				// Live games send an empty note, regular ECL games send the note through
				// MessageEncoder.encode, and other regular games send it unchanged.
				boolean res = activity.appStorage.getHostManager().hostGame(isLive, isEcl, dic, speedLimit, ratingMin, ratingMax,
						isLive ? "" : isEcl ? MessageEncoder.encode(note) : note, playerCount);

				// A successful host starts sendHostSettings, which runs on its own thread; the
				// hosted dialog appears only for regular games.
				if (res) {
					if (Integer.parseInt(playerCount) > 2) {
						MainActivity.logAnalyticsEvent(TrackingScreen.HOST_GAME_SCREEN.getLabel(), TrackingAction.HOST_3_4_PLAYER_GAME.getLabel(), null, -1L);
					}

					sendHostSettings();
					if (!isLive) showHostedDialog();

				} else {

					activity.prefs.playSound(GameConstants.moveTimeout);
					activity.showErrorDialog(R.string.d_oops, activity.getResources().getString(R.string.network_err_msg));
				}

				// Reached on both outcomes, because nothing between showLoadingDialog and this
				// line catches an exception.
				activity.hideLoadingDialogOnUi();
			}
		}).start();
	}

	/**
	 * Shows a dialog that cannot be dismissed without pressing OK; that button sets the connection
	 * mode from isEcl and closes the screen.
	 */
	private void showHostedDialog() {

		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {

				AlertDialog.Builder aDialog = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.your_game_hosted)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {

							dialog.dismiss();
							// Same ECL or non-ECL choice as in createHostGame, which decides the
							// connection channel the app uses after this screen closes.
							if (!isLive) {
								if (isEcl)
									activity.appStorage.setRfcMode(GameConstants.ConnectionChannel.RFC_ECL);
								else
									activity.appStorage.setRfcMode(GameConstants.ConnectionChannel.RFC_FB);

								closeScreen();
							}

						} catch (Exception e) {
							MainActivity.logException(e);
						}
					}
				}).setCancelable(false);
				aDialog.show();						
			}
		});
	}

	private void saveHostSettings() {

		// Live and regular speeds are saved under separate keys because they hold different kinds
		// of value, an index string or a letter.
		activity.prefs.setSettingByKey(GameConstants.PreferenceKey.LEXPRO_MY_HOST_DIC.name(), dictionary);
		if (isLive) {
			activity.prefs.setSettingByKey(GameConstants.PreferenceKey.LEXPRO_MY_HOST_SPEED_LIVE.name(), speed);
			activity.prefs.setSettingByKey(GameConstants.PreferenceKey.LEXPRO_MY_HOST_PLAYERS_COUNT_LIVE.name(), playerCount);
		} else
			activity.prefs.setSettingByKey(GameConstants.PreferenceKey.LEXPRO_MY_HOST_SPEED.name(), speed);

		// Rating bounds are stored as indexes into GameConstants.delayMillisOptions, not as ratings, so
		// loadSavedSettings can restore the slider positions directly.
		activity.prefs.setMyHostRatingByKey(GameConstants.PreferenceKey.LEXPRO_MY_HOST_RATING_FROM.name(), rangeStartIndex);
		activity.prefs.setMyHostRatingByKey(GameConstants.PreferenceKey.LEXPRO_MY_HOST_RATING_TO.name(), rangeEndIndex);

		activity.prefs.setSettingByKey(GameConstants.PreferenceKey.LEXPRO_MY_HOST_NOTE.name(), note);
	}

	/**
	 * Stores the code and checks its button; an unknown code is still stored but no button
	 * changes, and each if runs separately, so at most one matches.
	 */
	private void selectDictionary(String dic) {

		dictionary = dic;
		if (dictionary.equalsIgnoreCase("twl")) {
			usDictButton.setChecked(true);
		}
		if (dictionary.equalsIgnoreCase("sow")) {
			ukDictButton.setChecked(true);
		}
		if (dictionary.equalsIgnoreCase("fr")) {
			frDictButton.setChecked(true);
		}
		if (dictionary.equalsIgnoreCase("it")) {
			itDictButton.setChecked(true);
		}
	}

	/**
	 * Stores the raw string first; in live mode it drives the seek bar and the minutes label, and
	 * in regular mode it checks the matching radio button.
	 */
	private void selectSpeed(String speedValue) {

		speed = speedValue;
		if(isLive) {
			// This local int shadows the speed field, which keeps the string from the line above.
			int speed = Integer.parseInt(speedValue);
			// Any value past the end of timeLimitMinutes is replaced by index 4 before it reaches
			// the seek bar and the label.
			if(speed >= GameConstants.timeLimitMinutes.length) {
				speed = 4;
			}
			// Setting the progress can call onProgressChanged, which calls selectSpeed again with
			// the clamped index.
			speedSeekBar.setProgress(speed);
			minPerPlayerText.setText("(" + GameConstants.timeLimitMinutes[speed] +  " min/player)");
		} else {
			// A letter other than "s", "m" or "f" leaves every speed button unchanged.
			switch(speedValue) {
				case "s": slowButton.setChecked(true); break;
				case "m": mediumButton.setChecked(true); break;
				case "f": fastButton.setChecked(true); break;
			}

		}

	}

	/**
	 * Stores whatever string it receives, and only "2", "3" or "4" check a button.
	 */
	private void selectPlayerCount(String playersCount) {
		playerCount = playersCount;
		switch (playersCount) {
			case "2":
				twoPlayersButton.setChecked(true);
				break;
			case "3":
				threePlayersButton.setChecked(true);
				break;
			case "4":
				fourPlayersButton.setChecked(true);
				break;
		}
	}

	/**
	 * Inflates the layout, finds every widget and attaches the listeners, then sizes the views and
	 * restores the saved state; the constructor calls it once and keeps the result in rootView.
	 */
	public View createView() {

		View generateView = View.inflate(activity, R.layout.hostgamecreate_layout, null);

		mainLayout = (LinearLayout) generateView.findViewById(R.id.llHostMain);
		// This registration activates the keyboard scroll behaviour in layoutListener.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		bodyLayout = (LinearLayout) generateView.findViewById(R.id.llHostBody);
		ratingLayout = (LinearLayout) generateView.findViewById(R.id.llRatingMain);
		noteLayout = (LinearLayout) generateView.findViewById(R.id.llNote);

		topSpacer = generateView.findViewById(R.id.vView);
		spacerOne = generateView.findViewById(R.id.vView1);
		spacerTwo = generateView.findViewById(R.id.vView2);
		spacerThree = generateView.findViewById(R.id.vView3);
		spacerFour = generateView.findViewById(R.id.vView4);

		dicTitle = (TextView) generateView.findViewById(R.id.tvDicTitle);
		speedTitle = (TextView) generateView.findViewById(R.id.tvSpeedTitle);
		selectPlayersTitle = (TextView) generateView.findViewById(R.id.tvSelectPlayersTitle);
		ratingTitle = (TextView) generateView.findViewById(R.id.tvRatingTitle);
		selectedRatingText = (TextView) generateView.findViewById(R.id.tvSelectedRatingRange);
		noteTitle = (TextView) generateView.findViewById(R.id.tvNoteTitle);
		saveText = (TextView) generateView.findViewById(R.id.tvBtnSave);

		noteInput = (EditText) generateView.findViewById(R.id.etNote);
		noteInput.setOnEditorActionListener(this);

		saveLayout = (LinearLayout) generateView.findViewById(R.id.llBtnSave);
		saveLayout.setOnClickListener(this);

		scrollView = (ScrollView) generateView.findViewById(R.id.scrollView);

		dictGroup = (RadioGroup)generateView.findViewById(R.id.rg_HostGame_Dict);
		playersGroup = (RadioGroup)generateView.findViewById(R.id.rgPlayersCountLive);
		speedLayout = (LinearLayout)generateView.findViewById(R.id.ll_HostGame_Speed);
		playersLayout = (LinearLayout)generateView.findViewById(R.id.llSelectPlayersContainer);
		speedSelectLayout = (LinearLayout)generateView.findViewById(R.id.llLvGameSpeed);
		stopLayout = (LinearLayout)generateView.findViewById(R.id.ll_StopHostGame);
		dictLayout = (LinearLayout)generateView.findViewById(R.id.ll_HostGame_Dict);
		speedGroup = (RadioGroup)generateView.findViewById(R.id.rgSpeedLive);
		speedSeekBar = (SeekBar)generateView.findViewById(R.id.sbLvGameSpeed);
		// Each progress change, whether from the user or from code, goes through selectSpeed, so
		// the speed field and the minutes label always follow the seek bar.
		speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				selectSpeed("" + progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		usDictButton = (RadioButton)generateView.findViewById(R.id.us_dict);
		ukDictButton = (RadioButton)generateView.findViewById(R.id.uk_dict);
		frDictButton = (RadioButton)generateView.findViewById(R.id.fr_dict);
		itDictButton = (RadioButton)generateView.findViewById(R.id.it_dict);

		slowButton = (RadioButton)generateView.findViewById(R.id.rbSpeed5);
		mediumButton = (RadioButton)generateView.findViewById(R.id.rbSpeed10);
		fastButton = (RadioButton)generateView.findViewById(R.id.rbSpeed15);

		twoPlayersButton = (RadioButton)generateView.findViewById(R.id.rbPlayers2);
		threePlayersButton = (RadioButton)generateView.findViewById(R.id.rbPlayers3);
		fourPlayersButton = (RadioButton)generateView.findViewById(R.id.rbPlayers4);

		dictGroup.setOnCheckedChangeListener(this);
		speedGroup.setOnCheckedChangeListener(this);
		playersGroup.setOnCheckedChangeListener(this);

		minPerPlayerText = (TextView)generateView.findViewById(R.id.tvMinPerPlayer);
		stopText = (TextView)generateView.findViewById(R.id.tv_StopHostGame);
		waitingText = (TextView)generateView.findViewById(R.id.tvWaiting);

		ratingRangeView = (SimpleRangeView) generateView.findViewById(R.id.ratingSeekbar);
		// Thumb moves update the matching index and redraw the label at once.
		ratingRangeView.setOnTrackRangeListener(new SimpleRangeView.OnTrackRangeListener() {
			@Override
			public void onStartThumbMoved(SimpleRangeView rangeView, int currentStartValue) {
				rangeStartIndex = currentStartValue;
				updateRatingLabel();
			}

			@Override
			public void onEndThumbMoved(SimpleRangeView rangeView, int currentEndValue) {
				rangeEndIndex = currentEndValue;
				updateRatingLabel();
			}
		});
		// If the start index passes the end index, the start is moved to one below the end; with
		// an end of 10 and a start of 12, the start becomes 9.
		ratingRangeView.setOnChangeRangeListener(new  SimpleRangeView.OnChangeRangeListener() {
			@Override
			public void onRangeChanged(SimpleRangeView rangeView, int currentStartIndex, int currentEndIndex) {
				// Keep the start of the range below its end
				if(rangeStartIndex > rangeEndIndex) {
					ratingRangeView.setStart(rangeEndIndex - 1);
					rangeStartIndex = rangeEndIndex - 1;
					updateRatingLabel();
				}
			}
		});

		// applyLayoutSizes needs every widget found above, and loadSavedSettings needs the
		// buttons, the seek bar and noteInput, so these calls must come after all the lookups.
		applyLayoutSizes();
			
		// Runs on its own thread, so the rating title may be updated after loadSavedSettings has
		// already returned.
		loadOpponentRating();
		loadSavedSettings();

		// The rating hint is offered only in regular mode, where the note field is visible.
		if (!isLive) showRatingHint();
		
		return generateView;
	}
	
	/**
	 * Returns the view built in the constructor, showing the stop panel when the activity reports
	 * a hosted game and the form otherwise; a failed cast to JoinHostGameActivity is caught and
	 * logged, and the current view is still returned.
	 */
	public View refreshView() {

		try {
			if (stopLayout != null && scrollView != null) {
				if (((JoinHostGameActivity)activity).isHostGame()) {
					stopLayout.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
				} else {
					stopLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			MainActivity.logException(e);
		}
		return rootView;
	}

	/**
	 * Asks for confirmation on the UI thread; Yes sends the delete-host action over the live
	 * connection, using the same uuid, guid and channel fields as the settings request.
	 */
	public void confirmDeleteGame() {
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.hosted_game_delete)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							JSONObject gameconfig = new JSONObject();
							gameconfig.put("uuid", GameConstants.pendingMessage);
							gameconfig.put("guid", GameConstants.pendingTarget);
							gameconfig.put("channel", "lxls");
							gameconfig.put("action", PlayLiveConnection.Action.DELETE_HOST_GAME.getValue());
							PlayLiveConnection.getInstance(activity).send(gameconfig);
						} catch (Exception e) {

						}
						// The screen closes after Yes even if building or sending the message
						// threw, because that exception is swallowed.
						closeScreen();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();								
			}
		});
	}
	

	/**
	 * Maps each radio id to the field value it stands for; dictionary buttons go through
	 * selectDictionary, while speed and player buttons set the fields directly without moving any
	 * other widget.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch(checkedId) {
			case R.id.us_dict: {
				selectDictionary("twl");
			}
			break;
			case R.id.uk_dict: {
				selectDictionary("sow");
			}
			break;
			case R.id.fr_dict: {
				selectDictionary("fr");
			}
			break;
			case R.id.it_dict: {
				selectDictionary("it");
			}
			break;
			case R.id.rbSpeed5: {
				speed = "s";
			}
			break;
			case R.id.rbSpeed10: {
				speed = "m";
			}
			break;
			case R.id.rbSpeed15: {
				speed = "f";
			}
			break;
			case R.id.rbPlayers2: {
				playerCount = "2";
			}
			break;
			case R.id.rbPlayers3: {
				playerCount = "3";
			}
			break;
			case R.id.rbPlayers4: {
				playerCount = "4";
			}
			break;
		}
	}
	
	/**
	 * Every click plays a sound and hides the keyboard before the id is checked; only the save
	 * layout leads to submitHost.
	 */
	@Override
	public void onClick(View view) {

		activity.prefs.playSound(GameConstants.tilesLeft);

		activity.hideKeyboard(noteInput);

		switch (view.getId()) {
		case R.id.llBtnSave:
			submitHost();
		}
	}

	/**
	 * Shows a one-time hint about the rating slider unless the user has turned it off before.
	 */
	private void showRatingHint() {
		try {
			if (!activity.prefs.isRatingHintHidden()) {
				LinearLayout linearLayout = new LinearLayout(activity);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				linearLayout.setPadding(activity.scaleWidthPx(16), 0, 0, 0);
				final CheckBox checkBox = new CheckBox(activity);
				checkBox.setText("Do not show this again");
				// Each toggle of the checkbox writes the preference at once, so closing the dialog
				// needs no extra save step.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
						activity.prefs.setRatingHintHidden(checked);
					}
				});

				linearLayout.addView(checkBox);
				String message = "\nInstead of the Notes box, please use the Rating Slider to set the range within which your opponent should be.\n";
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Rating Slider");
				builder.setMessage(message)
						.setView(linearLayout)
						.setPositiveButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				// Showing a dialog while the activity is finishing is avoided by this check.
				if (!activity.isFinishing())
					builder.show();
			}
		} catch(Exception ex) {
			MainActivity.logException(ex);
		}
	}

	/**
	 * Done and Next both submit the form.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
			submitHost();
			return true;
		}
		// True is also returned for every other action, so the editor never falls back to default
		// handling for this field.
		return true;
	}
}
