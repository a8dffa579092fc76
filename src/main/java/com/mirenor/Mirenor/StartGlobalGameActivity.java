/*
 * Lets the player add up to three other players by 12-digit ID or email and then start a game with
 * them. IDs and emails are resolved to profiles over HTTP on worker threads, and each match is
 * shown in a confirmation view with loaded stats. Confirmed players go into selectedFriends, and
 * friendsContainer holds one row per entry in the same order. Pressing next shows the dictionary
 * buttons, and a dictionary click posts a start-game request and opens the board. onCreate binds
 * the views; init (first load only) and onConfigurationChanged call refreshLayout, which sizes the
 * views for the current orientation and installs the input listeners.
 */
package com.mirenor.Mirenor;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConstants;
import app.dialog.FriendListView;
import app.dialog.HostGameJoinView;
import app.dialog.ShareDialog2;
import app.dialog.StatsLoader;
import app.game2.ChatMessage;
import app.game2.GameStats;
import app.game2.PlayerEntry;
import app.game2.SessionManager;
import app.network.HttpClient;

import com.mirenor.ads.InterstitialAdManager;

public class StartGlobalGameActivity extends MainActivity {
	/**
	 * Last character of the ID field, recorded in beforeTextChanged so afterTextChanged can tell
	 * when a dash was just deleted.
	 */
	char lastChar;
	private LinearLayout playWithFriendsBody = null;
	private LinearLayout playButtonLayout = null;
	private LinearLayout myGlobalIdLayout = null;
	private LinearLayout friendListHolder = null;               
	private LinearLayout friendListHolderLandscape = null;
	private LinearLayout playWithFriendsRoot = null;
	private LinearLayout friendRowsLayout = null;
	private LinearLayout headerLayout = null;
	private LinearLayout footerLayout = null;
	private LinearLayout dictionaryLayout = null;
	private LinearLayout searchResultLayout = null;
	private LinearLayout inviteLayout = null;
	private LinearLayout selectedFriendsLayout = null;
	private LinearLayout friendsContainer = null;
	private LinearLayout dictionaryButtonsLayout = null;	
	private LinearLayout helpLayout = null;
	private LinearLayout emptyStateLayout = null;
	private LinearLayout shareTabLayout = null;
	/**
	 * Stays true until onRestart runs; init only rebuilds the layout while it is true.
	 */
	private boolean firstLoad = true;
	/**
	 * Readiness flags, one per loader thread started by addFriendFromProfile. Whichever thread
	 * sets the last one (under the activity lock) shows the confirmation view and resets all
	 * three.
	 */
	boolean primaryDataReady = false;
	boolean secondDataReady = false;
	boolean thirdDataReady = false;
	private boolean isLandscape = false;
	private RelativeLayout addContainer = null;
	private RelativeLayout friendHeadingLayout = null;
	private RelativeLayout mainBodyLayout = null;
	private RelativeLayout searchPanel = null;
	private RelativeLayout resultsPanel = null;
	private RelativeLayout languageContainer = null;
	private RelativeLayout showContainer = null;
	private RelativeLayout languagePanel = null;	
	private RelativeLayout inviteContainer = null;
	private RelativeLayout listContainer = null;
	private RelativeLayout bannerContainer = null;
	private RelativeLayout footerPanel = null;
	private RelativeLayout playWithFriendsContainer = null;
	private RelativeLayout languageHeaderLayout = null;	
	private ImageView logoImage = null;
	private ImageView backImage = null;	
	private ImageView inviteImage = null;
	private ImageView myGlobalIdIcon = null;
	private ImageView playWithFriendsIcon = null;
	private ImageView searchIconLeft = null;
	private ImageView searchIconRight = null;
	private ImageView searchButtonIcon = null;
	private ImageView shareIcon = null;
	private TextView myGlobalIdText = null;
	private TextView myGlobalIdTitle = null;	
	private TextView playWithFriendsHeader = null;
	private TextView playWithFriendsButton = null;
	private TextView searchCloseButton = null;
	private TextView searchHintText = null;
	private TextView inviteHintText = null;
	private TextView errorText = null;
	private TextView countText = null;
	private TextView titleText = null;
	private TextView playWithFriendsLabel = null;
	private TextView nextButton = null;
	private TextView dictionaryDialogTitle = null;
	private TextView usButton = null;
	private TextView ukButton = null;
	private TextView frButton = null;
	private TextView itButton = null;	
	private TextView statusText = null;
	private TextView hintText = null;	
	private EditText globalIdInput = null;
	/**
	 * Stats passed to the confirmation view: own player, searched player, head-to-head result and
	 * rating change. The loader threads write them.
	 */
	GameStats primaryPlayer = null;
	GameStats secondaryPlayer = null;
	GameStats tertiaryPlayer = null;
	GameStats quaternaryPlayer = null;
	private InterstitialAdManager adManager=null;
	public ScrollView scrollView = null;
	public ProgressBar progressBar = null;
	/**
	 * Comma-separated guids from the "playerguids" intent extra; when non-null, onCreate preloads
	 * them as friends.
	 */
	private String playerGuids  = null;
	private FriendListView friendAdapter = null;
	/**
	 * Profile array (guid, name, avatar) of the player awaiting confirmation, kept so a rotation
	 * can rebuild the confirmation view; confirm, cancel and back all clear it.
	 */
	private String[] pendingPlayer = null;
	/**
	 * Length of the ID text after the previous afterTextChanged pass; comparing it with the new
	 * length tells typing from deleting.
	 */
	int lastInputLength = 0;
	/**
	 * Kept so applySizes can remove the previous watcher before adding a new one; without that,
	 * each refreshLayout would stack another formatter on the field.
	 */
	private TextWatcher idWatcher = null;
	/**
	 * Text made only of digits, commas, spaces and dashes counts as an ID being typed and gets
	 * auto-formatted; any other text is sent as an email lookup by submitFriendSearch.
	 */
	String guidPattern = "[0-9, -]+";
	/**
	 * Output slot of findSlot, read back by toSlot.
	 */
	int selectedSlot = -1;	
	/**
	 * Confirmed friends in the order they were added; index i here matches child view i of
	 * friendsContainer, which removeFriend relies on.
	 */
	ArrayList<PlayerSlot> selectedFriends = new ArrayList<PlayerSlot>();
	/**
	 * Three friends plus the own player fill the four seats p1uid to p4uid sent by startNewGame.
	 */
	private final int maxFriends = 3;
	/**
	 * Resets the result to -1 and runs findSlot, so a request of -1 comes back as -1. Example:
	 * with taken slots 0 and 2, a request of 0 hits slot 0, becomes 1, rescans from the next
	 * entry, finds no clash with 2 and returns 1.
	 */
	private int toSlot(int slot) {
		selectedSlot = -1;
		findSlot(slot, 0);
		return selectedSlot;
	}

	/**
	 * Case-insensitive search by guid; returns -1 when the guid is null or not present.
	 */
	private int indexOfFriend(String guid) {	
		for(int i = 0; i < selectedFriends.size(); i++) {
			if (guid == null) continue;
			if (guid.equalsIgnoreCase(selectedFriends.get(i).guid)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Same case-insensitive matching as indexOfFriend; callers use it to reject a guid that is
	 * already selected.
	 */
	private boolean containsFriend(String guid) {
		for(PlayerSlot slot : selectedFriends) {
			if (guid == null) continue;
			if (guid.equalsIgnoreCase(slot.guid)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Posted to the UI thread because startNewGame calls it from its worker thread. After emptying
	 * the list it puts the panels back into friend-list mode for the next visit.
	 */
	private void clearFriends() {
		this.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				// Removes from the end so each removal leaves the lower indices, still to be
				// visited, unchanged.
				for(int i = (selectedFriends.size() - 1); i >= 0; i--) {
					removeFriend(i);
				}
				languagePanel.setVisibility(View.GONE);
			    nextButton.setVisibility(View.GONE);
			    showContainer.setVisibility(View.VISIBLE);  
			}
		});		
	}
		
	
	/**
	 * Drops both the row view and the list entry at the same index, which only works while the two
	 * stay in the same order; it must run on the UI thread. An index of -1 throws, and the row's
	 * click handler catches and logs that.
	 */
	private void removeFriend(int index) {
		int slot = this.selectedFriends.get(index).slot;
		this.friendsContainer.removeViewAt(index);
		this.selectedFriends.remove(index);															    		    		    
		// Once the list is empty, the language container and the next button are hidden, so a game
		// cannot be started without friends.
		languageContainer.setVisibility((selectedFriends.size() > 0) ? View.VISIBLE : View.GONE);
	    nextButton.setVisibility((selectedFriends.size() > 0) ? View.VISIBLE : View.GONE);
	}
	
	// Moves the requested slot past the slots already taken by selected friends.
	private void findSlot(int slot, int index) {
		// A request of -1 means "no particular seat" and leaves selectedSlot at -1.
		if (slot != -1) {
			boolean found = false;
			// Every taken slot lower than the request pushes it up by one; an exact clash bumps it
			// and stops, and the recursion below rescans the entries after the clash with the new
			// value.
			for(int i = index; i < selectedFriends.size(); i++) {
				if (slot == selectedFriends.get(i).slot) {
					found = true;
					slot++;
					index = i + 1;
					break;
				} else {
					if ((selectedFriends.get(i).slot != -1)&&(slot > selectedFriends.get(i).slot)) {
						slot++;
					}
				}
			}
			// Written on every pass, so the deepest recursive call decides the final value.
			selectedSlot = slot;
			if (found) {
				findSlot(slot, index);
			}
		}
	}
	
	/**
	 * Sets all four dictionary buttons back to the outlined style, then fills the one matching
	 * either a country code from onClick or a stored dictionary code. An unknown id leaves all
	 * four outlined, and a null id throws inside the switch; that exception is logged.
	 */
	private void highlightCountry(String dictionaryId) {
		try {
			usButton.setBackgroundResource(R.drawable.rounded_corner_blue);
			usButton.setTextColor(Color.parseColor("#03a9f4"));
			ukButton.setBackgroundResource(R.drawable.rounded_corner_blue);
			ukButton.setTextColor(Color.parseColor("#03a9f4"));
			frButton.setBackgroundResource(R.drawable.rounded_corner_blue);						
			frButton.setTextColor(Color.parseColor("#03a9f4"));
			itButton.setBackgroundResource(R.drawable.rounded_corner_blue);
			itButton.setTextColor(Color.parseColor("#03a9f4"));
			// Each case accepts both the country code passed by onClick and the dictionary code
			// name that profiles and prefs may hold.
			switch(dictionaryId) {
				case "US" :
				case "twl":
					usButton.setBackgroundResource(R.drawable.rounded_corner_solid_blue);
					usButton.setTextColor(Color.parseColor("#ffffff"));
					break;
				case "UK" :
				case "sow":
					ukButton.setTextColor(Color.parseColor("#ffffff"));
					ukButton.setBackgroundResource(R.drawable.rounded_corner_solid_blue);
					break;
				case "FR" :
				case "fr":
					frButton.setTextColor(Color.parseColor("#ffffff"));
					frButton.setBackgroundResource(R.drawable.rounded_corner_solid_blue);
					break;
				case "IT" :
				case "it":
					itButton.setTextColor(Color.parseColor("#ffffff"));
					itButton.setBackgroundResource(R.drawable.rounded_corner_solid_blue);
					break;								
			}
		} catch (Exception e) {
			logException(e);
		}		
	}

	/**
	 * Left-pads pendingTarget with zeros to 12 digits and shows it as three groups of four.
	 * Example: "12345" becomes "000000012345" and is shown as "0000-0001-2345". A null target
	 * throws, and the exception is logged.
	 */
	private void showGlobalId() {
		try {
			int i = 12 - GameConstants.pendingTarget.length();
			String tmp = "";
			for(int j = 0; j < i; j++) {
				tmp += "0";
			}
			tmp += GameConstants.pendingTarget;
			tmp = tmp.substring(0, 4) + "-" + tmp.substring(4, 8) + "-" + tmp.substring(8);
			this.myGlobalIdText.setText(tmp);
			this.myGlobalIdLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			logException(e);
		}
	}
		
	/**
	 * Runs on a worker thread because loadFriendsFromGuids makes blocking requests. If both
	 * session values are present the friends load now; otherwise loading is deferred to the
	 * game-end callback. The loading dialog is hidden on either path.
	 */
	private void loadPlayersFromIntent() {
		new Thread(new Runnable() {
			@Override
			public void run() { 
				try {			
					if (playerGuids != null) {                                                                           			
						// Falls back to "US" when there is no profile or the profile has no
						// dictionary.
						String dictionaryId = "US";
						if ((appStorage.getProfile() != null) && (appStorage.getProfile().getDictionary() != null)) {
							dictionaryId = appStorage.getProfile().getDictionary();
						}
						final String selectedDictionary = dictionaryId;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								highlightCountry(selectedDictionary);
							}
						});
						// Both values go into every profile request, so loading waits until both
						// exist.
						if ((GameConstants.pendingTarget != null) && (GameConstants.pendingMessage != null)) {
							loadFriendsFromGuids(playerGuids, false);	
						} else {
							setGameEndCallback(new GameEndCallback() {
								@Override public void onGameEnd() { loadFriendsFromGuids(playerGuids, false); };
							});	
						}
					}																														
					hideLoadingDialogOnUi();
				} catch (Exception e) {
					logException(e);
				}					
			}
		}).start();		
	}	

	/**
	 * Builds the confirmation view for a fetched profile (index 0 guid, 1 name, 2 avatar index).
	 * It starts one thread for the own player and one for the searched player; the second thread
	 * starts two more for head-to-head and rating change. The three flag-setting threads meet in
	 * the synchronized blocks, and the last to arrive shows the view. Nothing happens for a null
	 * or empty profile.
	 */
	private void addFriendFromProfile(final String[] profile, final boolean invited) {
		try {
			showLoadingDialog();			
			if ((profile != null) && (profile.length > 0)) {	
				// Do On Select...	
				final View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming adds the searched player with no requested seat (-1), closes
						// the overlay and drops the pending profile.
						addFriend(profile[0], new PlayerEntry(profile[0], profile[0], profile[1], profile[2]), -1, invited);
						hideViewWithAnimation(rootLayout);
						pendingPlayer = null;
					}
				};
				final View.OnClickListener cancelListener = new View.OnClickListener() {
					@Override public void onClick(View v) {
						hideViewWithAnimation(rootLayout);
						pendingPlayer = null;
					}
				};
				final HostGameJoinView joinView = new HostGameJoinView(this);	
				// Primary Profile....
				(new Thread(new Runnable() {
					@Override
					public void run() {												
						// Shown name: stored user name if credentials exist, otherwise the session
						// profile name, otherwise "Anonymous".
						String fbID = "Anonymous";
						if (prefs.hasUserCredentials()) {
							fbID = prefs.getUserName();
						} else if (SessionManager.isLoggedIn()) {
							fbID = SessionManager.getInstance(StartGlobalGameActivity.this).getUser().getProfileName();
						}
						primaryPlayer = new GameStats();
						primaryPlayer.setActive(true);
						primaryPlayer.setToken(GameConstants.pendingTarget);
						primaryPlayer.setFinished(true);
						primaryPlayer.setLastWord(fbID);
						// A non-null result replaces the placeholder stats; on failure the timeout
						// sound plays and the error text is shown, and the placeholder stays.
						StatsLoader.loadStats(primaryPlayer, new StatsLoader.ResultCallback() {									
							@Override							
							public void onResult(GameStats result, String errorMsg) {
								if (result != null) {
									primaryPlayer = result;
								} else {
									StartGlobalGameActivity.this.prefs.playSound(GameConstants.moveTimeout);
									showErrorDialog(R.string.d_message, errorMsg);
								}
							}
						});		
						// Locking on the activity lets only one of the three threads see all flags
						// set. Resetting them afterwards lets the next search start from zero.
						synchronized (StartGlobalGameActivity.this) {
						primaryDataReady = true;	
						if(secondDataReady && thirdDataReady) {							
							replaceViewOnUi(rootLayout, joinView.showStartNewGame(primaryPlayer, secondaryPlayer, tertiaryPlayer, quaternaryPlayer, listener, cancelListener), false);									
							hideLoadingDialogOnUi();	
							primaryDataReady = false;
							secondDataReady = false;
							thirdDataReady = false;
						}
						}
					}			
				})).start();
				// Attempt to load the players data....			
				(new Thread(new Runnable() {
					@Override
					public void run() {
						secondaryPlayer = new GameStats();
						secondaryPlayer.setActive(true);
						secondaryPlayer.setEndTime(profile[1]);
						secondaryPlayer.setLastWord(profile[1]);
						// The avatar index in profile[2] is parsed as an integer here; the guid in
						// profile[0] is stored both as token and as start time.
						secondaryPlayer.setGridSize(Integer.parseInt(profile[2]));																			
						secondaryPlayer.setToken(profile[0]);
						secondaryPlayer.setStartTime(profile[0]);
						StatsLoader.loadStats(secondaryPlayer, new StatsLoader.ResultCallback() {									
							@Override							
							public void onResult(GameStats result, String errorMsg) {
								if (result != null) {
									secondaryPlayer = result;
								} else {
									StartGlobalGameActivity.this.prefs.playSound(GameConstants.moveTimeout);
									showErrorDialog(R.string.d_message, errorMsg);
								}
							}							
						});
						if (secondaryPlayer != null) {
							(new Thread(new Runnable() {
								@Override
								public void run() {
									// Head-to-head stats are only requested when the searched
									// player has times; otherwise tertiaryPlayer keeps whatever
									// value it already held.
									if(secondaryPlayer.hasTimes()) {
										StatsLoader.loadHeadToHead(secondaryPlayer.startTime, secondaryPlayer.getEndTime(), new StatsLoader.ResultCallback() {									
											@Override							
											public void onResult(GameStats result, String errorMsg) {											
												tertiaryPlayer = result;
											}							
										});	
									}
									synchronized (StartGlobalGameActivity.this) {
										secondDataReady = true;
										if(primaryDataReady && thirdDataReady) {									
											replaceViewOnUi(rootLayout, joinView.showStartNewGame(primaryPlayer, secondaryPlayer, tertiaryPlayer, quaternaryPlayer, listener, cancelListener), false);									
											hideLoadingDialogOnUi();	
											primaryDataReady = false;
											secondDataReady = false;
											thirdDataReady = false;
										}
									}
									}									
								})).start();
							(new Thread(new Runnable() {
								@Override
								public void run() {
									// The rating change is requested with the start time, which
									// was set to the searched guid above.
									StatsLoader.loadRatingChange(secondaryPlayer.getStartTime(), new StatsLoader.ResultCallback() {
										@Override							
										public void onResult(final GameStats result, final String errorMsg) {
											quaternaryPlayer = result;
										}							
									});		
									synchronized (StartGlobalGameActivity.this) {
									thirdDataReady = true;
									if(primaryDataReady && secondDataReady) {													
										replaceViewOnUi(rootLayout, joinView.showStartNewGame(primaryPlayer, secondaryPlayer, tertiaryPlayer, quaternaryPlayer, listener, cancelListener), false);									
										hideLoadingDialogOnUi();	
										primaryDataReady = false;
										secondDataReady = false;
										thirdDataReady = false;
									}					
									}
								}
							})).start();
						}
					}			
				})).start();														
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Called from init on first load and after each rotation. It sizes the views, shows the own
	 * ID, then replaces the friend list adapter with one bound to the holder for the current
	 * orientation. In landscape the list is shown at once; in portrait it stays hidden until
	 * search is opened.
	 */
	private void refreshLayout() {
		applySizes();
		showGlobalId();
		FriendListView adapter = this.friendAdapter;
		if (adapter != null) {
			// The old adapter is released before being dropped, since a new one is made for the
			// other holder.
			adapter.release();
		}
		this.friendAdapter = null;
		this.friendAdapter = new FriendListView(this, isLandscape ? friendListHolderLandscape : friendListHolder, 0);
		if (isLandscape) {
			toggleSearch(true);
		} else {
			toggleSearch(false);
		}
	}
		
	/**
	 * Applies orientation-dependent sizes through scaleWidthPx and scaleDensityPx and installs the
	 * ID field's listeners, all on the UI thread. The Thread object only serves as the Runnable
	 * and is never started.
	 */
	private void applySizes() {		
		this.runOnUiThread(new Thread() {
			@Override
			public void run() {		
				RelativeLayout childEleLayout =(RelativeLayout)findViewById(R.id.rl_all_container);
				// Landscape width is half the thumbnail height; portrait uses the full thumbnail
				// width.
				if(isLandscape) {
					childEleLayout.getLayoutParams().width = (GameConstants.thumbnailHeight / 2);	
				}
				else {
					childEleLayout.getLayoutParams().width = GameConstants.thumbnailWidth;
				}
				StartGlobalGameActivity.this.friendHeadingLayout.getLayoutParams().height = StartGlobalGameActivity.this.scaleHeightPx(44);			
				StartGlobalGameActivity.this.logoImage.getLayoutParams().width = StartGlobalGameActivity.this.scaleWidthPx(126);
				StartGlobalGameActivity.this.logoImage.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx(28);
				LinearLayout borderLayout =(LinearLayout)findViewById(R.id.backborder);								
				borderLayout.setPadding(StartGlobalGameActivity.this.scaleWidthPx(16), 0, 0, 0);
				borderLayout.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx(44);
				borderLayout.getLayoutParams().width = StartGlobalGameActivity.this.scaleWidthPx(44);				
				borderLayout.setOnClickListener(StartGlobalGameActivity.this);														
				StartGlobalGameActivity.this.backImage.getLayoutParams().width = StartGlobalGameActivity.this.scaleWidthPx(12);
				StartGlobalGameActivity.this.backImage.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx(20);
				StartGlobalGameActivity.this.myGlobalIdLayout.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx((StartGlobalGameActivity.this.isLandscape) ? 46 : 60);
				StartGlobalGameActivity.this.playWithFriendsBody.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx((StartGlobalGameActivity.this.isLandscape) ? 46 : 60);
				StartGlobalGameActivity.this.myGlobalIdLayout.setPadding(StartGlobalGameActivity.this.scaleWidthPx(10), 0, StartGlobalGameActivity.this.scaleWidthPx(8), 0);
				StartGlobalGameActivity.this.playWithFriendsBody.setPadding(StartGlobalGameActivity.this.scaleWidthPx(10), 0, StartGlobalGameActivity.this.scaleWidthPx(8), 0);
				StartGlobalGameActivity.this.myGlobalIdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(StartGlobalGameActivity.this.isLandscape ? 13 : 14));
				StartGlobalGameActivity.this.myGlobalIdTitle.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().heading);
				StartGlobalGameActivity.this.myGlobalIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(StartGlobalGameActivity.this.isLandscape ? 13 : 14));
				StartGlobalGameActivity.this.myGlobalIdText.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().heading);
				StartGlobalGameActivity.this.shareTabLayout.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx(StartGlobalGameActivity.this.isLandscape ? 40 : 50);								
				StartGlobalGameActivity.this.shareTabLayout.setPadding(StartGlobalGameActivity.this.scaleWidthPx(StartGlobalGameActivity.this.isLandscape ? 22 : 33), 0, 0, 0);
				StartGlobalGameActivity.this.shareIcon.getLayoutParams().width = StartGlobalGameActivity.this.scaleWidthPx(StartGlobalGameActivity.this.isLandscape ? 24 : 28);
				StartGlobalGameActivity.this.shareIcon.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx(StartGlobalGameActivity.this.isLandscape ? 24 : 28);			
				StartGlobalGameActivity.this.playWithFriendsHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(StartGlobalGameActivity.this.isLandscape ? 13 : 14));
				StartGlobalGameActivity.this.playWithFriendsHeader.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().heading);
				StartGlobalGameActivity.this.globalIdInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(11));
				StartGlobalGameActivity.this.globalIdInput.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().body);				
				StartGlobalGameActivity.this.playWithFriendsButton.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx(StartGlobalGameActivity.this.isLandscape ? 24 :26);
				StartGlobalGameActivity.this.playWithFriendsButton.getLayoutParams().width = StartGlobalGameActivity.this.scaleWidthPx(StartGlobalGameActivity.this.isLandscape ? 46 : 48);
				StartGlobalGameActivity.this.playWithFriendsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(StartGlobalGameActivity.this.isLandscape ? 17 : 18));
				StartGlobalGameActivity.this.playWithFriendsButton.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().body);
				StartGlobalGameActivity.this.playWithFriendsButton.setPadding(StartGlobalGameActivity.this.scaleWidthPx(18), 0, StartGlobalGameActivity.this.scaleWidthPx(18), StartGlobalGameActivity.this.scaleWidthPx(3));
				StartGlobalGameActivity.this.searchCloseButton.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx((StartGlobalGameActivity.this.isLandscape) ? 24 : 26);
				StartGlobalGameActivity.this.searchCloseButton.getLayoutParams().width = StartGlobalGameActivity.this.scaleWidthPx((StartGlobalGameActivity.this.isLandscape) ? 46 : 48);
				StartGlobalGameActivity.this.searchCloseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(StartGlobalGameActivity.this.isLandscape ? 17 : 18));
				StartGlobalGameActivity.this.searchCloseButton.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().body);									
				StartGlobalGameActivity.this.searchButtonIcon.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx(StartGlobalGameActivity.this.isLandscape ? 24 : 26);
				StartGlobalGameActivity.this.searchButtonIcon.getLayoutParams().width = StartGlobalGameActivity.this.scaleWidthPx((StartGlobalGameActivity.this.isLandscape) ? 46 : 48);
				StartGlobalGameActivity.this.searchButtonIcon.setPadding(
					StartGlobalGameActivity.this.scaleWidthPx(2), 
					StartGlobalGameActivity.this.scaleWidthPx(2), 
					StartGlobalGameActivity.this.scaleWidthPx(2), 
					StartGlobalGameActivity.this.scaleWidthPx(2));				
				StartGlobalGameActivity.this.languageContainer.setPadding(
					StartGlobalGameActivity.this.scaleWidthPx(5), 
					StartGlobalGameActivity.this.scaleWidthPx(5), 
					StartGlobalGameActivity.this.scaleWidthPx(5), 
					StartGlobalGameActivity.this.scaleWidthPx(10));
				StartGlobalGameActivity.this.friendsContainer.setPadding(
					StartGlobalGameActivity.this.scaleWidthPx(0), 
					StartGlobalGameActivity.this.scaleWidthPx(5), 
					StartGlobalGameActivity.this.scaleWidthPx(0), 
					StartGlobalGameActivity.this.scaleWidthPx(5));												
				StartGlobalGameActivity.this.playWithFriendsContainer.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx(StartGlobalGameActivity.this.isLandscape ? 20 : 30);
				StartGlobalGameActivity.this.playWithFriendsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(StartGlobalGameActivity.this.isLandscape ? 13 : 14));
				StartGlobalGameActivity.this.playWithFriendsLabel.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().label);				
				// One shared params object (90 by 30 scaled, right margin 14) is applied to all
				// four dictionary buttons, so they always match in size.
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(StartGlobalGameActivity.this.scaleWidthPx(90), StartGlobalGameActivity.this.scaleWidthPx(30));
				ll.setMargins(0, StartGlobalGameActivity.this.scaleWidthPx(0), StartGlobalGameActivity.this.scaleWidthPx(14), 0);										
				StartGlobalGameActivity.this.nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(11));
				StartGlobalGameActivity.this.nextButton.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().body);
				StartGlobalGameActivity.this.nextButton.setPadding(StartGlobalGameActivity.this.scaleWidthPx(17),StartGlobalGameActivity.this.scaleWidthPx(5),StartGlobalGameActivity.this.scaleWidthPx(17),StartGlobalGameActivity.this.scaleWidthPx(5));
				// Each layout pass hides the dictionary panel, so a rotation returns to the friend
				// list.
				StartGlobalGameActivity.this.languagePanel.setVisibility(View.GONE);
				StartGlobalGameActivity.this.languageHeaderLayout.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx(30);							
				StartGlobalGameActivity.this.dictionaryDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(14));
				StartGlobalGameActivity.this.dictionaryDialogTitle.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().label);				
				StartGlobalGameActivity.this.usButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(12));
				StartGlobalGameActivity.this.usButton.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().body);
				StartGlobalGameActivity.this.usButton.setLayoutParams(ll);
				StartGlobalGameActivity.this.ukButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(12));
				StartGlobalGameActivity.this.ukButton.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().body);
				StartGlobalGameActivity.this.ukButton.setLayoutParams(ll);
				StartGlobalGameActivity.this.frButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(12));
				StartGlobalGameActivity.this.frButton.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().body);
				StartGlobalGameActivity.this.frButton.setLayoutParams(ll);
				StartGlobalGameActivity.this.itButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(12));
				StartGlobalGameActivity.this.itButton.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().body);
				StartGlobalGameActivity.this.itButton.setLayoutParams(ll);							
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(StartGlobalGameActivity.this.scaleWidthPx((StartGlobalGameActivity.this.isLandscape ? 28 : 32)), StartGlobalGameActivity.this.scaleWidthPx((StartGlobalGameActivity.this.isLandscape ? 28 : 32)));	
				llp.setMargins(0,0,StartGlobalGameActivity.this.scaleWidthPx(5),0);
				StartGlobalGameActivity.this.myGlobalIdIcon.setLayoutParams(llp);
				StartGlobalGameActivity.this.playWithFriendsIcon.setLayoutParams(llp);								
				// Tapping anywhere on the input row shows the cursor, focuses the field and asks
				// for the soft keyboard.
				StartGlobalGameActivity.this.playWithFriendsBody.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StartGlobalGameActivity.this.globalIdInput.setCursorVisible(true);
						StartGlobalGameActivity.this.globalIdInput.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(StartGlobalGameActivity.this.globalIdInput, InputMethodManager.SHOW_IMPLICIT);
					}
				});						
				// On key down, Enter and D-pad center submit the search and consume the key; all
				// other keys pass through to the field.
				StartGlobalGameActivity.this.globalIdInput.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_DPAD_CENTER:
							case KeyEvent.KEYCODE_ENTER:
								submitFriendSearch();
								return true;
							default:
								break;
							}
						}
						return false;
					}
				});
				// Offers its own Copy and Paste menu, because the system selection menu is turned
				// off by the action mode callback set further down.
				StartGlobalGameActivity.this.globalIdInput.setOnLongClickListener(new View.OnLongClickListener()
				{ /// Long Press Handler
					@Override
					public boolean onLongClick(View v) {
						PopupMenu popup = new PopupMenu(StartGlobalGameActivity.this, StartGlobalGameActivity.this.globalIdInput );
						popup.getMenu().add("Copy");
						popup.getMenu().add("Paste");
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {								
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// Matches on the menu title text, so these strings must stay
								// identical to the ones added above.
								switch (item.getTitle().toString()) {
								case "Copy":
									copyGlobalId(StartGlobalGameActivity.this.globalIdInput);
									break;
								case "Paste":
									pasteGlobalId(StartGlobalGameActivity.this.globalIdInput);
									break;
								default:
									break;
								}
								return false;
							}
						});
						popup.show();
						return true;
					}
				});
				// The cursor stays hidden until the first touch is released on the field.
				StartGlobalGameActivity.this.globalIdInput.setCursorVisible(false);
				StartGlobalGameActivity.this.globalIdInput.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) {						
						// Returning false lets the EditText handle the touch as usual.
						if(event.getAction() == MotionEvent.ACTION_UP)
						{
							StartGlobalGameActivity.this.globalIdInput.setCursorVisible(true);
						}
						return false;
					}
				});
				// The previous formatter is removed first so repeated layout passes leave exactly
				// one watcher attached.
				if (idWatcher != null) {
					StartGlobalGameActivity.this.globalIdInput.removeTextChangedListener(idWatcher);
				}
				idWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					@Override
					public void afterTextChanged(Editable s) {
						String text = StartGlobalGameActivity.this.globalIdInput.getText().toString();
						if (text.matches(guidPattern)) {
							// A typed dash survives only at length 5 or 10, right after the fourth
							// or eighth digit; anywhere else it is deleted.
							if (s.length() > 0 && (int) s.charAt(s.length()-1) == '-' ) {
								if (s.length() != 5 && s.length() != 10) {
									s.replace(s.length()-1, s.length(), "");
								}
							}
							// Same length as before with a dash as the last character seen means
							// the edit left the text at a group boundary; the trailing character
							// is cut off.
							if (lastInputLength == s.length() && (s.length() == 4 || s.length() == 9) && lastChar == '-') {
								String currentText =s.toString().substring(0, s.length()-1);
								globalIdInput.setText(currentText);
							} else if (lastInputLength <= s.length() && (s.length() == 4 || s.length() == 9)) {
								StartGlobalGameActivity.this.globalIdInput.append("-");
								int len = s.length();
							} else if (lastInputLength >= s.length() && (s.length() == 4 || s.length() == 9)) {
								String currentText =s.toString().substring(0, s.length()-1);
								globalIdInput.setText(currentText);  
								int len = s.length();
							} else if (s.length() > 14) {
								String currentText =s.toString().substring(0, 14);
								globalIdInput.setText(currentText);
							}
							lastInputLength =s.length();
							// Green marks a complete 14-character ID and red an incomplete one;
							// email-like text is always shown green.
							if (StartGlobalGameActivity.this.globalIdInput.length() == 14) {
								StartGlobalGameActivity.this.globalIdInput.setTextColor(Color.parseColor("#259b24"));
							} else {
								StartGlobalGameActivity.this.globalIdInput.setTextColor(Color.parseColor("#bf0000"));
							} 
							// Moves the cursor to the end, because setText and append can leave it
							// elsewhere.
							StartGlobalGameActivity.this.globalIdInput.setSelection(StartGlobalGameActivity.this.globalIdInput.getText().length());
						} else {
							StartGlobalGameActivity.this.globalIdInput.setTextColor(Color.parseColor("#259b24"));
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						// Only ID-like text records its last character; email input never drives
						// the dash logic.
						if (StartGlobalGameActivity.this.globalIdInput.getText().toString().matches(guidPattern)) {
							if (s.length() > 0) {
								lastChar =s.charAt(s.length() - 1);
							}
						}
					}			                   
				};
				StartGlobalGameActivity.this.globalIdInput.addTextChangedListener(idWatcher);
				// Returning false from onCreateActionMode blocks the system selection toolbar, so
				// the long-press popup is the only copy and paste route.
				StartGlobalGameActivity.this.globalIdInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
					@Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
					@Override public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
					@Override public void onDestroyActionMode(ActionMode mode) { }
					@Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false;  }
				});				
			}		
		});
	}
	
	/**
	 * On the UI thread, hides the keyboard and switches between search mode and compact mode.
	 * Visible pins the language container to the bottom, shows the list holder for this
	 * orientation and swaps the search icon for the close button. Not visible places the container
	 * below the add row and hides both holders.
	 */
	private void toggleSearch(final boolean visible) {		
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					StartGlobalGameActivity.this.hideKeyboard(null);
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (visible) {
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					} else {
						rlp.addRule(RelativeLayout.BELOW, R.id.rlAddContainer);
					}
					StartGlobalGameActivity.this.languageContainer.setLayoutParams(rlp);
					if (StartGlobalGameActivity.this.isLandscape) {	
						StartGlobalGameActivity.this.friendListHolderLandscape.setVisibility(visible ? View.VISIBLE : View.GONE);
						StartGlobalGameActivity.this.friendListHolder.setVisibility(View.GONE);
					} else {						
						StartGlobalGameActivity.this.friendListHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
						StartGlobalGameActivity.this.friendListHolderLandscape.setVisibility(View.GONE);
					}					
					StartGlobalGameActivity.this.searchButtonIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
					StartGlobalGameActivity.this.searchCloseButton.setVisibility(visible ? View.VISIBLE : View.GONE);					
				} catch (Exception e) {
					logException(e);
				}
			}
		});
	}
	
	
	/**
	 * Blocking profile lookup, so it must run off the UI thread. It returns guid, name and avatar,
	 * or null when there is no response, the server reports FAILURE, the player is not in the
	 * data, or an exception occurs. The first two cases also play the timeout sound and show an
	 * error.
	 */
	public String[] fetchProfile(String fbId) {
		String[] profile = null;
		try {
			JSONArray guids = new JSONArray();
			guids.put(0,fbId);
			JSONObject requestJSON = new JSONObject();			
			requestJSON.put("action", "getprofile");
			requestJSON.put("guids", guids);
			requestJSON.put("uuid", GameConstants.pendingMessage);
			requestJSON.put("guid", GameConstants.pendingTarget);
			requestJSON.put("channel", "lxls");			
			requestJSON.put("device", "AP");
			
			JSONObject jSONObject;
			int retry = 0;
			// Sends at least once and retries while the response is null, for at most three
			// attempts.
			do {
				jSONObject = HttpClient.postJson("https://api.tileplay.example/api/user?", requestJSON);	
				retry++;
			} while (retry < 3 && jSONObject == null);
			if (jSONObject != null) {
				if (jSONObject.optString("check").equalsIgnoreCase("FAILURE")) {
					this.prefs.playSound(GameConstants.moveTimeout);
					hideLoadingDialogOnUi();
					showErrorDialog(R.string.d_message, jSONObject.optString("msg"));
				} else {
					JSONObject data = jSONObject.optJSONObject("data");
					JSONObject player = null;
					// The response data is keyed by the requested guid, so the player object is
					// read back with the same id.
					if (data != null) player = data.optJSONObject(fbId);
					if (player != null) {
						profile = new String[3];
						profile[0] = fbId;
						profile[1] = player.optString("name");
						profile[2] = player.optString("avtar");
					}
				}			
			} else {
				this.prefs.playSound(GameConstants.moveTimeout);
				showErrorDialog(R.string.d_message, getString(R.string.failure_message_incorrect_id));
			}
		} catch (Exception e) {
            logException(e);
        }
		return profile;
	}	
					
	
	/**
	 * Creates the ad manager if it is missing, then hands over the "goPreviousScreen" tag, the
	 * same tag logScreenView answers by finishing this screen.
	 */
	public void goBack() {
		if (adManager == null) {	adManager = InterstitialAdManager.getInstance(this);}
		if (adManager != null) {
			adManager.showInterstitialOrProceed("goPreviousScreen");
		} 
	}
	
	@Override
	public void logScreenView(String screenName) {
		// Only "goPreviousScreen" has an effect: it closes this screen with a slide-right
		// transition; other names are ignored.
		switch(screenName) {
			case "goPreviousScreen":
				finish();				
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);			
			break;
		}
	}
	
	@Override
	public void ensureGameManager() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					GameConstants.settingsActivityClass = GameBoardActivity.class;
					launchIntent = new Intent(StartGlobalGameActivity.this, GameConstants.settingsActivityClass);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(launchIntent, 10005);
					overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);																		
				} catch (Exception e) {
					logException(e);
				}			
			}
		});
	}
	
	/**
	 * Uses only the first clipboard item: all non-digits are removed and the rest is dashed by
	 * formatGuid. Example: "ID 1234 5678 9012" becomes "1234-5678-9012". A clip with no digits
	 * formats to "" and leaves the field unchanged.
	 */
	void pasteGlobalId(EditText et) {	
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null && cm.getPrimaryClip() != null) {
			ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
			if (item.getText() != null ) {
				String globalId = item.getText().toString().replaceAll("[^0-9]", "");
				globalId = formatGuid(globalId);
				if (!globalId.equals("")) {
					// Clears the field and then inserts, so the ID watcher sees the formatted text
					// arriving as one edit.
					et.setText("");
					et.getText().insert(0, globalId);		
				}
			}			
		}
		
	}
	
	@Override
	public void applyOrientationSetting() {
		// After the parent applies its setting, re-reads the current orientation so the layout
		// code picks matching sizes.
		super.applyOrientationSetting();
		Configuration config = getResources().getConfiguration();
		this.isLandscape = (config.orientation ==  Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * On a worker thread, posts a start-game request with the own ID as p1 and selected friends as
	 * p2 to p4 in list order. On "Success" it reads the game id and the first two players, builds
	 * the launch message, clears the friends and calls startGame. A server failure shows the
	 * server's message; no response shows the network error.
	 */
	public void startNewGame(final boolean useFBFriend, final String dictionaryCode) {
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					StartGlobalGameActivity.this.showLoadingDialog();								
					
					JSONObject requestJSON = new JSONObject();
					requestJSON.put("action", "startnewgame");
					requestJSON.put("channel", "lxls");
					requestJSON.put("platform", "glbl");
					requestJSON.put("source", "GLBLID");
					requestJSON.put("uuid", GameConstants.pendingMessage);
					requestJSON.put("guid", GameConstants.pendingTarget);
					requestJSON.put("dic", dictionaryCode);
					requestJSON.put("boardtype", "N");																							
					requestJSON.put("p1uid", GameConstants.pendingTarget);					
					PlayerSlot slot = null;
					// List index 0, 1 and 2 map to seats 2, 3 and 4; addFriend never lets the list
					// grow past three.
					for(int i = 0; i < selectedFriends.size(); i++) {
						slot = selectedFriends.get(i);
						switch(i) {
							case 0: // Seat 2
								requestJSON.put("p2uid", ""+slot.guid);
								break;
							case 1: // Seat 3
								requestJSON.put("p3uid", ""+slot.guid);
								break;
							case 2: // Seat 4
								requestJSON.put("p4uid", ""+slot.guid);
								break;
						}
					}				
					requestJSON.put("gametype", "ER");
					
					JSONObject jSONObject = HttpClient.postJson("https://api.tileplay.example/api/game?", requestJSON);
					if (jSONObject != null) {
						if (jSONObject.optString("check").equalsIgnoreCase("Success")) {
							// The game id and the players array sit under data, then lxls, in the
							// response.
							JSONObject gameInfo = jSONObject.optJSONObject("data").optJSONObject("lxls");
							String tableId = gameInfo.optString("gid");
							JSONArray players = gameInfo.optJSONArray("players");							
							JSONObject player1 = players.optJSONObject(0);
							JSONObject player2 = players.optJSONObject(1);							
							ChatMessage chatMsg = null;
							// With stored credentials or a hasGoogleLogin sign-in, the message
							// carries player 2's name and both avatars. Otherwise it carries
							// player 2's fb field, the response password and the session user id.
							if (prefs.hasUserCredentials() || prefs.hasGoogleLogin()) {
								String fbId = player2.optString("name");
								String fbId1 = player1.optString("avtar");
								String fbId2 = player2.optString("avtar");
								chatMsg = new ChatMessage(fbId, GameConstants.ScreenTarget.STC_EG);
								chatMsg.setDetailA(fbId1);
								chatMsg.setDetailB(fbId2);
							} else {
								String fbId = player2.optString("fb");
								chatMsg = new ChatMessage(fbId, GameConstants.ScreenTarget.STC_FB);
								chatMsg.setDetailC(jSONObject.optString("password"));
								chatMsg.setDetailA(SessionManager.getInstance(StartGlobalGameActivity.this).getUser().getUserId());
								chatMsg.setDetailB(fbId);
							}															
							chatMsg.setTitle(tableId);							
							// Friends are cleared before the board opens, so this screen would
							// start empty if shown again.
							clearFriends();							
							startGame(chatMsg);
						} else {
							StartGlobalGameActivity.this.prefs.playSound(GameConstants.moveTimeout);							
							StartGlobalGameActivity.this.showErrorDialog(R.string.d_message, jSONObject.optString("msg"));
							StartGlobalGameActivity.this.hideLoadingDialogOnUi();
						}
					} else {
						StartGlobalGameActivity.this.hideLoadingDialogOnUi();	
						StartGlobalGameActivity.this.prefs.playSound(GameConstants.moveTimeout);						
						StartGlobalGameActivity.this.showErrorDialog(R.string.d_oops, StartGlobalGameActivity.this.getResources().getString(R.string.network_err_msg));
					}										
				} catch (Exception e) {
					StartGlobalGameActivity.this.hideLoadingDialogOnUi();
					logException(e);
				}			
			}			
		})).start();					
	}
		
	@Override
	public void init() {
		if (firstLoad) {
			refreshLayout();
		}		
		registerGameCallbacks();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 10005: {
				Intent resultData = new Intent();
				resultData.putExtra("fromboard", true);
				setResult(resultCode, resultData);
				finish();	
			} break;
			default: break;
		}  
	}
	
	@Override
	public void onClick(final View v) {
		prefs.playSound(GameConstants.tilesLeft);
		switch (v.getId()) {
			case R.id.backborder:
			case R.id.ivFBFriendContainerBack:
				goBack();
				break;
			case R.id.btn_PlayWithFriendsBody:
				submitFriendSearch();					
				break;
			case R.id.ib_SearchFriend:
				toggleSearch(true);
				break;			
			case R.id.iv_sharetab :
			case R.id.ll_MyGlobalID :
			case R.id.ll_sharetab :					
				// The share prompt cannot be dismissed by tapping outside; only Share, which opens
				// ShareDialog2, or Cancel closes it.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(getResources().getString(R.string.share_lex_id));
				alertDialogBuilder.setMessage(getResources().getString(R.string.globalid_share_dialog_msg)).setPositiveButton(getResources().getString(R.string.share), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						ShareDialog2 shareDialog = new ShareDialog2(StartGlobalGameActivity.this, null);
						shareDialog.show();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {				
						dialog.dismiss();
					}
				}).setCancelable(false).show();
				break;		
			// Tapping the overlay around the confirmation view cancels like the cancel button and
			// drops the pending profile.
			case R.id.rlBottomDialogView:
				hideViewWithAnimation(rootLayout);
				pendingPlayer = null;
				break;						
			case R.id.tv_SelectUS:
				highlightCountry("US");
				startNewGame(false, GameConstants.DictionaryCode.twl.name());
				break;
			case R.id.tv_SelectUK:
				highlightCountry("UK");
				startNewGame(false, GameConstants.DictionaryCode.sow.name());
				break;
			case R.id.tv_SelectFR:
				highlightCountry("FR");
				startNewGame(false, GameConstants.DictionaryCode.fr.name());
				break;
			case R.id.tv_SelectIT:
				highlightCountry("IT");
				startNewGame(false, GameConstants.DictionaryCode.it.name());
				break;
			case R.id.tvSearchCloseBtn: toggleSearch(false); break;
			case R.id.tv_next:					
				languagePanel.setVisibility(View.VISIBLE);
				showContainer.setVisibility(View.GONE);		
				highlightCountry(this.prefs.getDictionary());
				break;
		}
	}
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		 applyOrientationSetting();			
		 if (this.pendingPlayer != null) {
			 addFriendFromProfile(this.pendingPlayer, false);
		 }
		 refreshLayout();
	 }
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyThemeSetting();
		setContentView(R.layout.start_globalgame_layout);	
		applyOrientationSetting();
		// Extract data from our intent
		this.playerGuids = getIntent().getStringExtra("playerguids");
		// Initialize view elements
		this.addContainer = (RelativeLayout)findViewById(R.id.rlAddContainer);
		this.friendHeadingLayout = (RelativeLayout)findViewById(R.id.friendHeading);
		this.logoImage = (ImageView)findViewById(R.id.ivMirenor);
		this.mainBodyLayout = (RelativeLayout)findViewById(R.id.rlMainBodyTag);
		this.backImage = (ImageView)findViewById(R.id.ivFBFriendContainerBack);
		this.backImage.setOnClickListener(this);
		this.myGlobalIdLayout = (LinearLayout) findViewById(R.id.ll_MyGlobalID);
		this.myGlobalIdLayout.setOnClickListener(this);
		this.friendListHolder = (LinearLayout)findViewById(R.id.llFriendListHolder);
		this.friendListHolderLandscape = (LinearLayout)findViewById(R.id.llFriendListHolderLandscape);
		this.playWithFriendsRoot = (LinearLayout)findViewById(R.id.rl_PlayWithFriendsBody);
		this.playWithFriendsBody = (LinearLayout) findViewById(R.id.ll_PlayWithFriendsBody);
		this.myGlobalIdTitle = (TextView) findViewById(R.id.tvMyGlobalIDTitle);
		this.myGlobalIdText = (TextView) findViewById(R.id.tvMyGlobalID);		
		this.playWithFriendsHeader = (TextView) findViewById(R.id.tv_PlayWithFriendsHeader);
		this.globalIdInput = (EditText) findViewById(R.id.et_PlayWithFriendsBody);
		this.playButtonLayout = (LinearLayout) findViewById(R.id.ll_btnPlayWithFriendsbody);
		this.playWithFriendsButton = (TextView) findViewById(R.id.btn_PlayWithFriendsBody);
		this.playWithFriendsButton.setOnClickListener(this);
		this.searchCloseButton = (TextView)findViewById(R.id.tvSearchCloseBtn);		
		this.searchCloseButton.setOnClickListener(this);
		this.searchButtonIcon = (ImageView)findViewById(R.id.ib_SearchFriend);
		this.searchButtonIcon.setOnClickListener(this);		
		this.shareTabLayout = (LinearLayout)findViewById(R.id.ll_sharetab);		
		this.shareTabLayout.setOnClickListener(this);
		this.shareIcon = (ImageView)findViewById(R.id.iv_sharetab);
		this.shareIcon.setOnClickListener(this);
		// Overlay that holds the confirmation view; clicks on it go to onClick, which cancels.
		this.rootLayout = (RelativeLayout)findViewById(R.id.rlBottomDialogView);
		this.rootLayout.setOnClickListener(this);
		this.adManager = InterstitialAdManager.getInstance(this);
		this.languageContainer = (RelativeLayout)findViewById(R.id.rlFriendLangContainer);
		this.showContainer = (RelativeLayout)findViewById(R.id.rlShowContainer);
		this.playWithFriendsContainer = (RelativeLayout)findViewById(R.id.rl_playWithFriendsContainer);
		this.playWithFriendsLabel = (TextView)findViewById(R.id.tv_playWithFriends);
		this.friendsContainer = (LinearLayout)findViewById(R.id.ll_allTextViewContainer);
		this.nextButton = (TextView)findViewById(R.id.tv_next);		
		this.nextButton.setOnClickListener(this);		
		this.languagePanel = (RelativeLayout)findViewById(R.id.rl_LanguageContainer);
		this.languageHeaderLayout = (RelativeLayout)findViewById(R.id.rl_LanguageHeaderDisplay);
		this.dictionaryDialogTitle = (TextView)findViewById(R.id.tv_DictionaryDialog);
		this.dictionaryButtonsLayout = (LinearLayout)findViewById(R.id.ll_bottonContainerDictionarySelect);		
		this.usButton = (TextView)findViewById(R.id.tv_SelectUS);
		this.usButton.setOnClickListener(this);
		this.ukButton = (TextView)findViewById(R.id.tv_SelectUK);
		this.ukButton.setOnClickListener(this);
		this.frButton = (TextView)findViewById(R.id.tv_SelectFR);
		this.frButton.setOnClickListener(this);
		this.itButton = (TextView)findViewById(R.id.tv_SelectIT);
		this.itButton.setOnClickListener(this);						
		this.scrollView = (ScrollView)findViewById(R.id.scorller) ;
		this.myGlobalIdIcon = (ImageView)findViewById(R.id.iv_MyGlobalID);
		this.playWithFriendsIcon = (ImageView)findViewById(R.id.iv_PlayWithFriendsHeader);
		this.contentLayout = (LinearLayout)findViewById(R.id.llAcceptRmchNotification);
		if (this.playerGuids != null) {
			loadPlayersFromIntent();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		firstLoad = false;
	}
	
	/**
	 * On the UI thread, returns to the friend list and adds the player only if fewer than three
	 * are selected and the guid is not already present. All rows are then rebuilt from
	 * selectedFriends, keeping views in list order. Each row shows the avatar, name, 4-4-4 ID and
	 * a "-" button that removes that friend.
	 */
	public void addFriend(final String guid, final PlayerEntry player, final int slot, final boolean invited) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {	
					languagePanel.setVisibility(View.GONE);
					StartGlobalGameActivity.this.showContainer.setVisibility(View.VISIBLE);  
					if ((selectedFriends.size() < StartGlobalGameActivity.this.maxFriends) && (!containsFriend(guid))) {
						PlayerSlot playerSlot = new PlayerSlot();
						playerSlot.guid = guid;
						playerSlot.info = player;
						// toSlot turns the caller's seat request into a free one; -1 stays -1.
						playerSlot.slot = toSlot(slot);
						playerSlot.invited = invited;
						selectedFriends.add(playerSlot);						
						StartGlobalGameActivity.this.friendsContainer.removeAllViews();
						for (PlayerSlot ps : selectedFriends) {
							PlayerEntry pe = ps.info;
							String ps_guid = ps.guid;
							final View addSlot = getLayoutInflater().inflate(R.layout.start_game_friendelement, StartGlobalGameActivity.this.friendsContainer, false);
							RelativeLayout rl = (RelativeLayout)addSlot.findViewById(R.id.rlFacebookFriendBody);
							rl.getLayoutParams().height = StartGlobalGameActivity.this.scaleWidthPx(45);								
							RelativeLayout rlLeft =(RelativeLayout)addSlot.findViewById(R.id.rlIconContainer);
							int widthHeight = StartGlobalGameActivity.this.scaleWidthPx(25);
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rlLeft.getLayoutParams();
							layoutParams.width = widthHeight;
							layoutParams.height = widthHeight;
							layoutParams.setMargins(0, 0,StartGlobalGameActivity.this.scaleWidthPx(5),0);
							rlLeft.setLayoutParams(layoutParams);
							int imageWidthHeight = StartGlobalGameActivity.this.scaleWidthPx(20);
							ImageView imageView = (ImageView) addSlot.findViewById(R.id.ivFacebookImageContainer);
							imageView.getLayoutParams().width = imageWidthHeight;
							imageView.getLayoutParams().height = imageWidthHeight;
							// isFacebook entries load a remote photo; all others use the tile
							// drawable at the index parsed from the alias.
							if (pe.isFacebook()) {
								loadAvatarImage(pe.getPhotoUrl(), imageView, GameConstants.FacebookRequestType.FB_SESSIONS, false);
							}
							else {
								imageView.setImageResource(GameConstants.tileDrawables[Integer.parseInt(pe.getAlias())]);
							}
							TextView nameText = (TextView) addSlot.findViewById(R.id.txtFacebookName);
							nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(15));
							nameText.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().body);
							nameText.setText(pe.getFullName());
							TextView tv = (TextView) addSlot.findViewById(R.id.tvGlobalID);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(13));
							tv.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().body);																
							// Splits the stored 12-digit guid into 4-4-4 groups: "123456789012"
							// becomes "1234-5678-9012". The span below colors the whole string,
							// from 0 to its length.
							String text = ps_guid.substring(0, 4) + "-" + ps_guid.substring(4, 8) + "-" + ps_guid.substring(8);			                   
							SpannableString spannable = new SpannableString(text);			                    
							spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(StartGlobalGameActivity.this, R.color.google_red)), (text.length()-text.length()), text.length(), 
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tv.setText(spannable);
							TextView invite = (TextView) addSlot.findViewById(R.id.txtPlayingInvite);						
							invite.setText("-");
							invite.getLayoutParams().width = StartGlobalGameActivity.this.scaleWidthPx(30);
							invite.setTextSize(TypedValue.COMPLEX_UNIT_PX,StartGlobalGameActivity.this.scaleDensityPx(15));
							invite.setTypeface(StartGlobalGameActivity.this.appStorage.getFonts().body);
							// The button is tagged with the guid rather than an index, so after
							// other rows are removed the click still finds the friend's current
							// position.
							invite.setTag(ps_guid);
							invite.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										String tag = (String)v.getTag();
										int index = indexOfFriend(tag);
										removeFriend(index);
									} catch (Exception e) {
										logException(e);
									}				
								}
							});		
							StartGlobalGameActivity.this.friendsContainer.addView(addSlot);
						}
					}
					languageContainer.setVisibility((selectedFriends.size() > 0) ? View.VISIBLE : View.GONE);
					nextButton.setVisibility((selectedFriends.size() > 0) ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					logException(e);
				}		
			}
		});
	}
	
	
	/**
	 * Copies the field text as a plain-text clip; empty text and a missing clipboard service are
	 * skipped.
	 */
	void copyGlobalId(EditText et) {
		String globalId = et.getText().toString();
		if (globalId !=null && !globalId.equals("")) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Wordosaur ID", globalId);
			if(clipboard !=null) {
				clipboard.setPrimaryClip(clip);
			}
		}
	}
	
	@Override
	public void onKeyPressed(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:					
				if (languagePanel.getVisibility() == View.VISIBLE)
				{
					showContainer.setVisibility(View.VISIBLE); 
					languagePanel.setVisibility(View.GONE);					
				} else if (this.rootLayout.getVisibility() == View.VISIBLE){
					hideViewWithAnimation(this.rootLayout);
					pendingPlayer = null;
				}else {
					goBack();
				}
				break;			
		}
	}
	
	/**
	 * Blocking, so it runs on a worker thread. Input shorter than 12 characters is skipped.
	 * Otherwise the guids are split on commas and fetched one by one, and each profile is added
	 * while fewer than three are selected and it is not a duplicate. Example:
	 * "111122223333,444455556666" makes two profile requests. createTable closes search, but only
	 * in portrait.
	 */
	public void loadFriendsFromGuids(String playerGuids, boolean createTable) 
	{
		try
		{
			if (playerGuids != null && playerGuids.length() >= 12) {
				String[] guidArray = playerGuids.split(",");
				for(int j = 0; j < guidArray.length; j++)
				{
					String guid = guidArray[j];												
					String[] profile = fetchProfile(guid);	
					if ((profile != null) && (this.selectedFriends.size() < this.maxFriends) && (!containsFriend(profile[0]))) {
						addFriend(profile[0], new PlayerEntry(profile[0], profile[0], profile[1], profile[2]), -1, false);
					}		
				}
			}
			if (createTable && !isLandscape) {
				toggleSearch(false);
			}								
		} catch (Exception e) {
			logException(e);
		}
	}
	
	/**
	 * Adds dashes after the fourth and eighth characters and drops anything past twelve; input
	 * shorter than four is returned unchanged. Examples: "1234" gives "1234-", "12345" gives
	 * "1234-5", and "12345678901234" gives "1234-5678-9012".
	 */
	String formatGuid(String idText) {
		String formatted = idText;
		if (formatted.length()>=4) {
			formatted = formatted.substring(0, 4) + "-";
			if (idText.length()>=8) {
				formatted +=idText.substring(4, 8) + "-";
				if (idText.length()>=12) {
					formatted += idText.substring(8, 12);
				} else {
					formatted += idText.substring(8,idText.length());
				}
			} else {
				formatted +=idText.substring(4,idText.length());
			}
		}
		return formatted;
	}
	
	/**
	 * On a worker thread, does nothing unless the field has text and both session values exist.
	 * Text that is not a full 14-character ID is treated as an email and resolved to a guid first.
	 * A full ID has its dashes removed and is ignored if it is the own ID. The field is then
	 * cleared, and the loading dialog is hidden whether or not an exception occurs.
	 */
	public void submitFriendSearch() {		
		(new Thread(new Runnable() {
			@Override
			public void run() {							
				try {		
					StartGlobalGameActivity.this.showLoadingDialog();
					String playerId = StartGlobalGameActivity.this.globalIdInput.getText().toString();
					if ((playerId.length() > 0) && (GameConstants.pendingMessage != null) && (GameConstants.pendingTarget != null)) {
						if (!playerId.matches(guidPattern) || playerId.length() != 14) {				
							String guid = lookupGuidByEmail(playerId);
							pendingPlayer = fetchProfile(guid);
							addFriendFromProfile(pendingPlayer, false);
						} else {
							StartGlobalGameActivity.this.hideKeyboard(null);
							playerId = playerId.replace("-", "");
							// Searching for one's own ID adds nothing.
							if (!playerId.equalsIgnoreCase(GameConstants.pendingTarget)) {
								pendingPlayer = fetchProfile(playerId);
								addFriendFromProfile(pendingPlayer, false);
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (StartGlobalGameActivity.this.globalIdInput !=null) {
									StartGlobalGameActivity.this.globalIdInput.setText("");
									StartGlobalGameActivity.this.globalIdInput.clearFocus();
								}
							}
						});
					}
				} catch (Exception e) {
					logException(e);
				}
				StartGlobalGameActivity.this.hideLoadingDialogOnUi();	
			}
		})).start();
	}
		
	/**
	 * Blocking email-to-guid lookup, tried up to three times while the response is null. The guid
	 * is read from data.other under the email itself; on any failure the result is an empty
	 * string.
	 */
	public String lookupGuidByEmail(String otherEmail) {					
		StringBuilder builder = new StringBuilder();
		try {
			JSONObject requestJSON = new JSONObject();
			requestJSON.put("guid", GameConstants.pendingTarget);	
			requestJSON.put("uuid", GameConstants.pendingMessage);	
			requestJSON.put("other", otherEmail);
			JSONObject jSONObject;
			byte counter = 0;
			do {
				jSONObject = HttpClient.post(false, "https://emailgame.tileplay.example/new/emailgame/getGuid", requestJSON);
				// The byte counter only reaches 3, so it cannot overflow.
				counter = (byte) ++counter;
			} while(counter < 3 && jSONObject == null);
			if (jSONObject != null) {
				if (jSONObject.optString("check").equalsIgnoreCase("success")) {
					JSONObject data = jSONObject.optJSONObject("data");
					if (data != null) {
						JSONObject other = data.optJSONObject("other");			
						if (other != null) {
							builder.append(other.optString(otherEmail));							
						}
					}
				}
			}
		} catch (Exception e) {
			logException(e);
		}
		return builder.toString();
	}

	/**
	 * One entry of selectedFriends: the guid without dashes, the seat from toSlot (-1 when none
	 * was requested), the profile shown in the row, and the invited flag passed by the caller.
	 */
	public class PlayerSlot {
		public String guid = null;
		public int slot = 0;
		public PlayerEntry info = null;
		public boolean invited = false;
	}

}
