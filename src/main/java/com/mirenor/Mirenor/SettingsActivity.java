/*
 * Runs the settings screen. It saves on/off toggles to preferences, picks the dictionary, display
 * mode and night mode, and manages the Facebook, Google and site-account (mirenor*) login rows
 * with their notification options. onCreate binds the views. init lays them out on the first run
 * and then calls loadSettingsState to copy stored preferences into the buttons. onClick sends taps
 * either to dialogs or, through string keys, to logScreenView, which starts the other screens.
 * Network work runs on background threads and returns to the UI with runOnUiThread; this covers
 * notification subscriptions through GooglePinSync, the chat and analysis-count requests, and
 * Google registration. Shared state lives in prefs, appStorage, SessionManager and static
 * GameConstants fields, and loginState and the button indexes are kept in step with them.
 */
package com.mirenor.Mirenor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mirenor.ads.AdNetworkInitializer;
import com.mirenor.ads.InterstitialAdManager;
import com.mirenor.models.SettingsImageBtn;
import com.mirenor.models.SettingsTextBtn;
import com.mirenor.playlive.LockableScrollView;
import com.mirenor.support.ApplicationStorage;

import billing.BillingManager;
import app.common.GameConstants;
import app.common.GameConstants.ConnectionChannel;
import app.common.GameConstants.FacebookRequestType;
import app.common.GameConstants.LoginProvider;
import app.common.GameConstants.OrientationMode;
import app.common.GameConstants.PreferenceKey;
import app.common.GameConstants.ScreenTarget;
import app.common.GameConstants.SettingKey;
import app.common.GameConstants.StoreType;
import app.common.GameConstants.ThemeMode;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.common.TrackingSection;
import app.dialog.AvatarSelectionDialog;
import app.game2.ActivityRouter;
import app.game2.FacebookPhotoTask;
import app.game2.GooglePinSync;
import app.game2.NetworkChecker;
import app.game2.SessionManager;
import app.game2.ShareLinkBuilder;
import app.network.HttpClient;
import app.signin.SignInManager;
import app.signin.SignInManager.Action;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings activity also acts as SessionManager's navigation target. Navigation keys handed to
 * the interstitial ad manager are the same strings that logScreenView switches on, so ad and
 * non-ad paths end at the same screen code.
 */
@SuppressLint("InlinedApi")
public class SettingsActivity extends MainActivity implements SessionManager.NavigationTarget {
	
	private ImageView logoView;
	private ImageView backIcon;
	private ImageView mirenorImage;
	private ImageView mirenorAvatar;
	private ImageView facebookImage;
	private ImageView facebookAvatar;
	private LockableScrollView settingsScroll;
	/**
	 * True until onRestart runs and set back to true by clearViews. init only builds GooglePinSync
	 * and lays out the views while it is true, so a restarted activity skips the layout pass and
	 * only reloads state.
	 */
	private boolean firstRun;
	private LinearLayout facebookTextLayout, mirenorTextLayout, secureSection1, secureSection2, secureSection3, googleTextLayout;
	private RelativeLayout headingLayout, mirenorBody, dictionaryBody, soundBody, numberedBoardBody, zoomBody,
				notificationBody, facebookBody, googleBody, userConsentLayout, wordMeaningBody, archiveBody,
				preMoveValidationBody, highPriorityBody, snotificationBody, quickTutorialLayout,
				askToPlayBody, termsPrivacyLayout, userBlockedLayout, autoTilePlaceBody, purchaseAdBody, incomingChatLayout,
				displayModeLayout, nightModeLayout;
	private TextView dictionaryText, mirenorText, mirenorSubText, facebookText, facebookSubText, quickTutorialText, termsPrivacyText, userBlockedText, userConsentText, purchaseAdText,
						wordMeaningText, askToPlayText, autoTilePlaceText, preMoveValidationText, highPriorityText, displayModeText, nightModeText;
	private SettingsTextBtn dictionaryButton, purchaseAdButton, displayModeButton, nightModeButton;
	private SettingsImageBtn soundButton, notificationButton, snotificationButton, numberedBoardButton, autoTilePlaceButton, zoomButton, askToPlayButton, archiveButton, wordMeaningButton,
				highPriorityButton, preMoveValidationButton, incomingChatButton;
	private ImageView supportIcon;
	private AvatarSelectionDialog avatarDialog;
	/**
	 * Read once from the "isLoggedin" intent extra. It decides whether the account, notification,
	 * archive and high-priority rows are laid out and loaded at all; with false those rows stay
	 * hidden and their buttons are never initialised.
	 */
	private boolean loggedIn;
	private LinearLayout dictionaryArrow, purchaseAdArrow;
	private RelativeLayout mainLayout;
	private TextView friendFinderText,soundText,numberedBoardText,zoomText, archiveText,notificationText, incomingChatText, snotificationText;
	/**
	 * True when the screen was opened with "isBoardSetting". It skips the sign-in initialisation
	 * and navigation-target registration, registers with ActivityRouter while resumed, and hides
	 * the more/tutorial/terms/blocked/purchase/dictionary/sound rows.
	 */
	private boolean boardSetting = false;
	private ImageView friendFinderBtnView;
	private RelativeLayout friendFinderBody;
	private ImageView googleImage;
	private ImageView googleAvatar;
	private TextView googleText;
	private TextView googleSubText;
	/**
	 * Scratch values for one Google sign-in. The sign-in listener fills the token, id and name,
	 * GoogleRegisterTask sets registerResult and pendingEmail in the background, and onPostExecute
	 * reads all of them to pick one of its three outcomes.
	 */
	private String pendingEmail = "", googleToken = null, googleId = null, registerResult = null, googleName = null;
	private AlertDialog.Builder googleDisconnectBuilder;
	private boolean googleSignOut;
	/**
	 * Set to true by both back paths before openInterstitialOrGoBack, which then only counts
	 * toward the next ad and leaves at once. While it is true, the Facebook refresh callback also
	 * skips updating the Facebook row.
	 */
	private boolean backPressed;
	/**
	 * Guards the purchase row against opening the purchase screen twice. It goes back to false
	 * only after PurchaseDetailsActivity has been started.
	 */
	private boolean purchaseScreenPending = false;
	private int pendingIndex;
	/**
	 * Created in init on the first run and dropped in releaseCallbacks. The notification,
	 * high-priority, logout and Google-registration flows all use this one instance, and each sets
	 * its own listener on it before calling it, so the most recent listener is the one in effect.
	 */
	private GooglePinSync subscriptionHelper;
	private boolean notificationsEnabled;
	/**
	 * Index pushed into notificationButton when a login row is shown as logged in. It is 1 after a
	 * fresh login, copied from prefs.getServiceInfo() on load and after a Facebook disconnect, and
	 * reset to 0 when no login remains.
	 */
	private int loginState = 0;
	/**
	 * Lazily created by updateChatSetting on its worker thread and cleared in releaseCallbacks.
	 */
	private NetworkChecker mNetworkChecker = null;
	/**
	 * Kept between calls: each disconnect dialog reuses an existing builder, and the OK and Cancel
	 * handlers set the field back to null so the next dialog starts a new one.
	 */
	private AlertDialog.Builder facebookDisconnectBuilder, logoutBuilder;
	private InterstitialAdManager adManager;
	private AlertDialog.Builder dictionaryDialogBuilder;
	/**
	 * Holds whichever display-mode or night-mode dialog was last created; each new dialog replaces
	 * the reference.
	 */
	private AlertDialog activeDialog;
	private Vector<String> dictionaryList;
	private ShareLinkBuilder syncHelper;
	/**
	 * Text for the analysis-count button. It is written on the request thread in
	 * loadAnalyzeGameCount and read in the UI runnable posted right after, and it defaults to "0".
	 */
	private String analyzeGamesLeft = "0";
	private TextView analyzeGameCount;
	/**
	 * Static so that it lives outside the activity instance. logScreenView stores the current
	 * dictionary index here before starting DictionarySelectionActivity with request 10022, and
	 * onActivityResult reads it back to set the button and log the chosen dictionary.
	 */
	public static int dictionaryIndex;
	
	/**
	 * Starts every view reference at null and firstRun at true; onCreate fills the views in and
	 * clearViews returns them to this state.
	 */
	public SettingsActivity() {
		logoView = null;
		backIcon = null;
		mirenorImage = null;
		mirenorAvatar = null;
		facebookImage = null;
		facebookAvatar = null;
		firstRun = true;
		headingLayout = null;
		settingsScroll = null;
		mirenorBody = null;
		dictionaryArrow = null;
		friendFinderBody= null;
		soundBody = null;
		numberedBoardBody = null;
		zoomBody = null;
		displayModeLayout = null;
		nightModeLayout = null;
		wordMeaningBody = null;
		archiveBody = null;
		notificationBody = null;
		googleBody = null;
		mirenorTextLayout = null;
		facebookBody = null;
		facebookTextLayout = null;
		secureSection1 = null; 
		secureSection2 = null; 
		snotificationBody = null;
		dictionaryText = null;
		soundText = null;
		friendFinderBtnView = null;
		numberedBoardText = null;
		zoomText = null;
		displayModeText = null;
		nightModeText = null;
		archiveText = null;
		notificationText = null;
		mirenorText = null;
		mirenorSubText = null;
		facebookText = null;
		facebookSubText = null;
		soundButton = null;
		dictionaryButton = null;
		notificationButton = null;
		numberedBoardButton = null;
		zoomButton = null;
		displayModeButton = null;
		nightModeButton = null;
		archiveButton = null;
		snotificationText = null;
		snotificationButton = null;
		quickTutorialText = null;
		termsPrivacyText = null;
		userConsentText = null;
		purchaseAdText = null;
		wordMeaningText = null;
		askToPlayText = null;
		purchaseAdButton = null;
		autoTilePlaceText = null;
		autoTilePlaceButton = null;
		userBlockedText = null;
		userConsentLayout = null;
		quickTutorialLayout = null;
		highPriorityText = null;
		askToPlayButton = null;
		wordMeaningButton = null;
		termsPrivacyLayout = null;
		userBlockedLayout = null;
		purchaseAdBody = null;
		incomingChatLayout = null;
		incomingChatButton = null;
		preMoveValidationButton = null;
		highPriorityButton = null;
		preMoveValidationBody = null;
		purchaseAdArrow = null;
		highPriorityBody = null;
		preMoveValidationText = null;
		incomingChatText = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so whatever theme it applies is in place when the settings
		// layout is inflated.
		applyThemeSetting();
		setContentView(R.layout.settings);
		// The extra is read only when present, so boardSetting keeps its false default for normal
		// launches.
		if(getIntent().hasExtra("isBoardSetting"))
		boardSetting = getIntent().getBooleanExtra("isBoardSetting", false);
		
		// The sign-in helper is only initialised for the full settings screen; the board variant
		// has no Google sign-in row to serve.
		if (!boardSetting) {
			SessionManager.getInstance(this).getStorage().handleAction(Action.initialize);
		}
		
		applyOrientationSetting();
		// A missing extra counts as logged out, which hides every account-dependent row.
		loggedIn = getIntent().getBooleanExtra("isLoggedin", false);
		
		headingLayout = (RelativeLayout)this.findViewById(R.id.rlnewheading);
		logoView = (ImageView) this.findViewById(R.id.ivMirenor);
		backIcon = (ImageView) this.findViewById(R.id.ivBack);
		backIcon.setOnClickListener(this);
		settingsScroll = (LockableScrollView) this.findViewById(R.id.svSettings);
		supportIcon = (ImageView) this.findViewById(R.id.ivSupport);
		Drawable icon = ContextCompat.getDrawable(SettingsActivity.this, R.drawable.help_tab);
	    // LightingColorFilter multiplies each colour channel by the first colour and then adds the
	    // second, leaving alpha alone. Multiplying by black makes red, green and blue 0, and
	    // adding white raises them to 255, so every visible pixel of the help icon turns white
	    // while its shape and transparency stay as they were.
	    LightingColorFilter color = new LightingColorFilter(Color.parseColor("#FF000000"), Color.WHITE);
	    // mutate gives this view its own drawable state, so the white filter does not spread to
	    // other users of the same help_tab resource.
	    icon.mutate();
	    icon.setColorFilter(color);
	    supportIcon.setImageDrawable(icon);
		supportIcon.setOnClickListener(this);
		mainLayout = (RelativeLayout)this.findViewById(R.id.rlMain);
		quickTutorialLayout = (RelativeLayout) this.findViewById(R.id.rl_quick_tutorial);
		quickTutorialLayout.setOnClickListener(this);
		termsPrivacyLayout = (RelativeLayout) this.findViewById(R.id.rlTermsPrivacy); 
		termsPrivacyLayout.setOnClickListener(this);
		userBlockedLayout = (RelativeLayout) this.findViewById(R.id.rlUserBlocked); 
		userBlockedLayout.setOnClickListener(this);
		userConsentLayout = (RelativeLayout) this.findViewById(R.id.rlUserConsent); 
		userConsentLayout.setOnClickListener(this);
		purchaseAdText = (TextView) this.findViewById(R.id.txt_purchase_one_year_ad);
		purchaseAdBody = (RelativeLayout) this.findViewById(R.id.ll_purchase_one_year_ad_body);
		purchaseAdBody.setOnClickListener(this);
		quickTutorialText = (TextView) this.findViewById(R.id.txt_quick_tutorial);
		termsPrivacyText = (TextView) this.findViewById(R.id.tvTermsPrivacy);
		userConsentText = (TextView) this.findViewById(R.id.tvUserConsentMainTxt);
		userBlockedText = (TextView) this.findViewById(R.id.tvUserBlocked);
		purchaseAdArrow = (LinearLayout) this.findViewById(R.id.ll_purchase_one_year_ad_arrow);
		purchaseAdArrow.setOnClickListener(this);
		purchaseAdButton = (SettingsTextBtn) this.findViewById(R.id.txt_purchase_one_year_ad_btn);
		friendFinderBody = (RelativeLayout) this.findViewById(R.id.ll_friendFinder_body);
		friendFinderText = (TextView)this.findViewById(R.id.txt_friendFinder);
		friendFinderBtnView = (ImageView)this.findViewById(R.id.txt_friendFinder_btn);
		friendFinderBtnView.setOnClickListener(this);
		dictionaryBody = (RelativeLayout)this.findViewById(R.id.ll_dictionary_body);
		dictionaryText = (TextView)this.findViewById(R.id.txt_dictionary);
		dictionaryArrow = (LinearLayout)this.findViewById(R.id.ll_dictionary_arrow);
		dictionaryButton = (SettingsTextBtn)this.findViewById(R.id.txt_dictionary_btn);
		dictionaryButton.setOnClickListener(this);
		soundBody = (RelativeLayout)this.findViewById(R.id.ll_sound_body);
		soundText = (TextView)this.findViewById(R.id.txt_sound);
		soundButton = (SettingsImageBtn)this.findViewById(R.id.txt_sound_btn);
		askToPlayBody = (RelativeLayout)this.findViewById(R.id.ll_ask_to_play_body);
		askToPlayText = (TextView)this.findViewById(R.id.txt_ask_to_play);
		askToPlayButton = (SettingsImageBtn)this.findViewById(R.id.txt_ask_to_play_btn);
		numberedBoardBody = (RelativeLayout)this.findViewById(R.id.ll_numbrd_body);
		numberedBoardText = (TextView)this.findViewById(R.id.txt_numbrd);
		numberedBoardButton = (SettingsImageBtn)this.findViewById(R.id.txt_numbrd_btn);
		autoTilePlaceBody = (RelativeLayout)this.findViewById(R.id.ll_auto_tile_place_body);
		autoTilePlaceText = (TextView)this.findViewById(R.id.txt_auto_tile_place);
		autoTilePlaceButton = (SettingsImageBtn)this.findViewById(R.id.txt_auto_tile_place_btn);
		preMoveValidationBody = (RelativeLayout)this.findViewById(R.id.ll_enable_pre_move_validation);
		preMoveValidationText = (TextView)this.findViewById(R.id.txt_enable_pre_move_validation);
		preMoveValidationButton = (SettingsImageBtn)this.findViewById(R.id.txt_enable_pre_move_validation_btn);
		highPriorityBody = (RelativeLayout)this.findViewById(R.id.ll_enable_high_priority_notifications);
		highPriorityText = (TextView)this.findViewById(R.id.txt_enable_high_priority_notifications);
		highPriorityButton = (SettingsImageBtn)this.findViewById(R.id.txt_enable_high_priority_notifications_btn);
		incomingChatLayout = (RelativeLayout)this.findViewById(R.id.rlInComingChatSetting);
		incomingChatText = (TextView)this.findViewById(R.id.tvInComingChatSetting);
		incomingChatButton = (SettingsImageBtn)this.findViewById(R.id.btnInComingChatSetting);
		zoomBody = (RelativeLayout)this.findViewById(R.id.ll_zoom_body);
		zoomText = (TextView)this.findViewById(R.id.txt_zoom);
		zoomButton = (SettingsImageBtn)this.findViewById(R.id.txt_zoom_btn);
		displayModeLayout = (RelativeLayout) this.findViewById(R.id.ll_display_mode);
		nightModeLayout = (RelativeLayout) this.findViewById(R.id.ll_night_mode);
		displayModeText = (TextView)this.findViewById(R.id.txt_display_mode);
		nightModeText = (TextView)this.findViewById(R.id.txt_night_mode);
		displayModeButton = (SettingsTextBtn)this.findViewById(R.id.txt_display_mode_btn);
		displayModeButton.setOnClickListener(this);
		nightModeButton = (SettingsTextBtn)this.findViewById(R.id.txt_night_mode_btn);
		nightModeButton.setOnClickListener(this);
		wordMeaningBody = (RelativeLayout)this.findViewById(R.id.ll_wordMeaning_body);
		wordMeaningText = (TextView)this.findViewById(R.id.txt_wordMeaning);
		wordMeaningButton = (SettingsImageBtn)this.findViewById(R.id.txt_wordMeaning_btn);
		secureSection1 = (LinearLayout) findViewById(R.id.llSecureSection1); 
		secureSection2 = (LinearLayout) findViewById(R.id.llSecureSection2); 
		secureSection3 = (LinearLayout) findViewById(R.id.llSecureSection3); 
		archiveBody = (RelativeLayout) this.findViewById(R.id.ll_archive_body);
		archiveText = (TextView) this.findViewById(R.id.txt_archive);
		archiveButton = (SettingsImageBtn)this.findViewById(R.id.txt_archive_btn);
		notificationBody = (RelativeLayout)this.findViewById(R.id.ll_notification_body);
		notificationText = (TextView)this.findViewById(R.id.txt_notification);
		notificationButton = (SettingsImageBtn)this.findViewById(R.id.txt_notification_btn);
		snotificationBody =(RelativeLayout)this.findViewById(R.id.ll_snotification_body);
		snotificationText = (TextView)this.findViewById(R.id.txt_snotification);
		snotificationButton = (SettingsImageBtn) this.findViewById(R.id.txt_snotification_btn);
		mirenorBody = (RelativeLayout) this.findViewById(R.id.rl_mirenor_body);
		mirenorBody.setOnClickListener(this);
		mirenorTextLayout = (LinearLayout) this.findViewById(R.id.ll_mirenor_text);
		mirenorText = (TextView) this.findViewById(R.id.txt_mirenor);
		mirenorSubText = (TextView) this.findViewById(R.id.txt_subMirenor);
		mirenorImage = (ImageView) this.findViewById(R.id.iv_mirenor_image);
		mirenorImage.setOnClickListener(this);
		mirenorAvatar = (ImageView) this.findViewById(R.id.iv_mirenor_avatar);
		mirenorAvatar.setOnClickListener(this);
		facebookBody = (RelativeLayout) this.findViewById(R.id.rl_facebook_body);
		facebookBody.setOnClickListener(this);
		facebookTextLayout = (LinearLayout) this.findViewById(R.id.ll_facebook_text);
		facebookText = (TextView) this.findViewById(R.id.txt_facebook);
		facebookSubText = (TextView) this.findViewById(R.id.txt_subFacebook);
		facebookImage = (ImageView) this.findViewById(R.id.iv_facebook_image);
		facebookImage.setOnClickListener(this);
		facebookAvatar = (ImageView) this.findViewById(R.id.iv_facebook_avatar);
		googleBody = (RelativeLayout) this.findViewById(R.id.rl_google_body);
		googleBody.setOnClickListener(this);
		googleImage = (ImageView) this.findViewById(R.id.iv_google_image);
		googleImage.setOnClickListener(this);
		googleTextLayout = (LinearLayout) this.findViewById(R.id.ll_google_text);
		googleText = (TextView) this.findViewById(R.id.txt_google);
		googleSubText = (TextView) this.findViewById(R.id.txt_subGoogle);
		googleAvatar = (ImageView) this.findViewById(R.id.iv_google_avatar);
		googleAvatar.setOnClickListener(this);
		// The bottom dialog overlay is tracked in the inherited rootLayout and contentLayout
		// fields. onKeyPressed and the rlBottomDialogView click both check or hide rootLayout
		// before doing anything else.
		rootLayout = (RelativeLayout) this.findViewById(R.id.rlBottomDialogView);
		rootLayout.setOnClickListener(this);
		contentLayout = (LinearLayout)this.findViewById(R.id.llAcceptRmchNotification);
	}
	
	@Override
	protected void onRestart() {
		// Marks the screen as already built, so the next init call only reloads state and does not
		// lay the views out again.
		super.onRestart();
		firstRun = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The board variant registers itself with ActivityRouter only while in the foreground;
		// onPause unregisters it.
		if(boardSetting)
			ActivityRouter.getInstance().setActivity(this);
		// The ad manager is only obtained while ads apply (no ad purchase and isNotificationsOn
		// false), and only once per instance.
		if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn && adManager == null) {
				// create ad manager
		        adManager = InterstitialAdManager.getInstance(SettingsActivity.this);
			}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Matches onResume: the router drops this activity as soon as it leaves the foreground.
		if(boardSetting)
			ActivityRouter.getInstance().setActivity(null);
	}
	
	/**
	 * Copies stored preferences into every button index and picks which login rows to show as
	 * logged in. init calls it on every run, after the first-run layout pass that creates the
	 * button listeners. Toggles use index 0 for on and 1 for off.
	 */
	private void loadSettingsState()
	{
		if(supportsAds()){
			refreshProStatus();
		}
		if(appStorage.getAdListener()!=null){
			// Installs the purchase callback on each load. The callback compares the bought SKU,
			// ignoring case, with the yearly and monthly ids, shows the matching congratulation
			// and analytics event, and refreshes the pro rows; any other SKU only triggers the
			// refresh.
			appStorage.getAdListener().setListener(new BillingManager.PurchaseCallback() {
				@Override
				public void onSuccess(String skuPurchased) {
					if (skuPurchased.equalsIgnoreCase(appStorage.getAdListener().adFreeYearlyId)) {
						showErrorDialog(R.string.d_congratulations, getString(R.string.lex_one_yr_acc));
						logAnalyticsEvent(TrackingSection.PURCHASE.name(), TrackingAction.ADV_ONE_YEAR_PURCHASE.name(), null, -1);
					} else if (skuPurchased.equalsIgnoreCase(appStorage.getAdListener().noAdsMonthlyId)) {
						showErrorDialog(R.string.d_congratulations, getString(R.string.pro_account, "1 month"));
						logAnalyticsEvent(TrackingSection.PURCHASE.name(), TrackingAction.ADV_HALF_YEAR_PURCHASE.name(), null, -1);
					}					
					refreshProStatus();
				}

				@Override
				public void onFailure() {
					prefs.playSound(GameConstants.moveTimeout);
					showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
				}
			});
		}
		// Each toggle maps a stored boolean to index 0 when true and 1 when false. For example,
		// sounds enabled gives soundButton index 0, which is the same index the listener in
		// layoutSettingsViews writes back as true.
		soundButton.setIndex((prefs.isSoundsEnabled()) ? 0 : 1);
		askToPlayButton.setIndex(prefs.isConfirmMoveEnabled() ? 0 : 1);
		wordMeaningButton.setIndex(prefs.isWordMeaningOn() ? 0 : 1);
		numberedBoardButton.setIndex(prefs.isNumberedBoardOn() ? 0 : 1);
		autoTilePlaceButton.setIndex(prefs.isAutoTilePlaceOn() ? 0 : 1);
		preMoveValidationButton.setIndex(prefs.isMoveCheckEnabled() ? 0 : 1);
		zoomButton.setIndex(prefs.isAutoZoomOn() ? 0 : 1);
		// The chat setting is stored as a string, not a boolean. "n" shows as index 0, and any
		// other value, including "y", shows as index 1; updateChatSetting sends the reverse
		// mapping.
		incomingChatButton.setIndex(prefs.getIncomingChatSetting().equalsIgnoreCase("n") ? 0 : 1);
		// These buttons only got listeners in layoutSettingsViews when loggedIn is true, so they
		// are only loaded under the same condition.
		if (loggedIn) {
			archiveButton.setIndex(prefs.isArchiveList() ? 0 : 1);
			notificationsEnabled = prefs.isArchiveList();
			loginState = prefs.getServiceInfo();
			notificationButton.setIndex(prefs.getServiceInfo());
			snotificationButton.setIndex(prefs.isNotifySoundsOn() ? 0 : 1);
			pendingIndex = prefs.isHighPriority() ? 0 : 1;
			highPriorityButton.setIndex(pendingIndex);
		}
		// Maps the stored dictionary code to the index order of R.array.languages1: "twl" is 0,
		// "fr" is 2 and "it" is 3. Any other value, including an unknown code, falls to 1;
		// onActivityResult names these same four indexes US, UK, FR and IT.
		if(prefs.getDictionary().equalsIgnoreCase("twl"))
			dictionaryButton.setIndex(0);
		else if(prefs.getDictionary().equalsIgnoreCase("it"))
			dictionaryButton.setIndex(3);
		else if(prefs.getDictionary().equalsIgnoreCase("fr"))
			dictionaryButton.setIndex(2);
		else
			dictionaryButton.setIndex(1);
		
		// Night mode index order matches showNightModeDialog: Auto is 0 and Dark is 1. Every other
		// stored value, such as Light, shows as 2.
		if(prefs.getNightMode().equalsIgnoreCase(ThemeMode.Auto.name())){
			nightModeButton.setIndex(0);
		}else if(prefs.getNightMode().equalsIgnoreCase(ThemeMode.Dark.name())){
			nightModeButton.setIndex(1);
		}else{
			nightModeButton.setIndex(2);
		}
		// Facebook is refreshed independently of the other two rows. With a stored login type,
		// only that provider's row is refreshed, and only if updateLoginRows left it visible.
		// Without one, both the Google and site-account rows are redrawn.
		if (loggedIn) {
			if (SessionManager.isLoggedIn()) {
				showFacebookLoggedIn();
			} else {
				showFacebookLoggedOut();
			}
			if(prefs.getLoginType() != null){
				if(prefs.getLoginType().equalsIgnoreCase(LoginProvider.GOOGLE.name())){
					if(googleBody.getVisibility() == View.VISIBLE){
						if (prefs.hasGoogleLogin()){ 
							showGoogleLoggedIn();
						} else {
							showGoogleLoggedOut();
						}
					}
				}else if(prefs.getLoginType().equalsIgnoreCase(LoginProvider.MIRENOR_DOT_COM.name())){
					if(mirenorBody.getVisibility() == View.VISIBLE){
						if (prefs.hasUserCredentials()){
							onGameStart();
						} else {
							showMirenorLoggedOut();
						}
					}
				}
			}else{
				if (prefs.hasGoogleLogin()) {
					showGoogleLoggedIn();
				} 
				else{
					showGoogleLoggedOut();
				}
				if (prefs.hasUserCredentials()) {
					onGameStart();
				} 
				else{
					showMirenorLoggedOut();
				}
			}
		}
	}
	
	/**
	 * Leaves the screen. When ads apply and back was pressed, it only increments the ad counter
	 * and goes back at once. Otherwise it asks the ad manager to show an interstitial or proceed
	 * with the "goBack" key. When ads do not apply it goes back directly.
	 */
	private void openInterstitialOrGoBack() {
		if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
			adManager = InterstitialAdManager.getInstance(SettingsActivity.this);
			if (adManager != null) {
				if (backPressed) {
					adManager.incrementCounter();
					logScreenView("goBack");
				} else {
					adManager.showInterstitialOrProceed("goBack");
				}
			}
		} else {
			logScreenView("goBack");
		}
	}
	
	/**
	 * Opens the username screen after Google registration returns an email. No interstitial is
	 * shown on this path; at most the ad counter is incremented before logScreenView navigates.
	 */
	private void openUserNameScreen() {
		try {
			if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
				if (adManager != null)
					adManager = InterstitialAdManager.getInstance(SettingsActivity.this);
				if (adManager != null) {
					adManager.incrementCounter();
				}
			}
			logScreenView("goSelectUserNameScreen");
		} catch (Exception e) {
			logException(e);
		}
	}
	
	/**
	 * The tutorial is reached through an interstitial while ads apply and directly otherwise. The
	 * analytics event is logged on both paths, and any exception is logged rather than thrown.
	 */
	private void openTutorialScreen() {
		try {
			if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
				if (adManager == null)
					adManager = InterstitialAdManager.getInstance(SettingsActivity.this);
				if (adManager != null) {
					adManager.showInterstitialOrProceed("goTutorialScreen");
				}
			} else {
				logScreenView("goTutorialScreen");
			}
			logAnalyticsEvent(TrackingScreen.SETTING_SCREEN.getLabel(),
					TrackingAction.SETTINGS_MORE_MENU.getLabel(),
					TrackingAction.TUTORIAL.getLabel(), -1);
		} catch (Exception e) {
			logException(e);
		}
	}
	
	/**
	 * The help icon leads to the developer information screen through the
	 * "showSettingsContentDialog" key, with the same ad and analytics pattern as
	 * openTutorialScreen.
	 */
	private void openTutorial() {
		try {
			if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
				if(adManager == null)
					adManager = InterstitialAdManager.getInstance(SettingsActivity.this);
				if(adManager != null){
					adManager.showInterstitialOrProceed("showSettingsContentDialog");
				}
			} else {
				logScreenView("showSettingsContentDialog");
			}
			logAnalyticsEvent(TrackingScreen.SETTING_SCREEN.getLabel(),
					TrackingAction.SETTINGS_MORE_MENU.getLabel(),
					TrackingAction.DEVELOPER_INFORMATION.getLabel(), -1);
		} catch (Exception e) {
			logException(e);
		}
	}
	
	/**
	 * Same ad-or-direct pattern, ending at the blocked-users screen through the
	 * "goUserBlockScreen" key.
	 */
	private void openUserBlocked() {
		try {
			if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
				if(adManager == null)
					adManager = InterstitialAdManager.getInstance(SettingsActivity.this);
				if(adManager != null){
					adManager.showInterstitialOrProceed("goUserBlockScreen");
				}
			} else {
				logScreenView("goUserBlockScreen");
			}
			logAnalyticsEvent(TrackingScreen.SETTING_SCREEN.getLabel(),
					TrackingAction.SETTINGS_MORE_MENU.getLabel(),
					TrackingAction.USERBLOCK.getLabel(), -1);
		} catch (Exception e) {
			logException(e);
		}
	}
	
	/**
	 * Posts the Google logged-in state to the UI thread so background callers can use it safely.
	 * It also turns the secure sections on and shows loginState in the notification button.
	 */
	private void showGoogleLoggedIn() {
		runOnUiThread(new Runnable() {
			public void run() {
				googleText.setText(getString(R.string.google));
				// The " as <name>" suffix is added only when a display name is stored.
				googleSubText.setText(getString(R.string.you_are_logged_in)+ ((prefs.getGoogleDisplayName()!= null)? " as " + prefs.getGoogleDisplayName():""));
				googleImage.setBackgroundResource(R.drawable.logout);
				googleImage.setVisibility(View.VISIBLE);
				if(prefs.getAvatar() !=null){
					// The stored avatar is a numeric index into GameConstants.tileDrawables. Only
					// values from 1 up to length-1 show that tile; 0 or anything past the end
					// shows no_photo. For example, with a 10-entry table, "4" shows tile 4 and
					// "10" shows no_photo. With no avatar stored, the Google logo is shown.
					int i = Integer.parseInt(prefs.getAvatar());
					if (i > 0 && i < GameConstants.tileDrawables.length) {
						googleAvatar.setImageResource(GameConstants.tileDrawables[Integer.parseInt(prefs.getAvatar())]);
					}else{
						googleAvatar.setImageResource(R.drawable.no_photo);
					}
				}else{
					googleAvatar.setImageResource(R.drawable.google_logo);
				}
				notificationButton.setIndex(loginState);
				setSecureSectionVisible(true);
			}
		});
	}
	
	/**
	 * Resets the Google row to its sign-in prompt on the UI thread and shows the stored service
	 * state in the notification button.
	 */
	private void showGoogleLoggedOut() {
		runOnUiThread(new Runnable() {
			public void run() {
				googleText.setText(getString(R.string.google));
				googleSubText.setText(getString(R.string.quick_start_your_login) );
				googleImage.setVisibility(View.GONE);
				googleAvatar.setImageResource(R.drawable.google_logo);
				notificationButton.setIndex(prefs.getServiceInfo());
				// The secure sections are hidden only when no other login remains. Google and
				// Mirenor check Facebook, and Facebook checks Mirenor.
				if (!SessionManager.isLoggedIn()) {
					setSecureSectionVisible(false);
				}
			}
		});
	}
	
	/**
	 * Fills the Facebook row from the SessionManager user and starts the avatar load. A separate
	 * background thread creates FacebookPhotoTask for the same user id, so that work stays off the
	 * UI thread.
	 */
	private void showFacebookLoggedIn() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				facebookText.setText(getString(R.string.facebook) );
				if (appStorage.getDownloadQueue() != null) {
					appStorage.getDownloadQueue().size();
				}
				facebookSubText.setText(getString(R.string.you_are_logged_in) + " as " + SessionManager.getInstance(SettingsActivity.this).getUser().getProfileName());
				notificationButton.setIndex(prefs.getServiceInfo());
				facebookImage.setBackgroundResource(R.drawable.logout);
				facebookImage.setVisibility(View.VISIBLE);
				facebookAvatar.setImageResource(R.drawable.no_photo);
				// no_photo is set first, so the row has an image until loadAvatarImage supplies
				// the user's picture.
				loadAvatarImage(SessionManager.getInstance(SettingsActivity.this).getUser().getUserId(), facebookAvatar, FacebookRequestType.FB_SESSIONS, false);
				setSecureSectionVisible(true);
			}
		});
		new Thread(new Runnable() {
			public void run() {
				new FacebookPhotoTask(SettingsActivity.this, SessionManager.getInstance(SettingsActivity.this).getUser().getUserId());
			}
		}).start();		
	}

	/**
	 * Resets the Facebook row to its invite text and logo, and shows the stored service state in
	 * the notification button.
	 */
	private void showFacebookLoggedOut() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				facebookText.setText(getString(R.string.facebook) );
				facebookSubText.setText(getString(R.string.which_friends_playing));
				facebookImage.setVisibility(View.GONE);
				facebookAvatar.setImageResource(R.drawable.facebook_logo_big);
				notificationButton.setIndex(prefs.getServiceInfo());
				// Facebook logout keeps the secure sections while a Mirenor login remains.
				if (!prefs.hasUserCredentials()) {
					setSecureSectionVisible(false);
				}
			}
		});
	}
	
	/**
	 * Handles results from screens started here or by the login helpers. Each case catches its own
	 * exceptions so that one failure cannot stop the base handling or the other cases.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// This is the return from the Mirenor login flow. State changes only if the login
		// succeeded, but the stored activity class is cleared either way.
		case 10013:
			
			try{
				// Only a stored credential set counts as success. It marks notifications as logged
				// in, refreshes game records, and lets updateLoginRows hide the Google row.
				if(prefs.hasUserCredentials()){
					loginState = 1;
					updateGameRecords(true, false);
					updateLoginRows();
				}
				GameConstants.friendsActivityClass = null;
			}catch (Exception e) {
				logException(e);
			}
			break;
		// Both request codes are handed unchanged to the Facebook user's callback manager, which
		// finishes the Facebook login that rl_facebook_body started.
		case 64206:
		case 30015:
			try {
				SessionManager.getInstance(SettingsActivity.this).getUser().getCallbackManager()
					.onActivityResult(requestCode, resultCode, intent);
			} catch (Exception e) {
				logException(e);
			}
			break;
		// Google login result: on success it mirrors GoogleRegisterTask's success path, then
		// clears GameConstants.playLiveActivityClass in every case.
		case 10015:
			try {
				if(prefs.hasGoogleLogin()){
					loginState = 1;
					updateGameRecords(false, false);
					showGoogleLoggedIn();
					syncAccountIds();
					updateLoginRows();
				}
				GameConstants.playLiveActivityClass = null;
			} catch (Exception e) {
				logException(e);
			}
			break;
		// Return from DictionarySelectionActivity, started with 10022 in logScreenView. The static
		// dictionaryIndex is read back into the button, and a known index is logged by name: for
		// example, 2 logs "FR". Any other index sets the button but logs nothing.
		case 10022:
			try{
				
				if(dictionaryButton != null)
					dictionaryButton.setIndex(SettingsActivity.dictionaryIndex);
				String tmpDictName = null;
					switch (SettingsActivity.dictionaryIndex)
					{
					case 0:
						tmpDictName = "US";	
						break;
					case 1:
						tmpDictName = "UK";	
						break;
					case 2:
						tmpDictName = "FR";	
						break;
					case 3:
						tmpDictName = "IT";	
						break;
					}
				if(tmpDictName != null)
					logAnalyticsEvent(TrackingScreen.SETTING_SCREEN.getLabel(), TrackingAction.DEFAULT_DICTIONARY.getLabel(), tmpDictName, -1);
			}catch (Exception e) {
				logException(e);
			}
		default:
		}
	}

	@Override
	public void onGameStart() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				mirenorText.setText("Wordplay.example");
					mirenorSubText.setText(getString(R.string.you_are_logged_in) + ((prefs.getUserName() != null)? " as " + prefs.getUserName() : ""));
					mirenorImage.setImageResource(R.drawable.logout);
					mirenorImage.setVisibility(View.VISIBLE);
					if(prefs.getAvatar() !=null){
						int i = Integer.parseInt(prefs.getAvatar());
						if (i > 0 && i < GameConstants.tileDrawables.length) {
							mirenorAvatar.setImageResource(GameConstants.tileDrawables[Integer.parseInt(prefs.getAvatar())]);
						}else{
							mirenorAvatar.setImageResource(R.drawable.no_photo);
						}	
					}else{
						mirenorAvatar.setImageResource(R.drawable.no_photo);
					}
					notificationButton.setIndex(loginState);
					setSecureSectionVisible(true);
			}
		});
	}

	@Override
	public void releaseCallbacks() {
		avatarDialog = null;
		subscriptionHelper = null;
		mNetworkChecker = null;
		clearViews();
	}
	
	@Override
	public void onKeyPressed(int code, KeyEvent event) {
		if (code == KeyEvent.KEYCODE_BACK) {
			if(rootLayout.getVisibility() == View.VISIBLE){
				hideViewWithAnimation(rootLayout);
			}else{
				backPressed = true;
				openInterstitialOrGoBack();
			}
		}
	}
	
	@Override
	public void logScreenView(String params) {
		Intent i = null;
		switch(params)
		{
			case "goBack" :
				// Finishes with the slide-back animation so that leaving looks like the reverse of
				// opening.
				finish();
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
				break;
			case "goTutorialScreen" :
				// The target class is stored in a shared GameConstants field before the intent is
				// built from it, so other code can see which screen is in front.
				GameConstants.rackActivityClass = TutorialActivity.class;
				i = new Intent(SettingsActivity.this,GameConstants.rackActivityClass);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(i, 10018);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				logAnalyticsEvent(TrackingScreen.SETTING_SCREEN.getLabel(),
						TrackingAction.TUTORIAL.getLabel(), null, -1);
				break;
			case "showSettingsContentDialog" :
				GameConstants.shareActivityClass = DevelopersInformationActivity.class;
				i = new Intent(SettingsActivity.this, GameConstants.shareActivityClass);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			case "goSelectUserNameScreen" :
				// Username selection and email login are started by SessionManager, not by an
				// intent built here.
				SessionManager.getInstance(SettingsActivity.this).openSelectUserName();
				break;
			case "goUserBlockScreen" :
				i = new Intent(SettingsActivity.this,
						UserBlockedActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(i, 10018);
				overridePendingTransition(R.anim.slideinfromright,R.anim.slideouttoleft);
				logAnalyticsEvent(TrackingScreen.SETTING_SCREEN.getLabel(),
						TrackingAction.USERBLOCK.getLabel(), null, -1);
				break;
			case "LoginEmailActivity" :
				SessionManager.getInstance(SettingsActivity.this).openLoginEmail();
				break;
			case "DictionarySelectionActivity" :
				// The current index is stored before the dictionary screen starts, so case 10022
				// in onActivityResult has a value to read even if nothing changes it.
				dictionaryIndex = dictionaryButton.getIndex();
				i = new Intent(SettingsActivity.this, DictionarySelectionActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(i,
						10022);
				overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
				break;
			default:
				break;
		}		
	}
	
	@Override
	public void init() {
		// The board variant never becomes the navigation target, so SessionManager navigation keys
		// are not routed to it.
		if (!boardSetting && supportsAds()) {
			if(appStorage.getAdListener()!=null)
				appStorage.getAdListener().setActivity(this);
			SessionManager.getInstance(SettingsActivity.this).setNavigationTarget(this);
		}
		if (firstRun) {
			subscriptionHelper = new GooglePinSync(this);
			layoutSettingsViews();
			updateLoginRows();
			onGameMessage(TrackingScreen.SETTING_SCREEN.getLabel());
		}
		loadSettingsState();
		// The ready callback runs showGlobalId and loadAnalyzeGameCount again once appStorage
		// reports it is ready. The direct calls below cover the case where the data is already
		// there.
		appStorage.setReadyCallback(new ApplicationStorage.ReadyCallback() {
			
			@Override
			public void onReady() {
				showGlobalId();
				loadAnalyzeGameCount();
			}
		});
		showGlobalId();
		loadAnalyzeGameCount();
		registerGameCallbacks();
	}
	    

	/**
	 * Shows a game-result snackbar from a worker thread. It compares the given game id with the
	 * current game. A match outside robot and tutorial modes shows the valid or invalid message
	 * and makes the router visible. Every other case marks the router resumed and shows
	 * strMessageElse.
	 */
	public void showSnackbar(final String strGuid,final boolean isGameValid, final String strMessageIsGameValid, final String strMessageElse){
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// True when appStorage's screen target is a robot main screen, a robot list or
					// the tutorial; those modes always take the else branch.
					boolean isSetting = appStorage.getStcMode() == ScreenTarget.STC_ROBOT_MAIN ||
							appStorage.getStcMode() == ScreenTarget.STC_ROBOT_LIST || 
							appStorage.getStcMode() == ScreenTarget.STC_TUTORIAL ? true : false;
							 
					// The current game must exist and its id must equal strGuid, ignoring case,
					// before the valid/invalid message is chosen.
					if (!isSetting && appStorage.getDataStore()!= null && appStorage.getDataStore().currentGame != null && strGuid.equalsIgnoreCase(appStorage.getDataStore().currentGame.gameId)) {
							if (isGameValid){
								Snackbar.make(mainLayout, strMessageIsGameValid, Snackbar.LENGTH_LONG).show();
								
							} else {
								prefs.playSound(GameConstants.wordCount);
								Snackbar.make(mainLayout, strMessageElse, Snackbar.LENGTH_LONG).show();
							}
							ActivityRouter.getInstance().setVisible(true);
						} else {
							ActivityRouter.getInstance().setResumed(true);
							Snackbar.make(mainLayout, strMessageElse, Snackbar.LENGTH_LONG).show();
						}
				}
			}).start();
			
		} catch (Exception e) {
			logException(e);
		}
	}
	    
    /**
     * Sizes and styles every row through the scale helpers, sets up each button with its
     * preference key and change listener, and hides rows that do not apply. It runs once per first
     * run on the UI thread, so loadSettingsState can set indexes afterwards without firing
     * listeners that do not exist yet.
     */
    private void layoutSettingsViews()
	{
		runOnUiThread(new Thread(){
			@Override
			public void run() {
				
				
				// Row heights use scaleHeightPx(44), while icon and border sizes use scaleWidthPx,
				// so the proportions follow the screen's width and height scale factors
				// separately.
				headingLayout.getLayoutParams().height = scaleHeightPx(44);
				
				LinearLayout moreBorder = (LinearLayout) findViewById(R.id.moreborder);
				moreBorder.setPadding(0, 0, scaleWidthPx(10), 0);
				moreBorder.getLayoutParams().width = scaleWidthPx(80);
				moreBorder.getLayoutParams().height = scaleWidthPx(44);	
				
				supportIcon.getLayoutParams().width = scaleWidthPx(32);
				supportIcon.getLayoutParams().height = scaleWidthPx(32);
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, scaleWidthPx(8), 0, scaleWidthPx(8));
				findViewById(R.id.ll_body2).setLayoutParams(layoutParams);
				
				logoView.getLayoutParams().width = scaleWidthPx(126);
				logoView.getLayoutParams().height = scaleWidthPx(28);	
				
				LinearLayout backBorder = (LinearLayout) findViewById(R.id.backborder);
				backBorder.setPadding(scaleWidthPx(16), 0, 0, 0);
				backBorder.getLayoutParams().height = scaleWidthPx(44);
				backBorder.getLayoutParams().width = scaleWidthPx(44);
				backBorder.setOnClickListener(SettingsActivity.this);
				
				backIcon.getLayoutParams().width = scaleWidthPx(12);
				backIcon.getLayoutParams().height = scaleWidthPx(20);
				
				settingsScroll.setPadding(0, scaleWidthPx(8), 0, 0);
				dictionaryBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				dictionaryBody.getLayoutParams().height = scaleHeightPx(44);
				
				dictionaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				dictionaryText.setTypeface(appStorage.getFonts().regular);
				
				dictionaryArrow.getLayoutParams().width = scaleWidthPx(77);
				dictionaryArrow.getLayoutParams().height = scaleHeightPx(20);
				
				// Text buttons take their labels from string arrays, and their index selects a
				// label. disableCycling stops the button from stepping through labels on tap; this
				// button's value changes only through DictionarySelectionActivity and
				// onActivityResult.
				String[] dictionary= getResources().getStringArray(R.array.languages1);
				dictionaryButton.setValue(dictionary);
				dictionaryButton.disableCycling();
				dictionaryButton.init(SettingsActivity.this, SettingKey.DEFAULT_DICTIONARY.name());
				friendFinderBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				friendFinderBody.getLayoutParams().height = scaleHeightPx(44);
				friendFinderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				friendFinderText.setTypeface(appStorage.getFonts().regular);
				
				friendFinderBtnView.getLayoutParams().width = scaleWidthPx(50);
				friendFinderBtnView.getLayoutParams().height = scaleWidthPx(30);
				
				soundBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				soundBody.getLayoutParams().height = scaleHeightPx(44);
				soundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				soundText.setTypeface(appStorage.getFonts().regular);
				
				// Each toggle listener writes index 0 as true and 1 as false under its preference
				// key, which is the reverse of the mapping in loadSettingsState.
				soundButton.init(SettingsActivity.this, SettingKey.SOUNDS.getValue(), new SettingsImageBtn.OnIndexChangedListener() {

					@Override
					public void onIndexChanged(int position) {
						prefs.putBoolean(PreferenceKey.LEXPRO_FLG_BTN_SOUNDS.name(), position == 0 ? true : false);
					}
				});
				
				askToPlayBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				askToPlayBody.getLayoutParams().height = scaleHeightPx(44);
				askToPlayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				askToPlayText.setTypeface(appStorage.getFonts().regular);
				
				askToPlayButton.init(SettingsActivity.this, SettingKey.CONFIRM_MOVE_SUBMISSION.getValue(), new SettingsImageBtn.OnIndexChangedListener() {

					@Override
					public void onIndexChanged(int position) {
						prefs.putBoolean(PreferenceKey.LEXPRO_FLG_ASK_TO_PLAY_SUBMIT.name(), position == 0 ? true : false);
					}
				});
				
				numberedBoardBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				numberedBoardBody.getLayoutParams().height = scaleHeightPx(44);
				numberedBoardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				numberedBoardText.setTypeface(appStorage.getFonts().regular);
				
				numberedBoardButton.init(SettingsActivity.this, SettingKey.ANNOTATED_BOARD.getValue(), new SettingsImageBtn.OnIndexChangedListener() {

					@Override
					public void onIndexChanged(int position) {
						prefs.putBoolean(PreferenceKey.LEXPRO_FLG_NUM_BRD.name(), position == 0 ? true : false);
					}
				});
				
				autoTilePlaceBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				autoTilePlaceBody.getLayoutParams().height = scaleHeightPx(44);
				autoTilePlaceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				autoTilePlaceText.setTypeface(appStorage.getFonts().regular);
				
				autoTilePlaceButton.init(SettingsActivity.this, SettingKey.AUTOMATIC_TILE_PLACEMENT.getValue(), new SettingsImageBtn.OnIndexChangedListener() {

					@Override
					public void onIndexChanged(int position) {
						prefs.putBoolean(PreferenceKey.LEXPRO_FLG_AUTO_TILE_PLACE.name(), position == 0 ? true : false);
					}
				});
				
				preMoveValidationBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				preMoveValidationBody.getLayoutParams().height = scaleHeightPx(44);
				preMoveValidationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				preMoveValidationText.setTypeface(appStorage.getFonts().regular);
				
				preMoveValidationButton.init(SettingsActivity.this, SettingKey.ENABLE_PRE_MOVE_VALIDATION.getValue(), new SettingsImageBtn.OnIndexChangedListener() {

					@Override
					public void onIndexChanged(int position) {
						prefs.putBoolean(PreferenceKey.LEXPRO_FLG_ENABLE_PRE_MOVE_VALIDATION.name(), position == 0 ? true : false);
					}
				});
				
				zoomBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				zoomBody.getLayoutParams().height = scaleHeightPx(44);	
				
				zoomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				zoomText.setTypeface(appStorage.getFonts().regular);
				
				zoomButton.init(SettingsActivity.this, SettingKey.AUTO_ZOOM.getValue(), new SettingsImageBtn.OnIndexChangedListener() {
					
					@Override
					public void onIndexChanged(int position) {
						prefs.putBoolean(PreferenceKey.LEXPRO_FLG_AUTO_ZOOM.name(), position == 0 ? true : false);
					}
				});
				
				incomingChatLayout.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				incomingChatLayout.getLayoutParams().height = scaleHeightPx(44);	
				
				incomingChatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				incomingChatText.setTypeface(appStorage.getFonts().regular);
				
				// Unlike the other toggles, this one saves nothing locally. updateChatSetting
				// sends "n" for index 0 and "y" for index 1 to the server, and stores the value
				// only after the server reports success.
				incomingChatButton.init(SettingsActivity.this, SettingKey.ENABLE_INCOMING_CHAT.getValue(), new SettingsImageBtn.OnIndexChangedListener() {
					
					@Override
					public void onIndexChanged(int position) {
						updateChatSetting(position == 0 ? "n":"y");
					}
				});
				
				displayModeLayout.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				displayModeLayout.getLayoutParams().height = scaleHeightPx(44);	
				nightModeLayout.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				nightModeLayout.getLayoutParams().height = scaleHeightPx(44);	
				
				displayModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				displayModeText.setTypeface(appStorage.getFonts().regular);
				
				nightModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				nightModeText.setTypeface(appStorage.getFonts().regular);
				
				String[] displayMode= getResources().getStringArray(R.array.display_mode);
				displayModeButton.setValue(displayMode);
				displayModeButton.disableCycling();
				displayModeButton.init(SettingsActivity.this, SettingKey.DISPLAY_MODE.getValue());
				
				String[] nightMode= getResources().getStringArray(R.array.night_mode);
				nightModeButton.setValue(nightMode);
				nightModeButton.disableCycling();
				nightModeButton.init(SettingsActivity.this, SettingKey.NIGHT_MODE_SETTING.getValue());
				
				wordMeaningBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				wordMeaningBody.getLayoutParams().height = scaleHeightPx(44);	
				
				wordMeaningText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				wordMeaningText.setTypeface(appStorage.getFonts().regular);
				
				wordMeaningButton.init(SettingsActivity.this, SettingKey.SHOW_WORD_MEANINGS.getValue(), new SettingsImageBtn.OnIndexChangedListener() {
					
					@Override
					public void onIndexChanged(int position) {
						prefs.putBoolean(PreferenceKey.LEXPRO_FLG_WORDMEANING.name(), (position == 0) ? true : false);
					}
				});
				
				// Word meanings are hidden while ads apply, and also whenever prefs reports them
				// as unsupported.
				if((!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) || !prefs.isWordMeaningSupported()){
					wordMeaningBody.setVisibility(View.GONE);
				}
				
				quickTutorialLayout.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				quickTutorialLayout.getLayoutParams().height = scaleHeightPx(44);	
				
				quickTutorialText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				quickTutorialText.setTypeface(appStorage.getFonts().regular);
				
				termsPrivacyLayout.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				termsPrivacyLayout.getLayoutParams().height = scaleHeightPx(44);	
				
				termsPrivacyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				termsPrivacyText.setTypeface(appStorage.getFonts().regular);
				
				
				userBlockedLayout.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				userBlockedLayout.getLayoutParams().height = scaleHeightPx(44);	
				
				userBlockedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				userBlockedText.setTypeface(appStorage.getFonts().regular);
				
				userConsentLayout.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				userConsentLayout.getLayoutParams().height = scaleHeightPx(44);	
				
				userConsentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				userConsentText.setTypeface(appStorage.getFonts().regular);
				// The purchase row appears only when supportsAds is true. Its two labels come from
				// R.array.activeinactive, coloured red for index 0 and green for index 1;
				// refreshProStatus picks the index.
				if(supportsAds()){
					purchaseAdBody.setVisibility(View.VISIBLE);
					
					purchaseAdBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
					purchaseAdBody.getLayoutParams().height = scaleHeightPx(44);	
					
					purchaseAdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
					purchaseAdText.setTypeface(appStorage.getFonts().regular);
					purchaseAdArrow.getLayoutParams().width = scaleWidthPx(77);
					purchaseAdArrow.getLayoutParams().height = scaleHeightPx(20);
					String[] purchaseAdText= getResources().getStringArray(R.array.activeinactive);
					purchaseAdButton.setValue(purchaseAdText);
					purchaseAdButton.disableCycling();
					// Colours are given in label order.
					purchaseAdButton.setColor(new int[]{getResources().getColor(R.color.google_red), getResources().getColor(R.color.green)});
					purchaseAdButton.init(SettingsActivity.this, SettingKey.GO_PRO_REMOVE_ADS.name());
					
				}else{
					purchaseAdBody.setVisibility(View.GONE);
				}
				
				// Logged-in users get the blocked-users row, all three secure sections and the
				// account rows, each with its listener. Logged-out users have the secure sections
				// hidden and those buttons never set up.
				if(loggedIn){
					findViewById(R.id.viewUserBlocked).setVisibility(View.VISIBLE);
					userBlockedLayout.setVisibility(View.VISIBLE);
					
					findViewById(R.id.viewllSecureSection1).setVisibility(View.VISIBLE);
					findViewById(R.id.viewSecureSection2).setVisibility(View.VISIBLE);
					secureSection1.setVisibility(View.VISIBLE);
					secureSection2.setVisibility(View.VISIBLE);
					secureSection3.setVisibility(View.VISIBLE);
				
					archiveBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
					archiveBody.getLayoutParams().height = scaleHeightPx(44);	
					
					archiveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
					archiveText.setTypeface(appStorage.getFonts().regular);
					
					
					archiveButton.init(SettingsActivity.this, SettingKey.SHOW_RECENT_GAMES.getValue(), new SettingsImageBtn.OnIndexChangedListener() {
						
						@Override
						public void onIndexChanged(int position) {
							prefs.putBoolean(PreferenceKey.LEXPRO_FLG_ARCHIVE_LIST.name(), position == 0);
						}
					});
					
					notificationBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
					notificationBody.getLayoutParams().height = scaleHeightPx(44);
					
					notificationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
					notificationText.setTypeface(appStorage.getFonts().regular);
					
					notificationButton.init(SettingsActivity.this, SettingKey.NOTIFICATIONS.getValue(), new SettingsImageBtn.OnIndexChangedListener() {
						
						@Override
						public void onIndexChanged(int position) {
							toggleNotifications();
						}
					});
					
					snotificationBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
					snotificationBody.getLayoutParams().height = scaleHeightPx(44);
					
					snotificationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
					snotificationText.setTypeface(appStorage.getFonts().regular);
					
					snotificationButton.init(SettingsActivity.this, SettingKey.MOVE_NOTIFICATION_SOUNDS.getValue(), new SettingsImageBtn.OnIndexChangedListener() {
						
						@Override
						public void onIndexChanged(int position) {
							prefs.putBoolean(PreferenceKey.LEXPRO_FLG_NOTFY_SOUNDS.name(), position == 0);
						}
					});
					
					
					LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					findViewById(R.id.llSecureSection3).setLayoutParams(layoutParameters);
					
					mirenorBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
					mirenorBody.getLayoutParams().height = scaleHeightPx(44);	
					mirenorTextLayout.setPadding(scaleWidthPx(10), 0, 0, 0);
					// Account text columns are wider offline: scaleWidthPx(395) instead of
					// scaleWidthPx(236).
					mirenorTextLayout.getLayoutParams().width = (GameConstants.isOfflineMode) ? scaleWidthPx(395) : scaleWidthPx(236);
					mirenorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
					mirenorText.setTypeface(appStorage.getFonts().regular);
					mirenorSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(12));
					mirenorSubText.setTypeface(appStorage.getFonts().bold);
					//Lay out Mirenor Images
					mirenorImage.getLayoutParams().width = scaleWidthPx(32);
					mirenorImage.getLayoutParams().height = scaleWidthPx(32);
					mirenorAvatar.getLayoutParams().width = scaleWidthPx(32);
					mirenorAvatar.getLayoutParams().height = scaleWidthPx(32);
					//Lay out Facebook rows
					facebookBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
					facebookBody.getLayoutParams().height = scaleHeightPx(44);
					facebookTextLayout.setPadding(scaleWidthPx(10), 0, 0, 0);
					facebookTextLayout.getLayoutParams().width = (GameConstants.isOfflineMode) ? scaleWidthPx(395) : scaleWidthPx(236);
					facebookText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
					facebookText.setTypeface(appStorage.getFonts().regular);
					facebookSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(12));
					facebookSubText.setTypeface(appStorage.getFonts().bold);
					//Lay out Facebook images
					facebookImage.getLayoutParams().width = scaleWidthPx(32);
					facebookImage.getLayoutParams().height = scaleWidthPx(32);
					facebookAvatar.getLayoutParams().width = scaleWidthPx(32);
					facebookAvatar.getLayoutParams().height = scaleWidthPx(32);
					//Lay out Google rows
					googleBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
					googleBody.getLayoutParams().height = scaleHeightPx(44);
					googleTextLayout.setPadding(scaleWidthPx(10), 0, 0, 0);
					googleTextLayout.getLayoutParams().width = (GameConstants.isOfflineMode) ? scaleWidthPx(395) : scaleWidthPx(236);
					googleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
					googleText.setTypeface(appStorage.getFonts().regular);
					googleSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(12));
					googleSubText.setTypeface(appStorage.getFonts().bold);
					//Lay out Google images
					googleImage.getLayoutParams().width = scaleWidthPx(32);
					googleImage.getLayoutParams().height = scaleWidthPx(32);
					googleAvatar.getLayoutParams().width = scaleWidthPx(32);
					googleAvatar.getLayoutParams().height = scaleWidthPx(32);
					
					highPriorityBody.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
					highPriorityBody.getLayoutParams().height = scaleHeightPx(44);	
					
					highPriorityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
					highPriorityText.setTypeface(appStorage.getFonts().regular);
					
					highPriorityButton.init(SettingsActivity.this, SettingKey.ENABLE_HIGH_PRIORITY_NOTIFICATIONS.getValue(), new SettingsImageBtn.OnIndexChangedListener() {
						
						@Override
						public void onIndexChanged(int position) {
							toggleHighPriorityNotifications();
						}
					});
				}else{
					findViewById(R.id.viewllSecureSection1).setVisibility(View.GONE);
					findViewById(R.id.viewSecureSection2).setVisibility(View.GONE);
					secureSection1.setVisibility(View.GONE);
					secureSection2.setVisibility(View.GONE);
					secureSection3.setVisibility(View.GONE);
				}
				
				// The board variant keeps only the gameplay toggles, so the more button and the
				// tutorial, terms, blocked, purchase, dictionary and sound rows are hidden along
				// with their divider views.
				if(boardSetting){
					findViewById(R.id.moreborder).setVisibility(View.GONE);
					quickTutorialLayout.setVisibility(View.GONE);
					termsPrivacyLayout.setVisibility(View.GONE);
					findViewById(R.id.viewUserBlocked).setVisibility(View.GONE);
					userBlockedLayout.setVisibility(View.GONE);
					findViewById(R.id.view_purchase_one_year_ad_body).setVisibility(View.GONE);
					purchaseAdBody.setVisibility(View.GONE);
					findViewById(R.id.view_dictionary_body).setVisibility(View.GONE);
					dictionaryBody.setVisibility(View.GONE);
					findViewById(R.id.view_sound_body).setVisibility(View.GONE);
					soundBody.setVisibility(View.GONE);
				}
				
				// The consent row is shown only to GDPR users while ads apply, and a failure in
				// the consent check is logged instead of breaking the layout pass.
				try {
					if(AdNetworkInitializer.getInstance().isGdprUser(SettingsActivity.this) && !prefs.isAdPurchased() && !GameConstants.isNotificationsOn){
						findViewById(R.id.viewUserConsent).setVisibility(View.VISIBLE);
						userConsentLayout.setVisibility(View.VISIBLE);
					}
					
				} catch (Exception e) {
					logException(e);
				}
			}
		});
	}
    
    
	/**
	 * Shows or hides secure sections 1 and 2, their dividers and the blocked-users row together.
	 * Section 3 is left as layoutSettingsViews set it.
	 */
	public void setSecureSectionVisible(boolean visible) {
		if (visible) {
			findViewById(R.id.viewllSecureSection1).setVisibility(View.VISIBLE);
			findViewById(R.id.viewSecureSection2).setVisibility(View.VISIBLE);
			secureSection1.setVisibility(View.VISIBLE);
			secureSection2.setVisibility(View.VISIBLE);
			findViewById(R.id.viewUserBlocked).setVisibility(View.VISIBLE);
			userBlockedLayout.setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.viewllSecureSection1).setVisibility(View.GONE);
			findViewById(R.id.viewSecureSection2).setVisibility(View.GONE);
			secureSection1.setVisibility(View.GONE);
			secureSection2.setVisibility(View.GONE);
			findViewById(R.id.viewUserBlocked).setVisibility(View.GONE);
			userBlockedLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Full sign-out for the Google and site-account logins. It clears the Google token and id, the
	 * avatar and credentials, redraws both rows, recomputes which rows show, reports the screen
	 * dimension, clears the social login and calls onLoginComplete. Any exception is logged.
	 */
	public void logoutAndReset() {
		try {
			prefs.setGoogleUserToken(null);
			prefs.setGoogleUserId(null);
			prefs.clearAvatarAndCredentials();
			showGoogleLoggedOut();
			showMirenorLoggedOut();
			updateLoginRows();
			// Dimension 3 gets "No" here and "Yes" when a Google sign-in succeeds; the Facebook
			// flows use dimension 2 in the same way.
			setScreenDimension(3, "No");
			prefs.setSocialLogin(null, null, false);
			onLoginComplete();
		} catch (Exception e) {
			logException(e);
		}
	}
	
	public void onSignedOut() {
		logoutAndReset();
	}
	
	@Override
	public void onGameEndCleanup() {
		openInterstitialOrGoBack();
	}
	
	/**
	 * Decides which login rows are visible and also writes the login type to prefs.
	 * loadSettingsState reads that type to know which row to redraw, so this has to run after
	 * credentials change.
	 */
	private void updateLoginRows() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// With nobody logged in, the provider is cleared and both rows are offered; the
				// Google row also needs the store value to be "google". With a login, only one row
				// shows: Google if that check passes and Google is logged in, otherwise Mirenor.
				if(!prefs.hasGoogleLogin() && !prefs.hasUserCredentials()){
					prefs.setLoginType(null);
					if("google".equalsIgnoreCase(StoreType.GOOGLE.getValue())){
						googleBody.setVisibility(View.VISIBLE);
					}else{
						googleBody.setVisibility(View.GONE);
					}
					mirenorBody.setVisibility(View.VISIBLE);
				}else{
					if("google".equalsIgnoreCase(StoreType.GOOGLE.getValue()) && prefs.hasGoogleLogin()){
						prefs.setLoginType(LoginProvider.GOOGLE.name());
						googleBody.setVisibility(View.VISIBLE);
						mirenorBody.setVisibility(View.GONE);
					}else{
						prefs.setLoginType(LoginProvider.MIRENOR_DOT_COM.name());
						googleBody.setVisibility(View.GONE);
						mirenorBody.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Resets the site-account row to its connect prompt on the UI thread. Then it empties
	 * appStorage's failed items, sets isNotificationsOn to false and refreshes the pro rows, since
	 * that flag is part of the ad condition.
	 */
	private void showMirenorLoggedOut() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				mirenorText.setText("Wordplay.example");
				mirenorSubText.setText(getString(R.string.connect_your_mirenor_acc) );
				mirenorImage.setVisibility(View.GONE);
				mirenorAvatar.setImageResource(R.drawable.email_logo);
				notificationButton.setIndex(prefs.getServiceInfo());
				if (!SessionManager.isLoggedIn()) {
					setSecureSectionVisible(false);
				}
				if(appStorage.getFailedItems() != null)//Clean up
					appStorage.getFailedItems().removeAllElements(); 
				
				GameConstants.isNotificationsOn = false;
				refreshProStatus();
			}
		});
	}
	
	/**
	 * Called after AvatarSelectionDialog succeeds. It redraws the chosen row's avatar straight
	 * from the stored index, without the range check used when the row is first shown.
	 */
	public void updateAvatar(final boolean isGoogle) {
		runOnUiThread(new Thread() {
			public void run() {
				(isGoogle ? googleAvatar : mirenorAvatar).setImageResource(GameConstants.tileDrawables[Integer.parseInt(prefs.getAvatar())]);
			}
		});
	}
	
	/**
	 * Confirms the site-account logout. With a service state above 0, the server subscription is
	 * synced off first and resetToGuest runs whether the sync fails or applies. Otherwise the
	 * logout is done locally: credentials are cleared, unfinished games kept, the channel switched
	 * unless it is Facebook, and the row redrawn.
	 */
	public void showMirenorDisconnectDialog() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					if (logoutBuilder == null) {
						logoutBuilder = new AlertDialog.Builder(SettingsActivity.this);
					}
					logoutBuilder.setMessage(getString(R.string.confirm_logout_lex))
						   .setCancelable(true)
						   .setPositiveButton(getString(R.string.OK),
						           new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int id) {
						            	   if (prefs.getServiceInfo() > 0) {
						       				showLoadingDialog();
						       				subscriptionHelper.setFailureListener(new GooglePinSync.FailureListener() {
												
												@Override
												public void onFailure() {
													resetToGuest();
													hideLoadingDialogOnUi();
												}

												@Override
												public void onApplied() {
													resetToGuest();
													hideLoadingDialogOnUi();
												}
											});
						       				// Arguments follow toggleNotifications' order; all but
						       				// the second are false here, so notifications are sent
						       				// as off.
						       				subscriptionHelper.syncGooglePin(false, true, false, false);
						       			}else{
						       				prefs.clearAvatarAndCredentials();
							            	if (appStorage.getDataStore() != null)
							            		appStorage.getDataStore().keepUnfinished();
							            	if(appStorage.getRfcMode() != ConnectionChannel.RFC_FB)
							            		appStorage.setRfcMode(ConnectionChannel.RFC_ECL);
							            	showMirenorLoggedOut();
						       			}
						            	dialog.cancel();
						            	logoutBuilder = null;
						               }
						           })
					   		.setNegativeButton(getString(R.string.CANCEL),
						           new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int id) {
						                    dialog.cancel();
						                    logoutBuilder =null;
						               }
						    });
					AlertDialog alert = logoutBuilder.create();
					alert.show();
				} catch (Exception x) {
				}
			}
		});
		
	}
	
	/**
	 * Releases the view references and sets firstRun back to true, so a later init lays the screen
	 * out again from scratch.
	 */
	private void clearViews() {
		logoView = null;
		backIcon = null;
		mirenorImage = null;
		mirenorAvatar = null;
		facebookImage = null;
		facebookAvatar = null;
		firstRun = true;
		headingLayout = null;
		settingsScroll = null;
		dictionaryBody = null;
		dictionaryArrow = null;
		friendFinderBody = null;
		soundBody = null;
		numberedBoardBody = null;
		zoomBody = null;
		displayModeLayout = null;
		nightModeLayout = null;
		archiveBody = null;
		notificationBody = null;
		mirenorBody = null;
		mirenorTextLayout = null;
		facebookBody = null;
		facebookTextLayout = null;
		secureSection1 = null;
		secureSection2 = null;
		snotificationBody = null;
		dictionaryText = null;
		soundText = null;
		friendFinderText = null;
		friendFinderBtnView = null;
		numberedBoardText = null;
		zoomText = null;
		displayModeText = null;
		nightModeText = null;
		archiveText = null;
		notificationText = null;
		mirenorText = null;
		mirenorSubText = null;
		facebookText = null;
		facebookSubText = null;
		soundButton = null;
		dictionaryButton = null;
		notificationButton = null;
		numberedBoardButton = null;
		zoomButton = null;
		displayModeButton = null;
		nightModeButton = null;
		archiveButton = null;
		snotificationText = null;
		snotificationButton = null;
		purchaseAdButton = null;
		purchaseAdText = null;
		quickTutorialText = null;
		termsPrivacyText = null;
		userConsentText = null;
		userBlockedText = null;
		wordMeaningBody = null;
		wordMeaningText = null;
		wordMeaningButton = null;
		askToPlayBody = null;
		askToPlayText = null;
		askToPlayButton = null;
		incomingChatLayout = null;
		incomingChatText = null;
		incomingChatButton = null;
	}

	/**
	 * Offers Auto, Portrait and Landscape in the index order that refreshProStatus uses when
	 * mapping the stored mode back. A choice stores the OrientationMode name, moves the button and
	 * logs the event, and applyOrientationSetting then runs for that choice.
	 */
	public void showDisplayModeDialog() {
		AlertDialog.Builder modeDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
	 	Vector<CharSequence> modeList = new Vector<CharSequence>();
	 	modeList.addElement(getString(R.string.auto));
	 	modeList.addElement(getString(R.string.port));
	 	modeList.addElement(getString(R.string.land));
		CharSequence[] modeCharSequence = (CharSequence[]) modeList
			   .toArray(new CharSequence[modeList.size()]);
		
		modeDialogBuilder.setItems(modeCharSequence,
				       new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   switch(which){
				        	   case 0:
				        		   if(prefs != null){
										prefs.setSettingByKey(PreferenceKey.LEXPRO_FLG_DISPLAY_MODE.name(), OrientationMode.AUTO.name());
										displayModeButton.setIndex(0);
										logAnalyticsEvent(TrackingScreen.SETTING_SCREEN.getLabel(), TrackingAction.ACTION_DISPLAY_AUTO.getLabel(), null, -1);
									}
				        		   break;
				        	   case 1:
				        		   if(prefs != null){
										prefs.setSettingByKey(PreferenceKey.LEXPRO_FLG_DISPLAY_MODE.name(), OrientationMode.PORT.name());
										displayModeButton.setIndex(1);
										logAnalyticsEvent(TrackingScreen.SETTING_SCREEN.getLabel(), TrackingAction.ACTION_DISPLAY_PORTRAIT.getLabel(), null, -1);
									}
				        		   break;
				        	   case 2:
				        		   if(prefs != null){
										prefs.setSettingByKey(PreferenceKey.LEXPRO_FLG_DISPLAY_MODE.name(), OrientationMode.LAND.name());
										displayModeButton.setIndex(2);
										logAnalyticsEvent(TrackingScreen.SETTING_SCREEN.getLabel(), TrackingAction.ACTION_DISPLAY_LANDSCAPE.getLabel(), null, -1);
									}
				        		   break;
				        	   }
				        	   applyOrientationSetting();
				           }
				       });
		activeDialog = modeDialogBuilder.create();
		activeDialog.show();
	}
	
	/**
	 * Offers Auto, Dark and Light. A choice equal to the current stored mode does nothing. A
	 * different choice stores it, sets the AppCompat default night mode, logs it and restarts the
	 * app so the new theme takes effect everywhere.
	 */
	public void showNightModeDialog() {
		AlertDialog.Builder modeDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
	 	Vector<CharSequence> modeList = new Vector<CharSequence>();
	 	modeList.addElement(getString(R.string.auto));
	 	modeList.addElement(getString(R.string.dark));
	 	modeList.addElement(getString(R.string.light));
		CharSequence[] modeCharSequence = (CharSequence[]) modeList
			   .toArray(new CharSequence[modeList.size()]);
		
		modeDialogBuilder.setItems(modeCharSequence,
			new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   switch(which){
			        	   case 0:
			        		   if(!prefs.getNightMode().equals(ThemeMode.Auto.name())){
								   prefs.setSettingByKey(PreferenceKey.LEXPRO_NIGHT_MODE.name(), ThemeMode.Auto.name());
								   // Auto follows the battery saver on API 28 and below, and the
								   // system setting from API 29 up; the two conditions cover every
								   // API level.
								   if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
									   AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
								   }
								   else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
									   AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
								   }
										
								   logAnalyticsEvent(TrackingScreen.SETTING_SCREEN.getLabel(), TrackingAction.NIGHT_MODE_AUTO.getLabel(), null, -1);
								   nightModeButton.setIndex(0);
								   restartApp();
							   }
			        		   break;
			        	   case 1:
			        		   if(!prefs.getNightMode().equals(ThemeMode.Dark.name())){
									prefs.setSettingByKey(PreferenceKey.LEXPRO_NIGHT_MODE.name(), ThemeMode.Dark.name());
									AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
									logAnalyticsEvent(TrackingScreen.SETTING_SCREEN.getLabel(), TrackingAction.NIGHT_MODE_DARK.getLabel(), null, -1);
									nightModeButton.setIndex(1);
									restartApp();
								}
			        		   break;
			        	   case 2:
			        		   if(!prefs.getNightMode().equals(ThemeMode.Light.name())){
									prefs.setSettingByKey(PreferenceKey.LEXPRO_NIGHT_MODE.name(), ThemeMode.Light.name());
									AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
									logAnalyticsEvent(TrackingScreen.SETTING_SCREEN.getLabel(), TrackingAction.NIGHT_MODE_LIGHT.getLabel(), null, -1);
									nightModeButton.setIndex(2);
									restartApp();
								}
			        		   break;
			        	   }
			           }
			       });
		activeDialog = modeDialogBuilder.create();
		activeDialog.show();
	}
	
	/**
	 * Starts SplashActivity with NEW_TASK and CLEAR_TASK, which removes every activity in the
	 * current task, and finishes this one. Failures are logged and the screen stays as it is.
	 */
	private void restartApp() {
		try {
			Intent i = new Intent(this, SplashActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK );
			startActivity(i);
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
		    finish();
		} catch (Exception e) {
			logException(e);
		}
	}



	/**
	 * Confirms the Facebook disconnect. The cleanup is not done right after logout(); it sits in
	 * the chat-blocker listener registered just before, so it runs when SessionManager calls
	 * onAction.
	 */
	public void showFacebookDisconnectDialog() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					if (facebookDisconnectBuilder == null) {
						facebookDisconnectBuilder = new AlertDialog.Builder(SettingsActivity.this);
					}
					facebookDisconnectBuilder.setMessage(getString(R.string.disconnect_fb))
						   .setCancelable(true)
						   .setPositiveButton(getString(R.string.OK),
						           new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int id) {
						            	   showLoadingDialog();
						            	   SessionManager.getInstance(SettingsActivity.this).setChatBlocker(new SessionManager.ActionListener() {
											
											@Override
											public void onAction() {
												// Cleanup clears the social login, queued downloads,
												// paused items and cached Facebook data, then
												// switches the channel to RFC_FCL and redraws the
												// rows. setScreenDimension is outside the try, so it
												// is reported even when an earlier step throws.
												try {
													prefs.setSocialLogin(null, null, true);
													onLoginComplete();
													appStorage.getPausedItems().removeAllElements();
													appStorage.getDownloadQueue().removeAllElements();
													appStorage.getDataStore().clearFacebookData();
													appStorage.setRfcMode(ConnectionChannel.RFC_FCL);
													updateLoginRows();
													showFacebookLoggedOut();
													loginState = prefs.getServiceInfo();
													hideLoadingDialogOnUi();
												} catch (Exception e) {
													logException(e);
												}
												setScreenDimension(2, "No");
											}
										});
						            	   SessionManager.getInstance(SettingsActivity.this).getUser().logout();
							               dialog.cancel();
							               facebookDisconnectBuilder=null;
						               }
						           })
					   		.setNegativeButton(getString(R.string.CANCEL),
						           new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int id) {
						            	   dialog.cancel();
						            	   facebookDisconnectBuilder=null;
						               }
						    });
					AlertDialog alert = facebookDisconnectBuilder.create();
					alert.show();
				} catch (Exception x) {
				}
			}
		});
		
	}
	
	/**
	 * Confirms the Google disconnect. The OK button only flags googleSignOut and passes signOut to
	 * the sign-in helper; the local reset happens in logoutAndReset, which onSignedOut calls.
	 */
	public void showGoogleDisconnectDialog() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					googleDisconnectBuilder = new AlertDialog.Builder(SettingsActivity.this);
					googleDisconnectBuilder.setMessage(getString(R.string.disconnect_google))
						   .setCancelable(true)
						   .setPositiveButton(getString(R.string.OK),
						           new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int id) {
						            	   googleSignOut = true;
						            	   SessionManager.getInstance(SettingsActivity.this).getStorage().handleAction(Action.signOut); 
						               }
						           })
					   		.setNegativeButton(getString(R.string.CANCEL),
						           new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int id) {
						            	   dialog.dismiss();
						               }
						    });
					googleDisconnectBuilder.create().show();
				} catch (Exception x) {
				}
			}
		});
		
	}
	
	/**
	 * Keeps high-priority notifications consistent with the main notification switch. With
	 * notifications off (index 0), it forces the toggle to off and stores false without any
	 * network call. With notifications on, it saves the choice on the server and, if the save
	 * fails or the service is unavailable, puts the toggle and the stored value back.
	 */
	private void toggleHighPriorityNotifications() {
		if(notificationButton.getIndex() != 0){
			showLoadingDialog();
			// The toggle has already moved when this runs, so index 0 means the user just turned
			// high priority on. onFailed also shows a network error, while onUnavailable reverts
			// without a message.
			if(highPriorityButton.getIndex() == 0){
				subscriptionHelper.setResultListener(new GooglePinSync.ResultListener() {
					@Override
					public void onFailed() {
						hideLoadingDialogOnUi();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								highPriorityButton.setIndex(1);
							}
						});
						prefs.setHighPriority(false);
						showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
					}
					@Override
					public void onUnavailable() {
						hideLoadingDialogOnUi();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								highPriorityButton.setIndex(1);
							}
						});
						prefs.setHighPriority(false);
					}

					@Override
					public void onSuccess() {
						prefs.setHighPriority(true);
						hideLoadingDialogOnUi();
					}
				});
				subscriptionHelper.savePin(true);
				
			}else{
				subscriptionHelper.setResultListener(new GooglePinSync.ResultListener() {
					@Override
					public void onFailed() {
						hideLoadingDialogOnUi();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								highPriorityButton.setIndex(0);
							}
						});
						prefs.setHighPriority(true);
						showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
					}
					@Override
					public void onUnavailable() {
						hideLoadingDialogOnUi();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								highPriorityButton.setIndex(0);
							}
						});
						prefs.setHighPriority(true);
					}
					@Override
					public void onSuccess() {
						prefs.setHighPriority(false);
						hideLoadingDialogOnUi();
					}
				});
				// Turning high priority off uses the same listener with the values reversed: a
				// failure puts the toggle back to 0 and stores true.
				subscriptionHelper.savePin(false);
			}
		}else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					highPriorityButton.setIndex(1);
				}
			});
			prefs.setHighPriority(false);
		}
	}
	
	/**
	 * Called after the notification toggle has flipped. It syncs the new state with the server. On
	 * failure it flips the toggle back and shows a network error. When applied with notifications
	 * now off (index 0), it calls toggleHighPriorityNotifications, which then forces high priority
	 * off as well.
	 */
	private void toggleNotifications() {
		showLoadingDialog();
		subscriptionHelper.setFailureListener(new GooglePinSync.FailureListener() {
			
			@Override
			public void onFailure() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Flips 1 back to 0 and anything else to 1, undoing the tap that started
						// this sync.
						notificationButton.setIndex((notificationButton.getIndex() == 1) ? 0 : 1);
					}
				});
				showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
				hideLoadingDialogOnUi();
			}

			@Override
			public void onApplied() {
				hideLoadingDialogOnUi();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(notificationButton.getIndex() == 0)
							toggleHighPriorityNotifications();
					}
				});
				
			}
		});
		// The first and last arguments both mean "notifications on" (index 1). The middle two pass
		// the current Mirenor and Facebook login states.
		subscriptionHelper.syncGooglePin(notificationButton.getIndex() == 1 ? true : false, prefs.hasUserCredentials(), SessionManager.isLoggedIn(), notificationButton.getIndex() == 1 ? true : false);
	}
	
	/**
	 * Styles the analysis-count row and hides it with its divider. It shows them again only for a
	 * logged-in user whose GameConstants.pendingMessage is set, then asks the server for that
	 * user's settings on a worker thread and posts the resulting text back to the UI.
	 */
	private void loadAnalyzeGameCount(){
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				RelativeLayout rlAnalyzeGameCount = (RelativeLayout)findViewById(R.id.rlAnalyzeGameCount);
				View viewAnalyzeGameCount = (View)findViewById(R.id.viewAnalyzeGameCount);
				TextView analyzeLabel = (TextView) findViewById(R.id.txtAnalyzeGameCount);
				analyzeGameCount = (TextView) findViewById(R.id.txtBtnAnalyzeGameCount);
				rlAnalyzeGameCount.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
				rlAnalyzeGameCount.getLayoutParams().height = scaleHeightPx(44);	
				
				analyzeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				analyzeLabel.setTypeface(appStorage.getFonts().regular);
				
				analyzeGameCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
				analyzeGameCount.setTypeface(appStorage.getFonts().regular);
				
				rlAnalyzeGameCount.setVisibility(View.GONE);
				viewAnalyzeGameCount.setVisibility(View.GONE);
				if(loggedIn){
					if( GameConstants.pendingMessage != null){
						rlAnalyzeGameCount.setVisibility(View.VISIBLE);
						viewAnalyzeGameCount.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try{
									JSONObject request = new JSONObject();
									request.put("uuid", GameConstants.pendingMessage);
									request.put("guid", GameConstants.pendingTarget);
									request.put("channel", "lxls");
									request.put("action","getusersettings");
									JSONObject jsonData = HttpClient.requestJson("https://api.wordplay.example/api/user?", request);
									
									if(jsonData != null){
										if(jsonData.optString("check").equalsIgnoreCase("Success")){
											JSONObject data = jsonData.optJSONObject("data");
											// The response data is keyed by the user's guid
											// (pendingTarget), the same value sent as "guid".
											JSONObject jsontargetId = data.optJSONObject(GameConstants.pendingTarget);
											if(jsontargetId != null ){
												JSONObject jsonUsrsetObject =  jsontargetId.optJSONObject("us_prouser");
												
												// Starts from "0" on each response, so a missing
												// "us_prouser" object or an empty count shows 0
												// rather than a stale value.
												analyzeGamesLeft = "0";
												if(jsonUsrsetObject != null ){
													String analyzeGamesLeftTemp = jsonUsrsetObject.optString("pro_analizegamesleft");
													
													// An empty count leaves "0". A count other than -1
													// is shown as is; for example, "5" shows "5".
													// Exactly -1 means unlimited and is shown with its
													// expiry time.
													if(analyzeGamesLeftTemp.length() > 0 ){
														if(Integer.parseInt(analyzeGamesLeftTemp) != -1){
															if(analyzeGamesLeftTemp.equals("0")){
																analyzeGamesLeft = "0";
															}else{
																analyzeGamesLeft = "" + analyzeGamesLeftTemp;
															}
														}else{
															
															if(Integer.parseInt(analyzeGamesLeftTemp) == -1){
																
																// The expiry comes from "pro_till" or, when that is
																// empty, from "anlz_till". It is given in seconds
																// and multiplied by 1000 because Date expects
																// milliseconds.
																String proTillTime = jsonUsrsetObject.optString("pro_till");
																if(proTillTime == null || proTillTime.equals("") || proTillTime.length() == 0){
																	proTillTime = jsonUsrsetObject.optString("anlz_till");
																}
																Long proTillTimeStamp = Long.parseLong(proTillTime) * 1000;
																Date date = new Date(proTillTimeStamp);
																DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																//Time in GMT
																formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
																String arr[] = formatter.format(date).split(" ");
											 					String yearMonthDate[] = arr[0].split("-");
											 					String hoursMinutesSeconds[] = arr[1].split(":");
											 					
											 					String validity = yearMonthDate[0]+"-"+yearMonthDate[1]+"-"+yearMonthDate[2]+" "+hoursMinutesSeconds[0]+":"+hoursMinutesSeconds[1]+":"+hoursMinutesSeconds[2];
																analyzeGamesLeft = "Unlimited " + (validity.length() > 0 ? "till "+ validity : "");
															}
														}
													}
												}
												// The text is set only if the count view still
												// exists, which guards against a reply that arrives
												// after clearViews has run.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if(analyzeGameCount != null){
															analyzeGameCount.setText(analyzeGamesLeft);
														}
													}
												});
											}
										}
									}
								}catch (Exception e) {
									logException(e);
								}
							}
						}).start();
						
					}
				}
			}
		});
	}
	
	/**
	 * Shows the user's global id as three groups of four digits, copyable with a tap, only on the
	 * full screen for a logged-in user with pendingTarget set; otherwise the row and divider stay
	 * hidden. Errors are logged.
	 */
	public void showGlobalId(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					LinearLayout llMyGlobalID = (LinearLayout)findViewById(R.id.llMyGlobalID);
					View vGlobalID = (View)findViewById(R.id.vGlobalID);
					llMyGlobalID.setVisibility(View.GONE);
					vGlobalID.setVisibility(View.GONE);
					if(!boardSetting && loggedIn){
						if(GameConstants.pendingTarget != null){
							llMyGlobalID.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
							llMyGlobalID.getLayoutParams().height = scaleHeightPx(44);
							
							// left-pad the id with zeros to 12 digits
							int length = 12 - GameConstants.pendingTarget.length();
							String tmp = "";
							for(int i = 0; i < length;i++){
								tmp = tmp + 0;
							}
							tmp = tmp + GameConstants.pendingTarget;
							// After padding, the 12 characters are split 4-4-4. For example,
							// "12345" gets 7 zeros to make "000000012345", which shows as
							// "0000-0001-2345". An id longer than 12 gets no padding, and its
							// extra characters all go into the last group.
							String id = tmp.substring(0,4) + "-" + tmp.substring(4, 8) + "-"+ tmp.substring(8);
							
							TextView mirenorID = (TextView)findViewById(R.id.tvMyGlobalIDTitle);
							TextView mirenorCode = (TextView)findViewById(R.id.tvMyGlobalID);
							mirenorID.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
							mirenorID.setTypeface(appStorage.getFonts().regular);
							
							mirenorCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
							mirenorCode.setTypeface(appStorage.getFonts().regular);
							
							mirenorCode.setText(id);
							
							llMyGlobalID.setVisibility(View.VISIBLE);
							vGlobalID.setVisibility(View.VISIBLE);
							llMyGlobalID.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								        // The clipboard gets the raw unpadded id, not the dashed
								        // text shown on screen.
								        ClipData clip = ClipData.newPlainText("guid", GameConstants.pendingTarget);
								        if (clipboard != null ) {
											clipboard.setPrimaryClip(clip);
										}
								        showErrorDialog(0, getString(R.string.lex_id_copied));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}catch (Exception e) {
					logException(e);
				}
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onClick(View view) {
		prefs.playSound(GameConstants.tilesLeft);
		NetworkChecker networkChecker = new NetworkChecker();
		switch (view.getId()) {
			case R.id.backborder:
			case R.id.ivBack:
				backPressed = true;
				openInterstitialOrGoBack();
				break;
			case R.id.ivSupport:
				openTutorial();
				break;
			case R.id.iv_facebook_image:
				if (SessionManager.isLoggedIn()) {
					showFacebookDisconnectDialog();
				}
				break;
			case R.id.iv_google_avatar:
				if (avatarDialog == null && prefs.hasGoogleLogin()) {
					avatarDialog = new AvatarSelectionDialog(this);
					avatarDialog.setListener(new AvatarSelectionDialog.AvatarSelectionListener() {
						@Override
						public void onDismiss() {
							avatarDialog = null;
						}

						@Override
						public void onSuccess() {
							updateAvatar(true);
						}
					});
					avatarDialog.show();
				}
				break;
			case R.id.iv_google_image:
				if (prefs.hasGoogleLogin()) {
					showGoogleDisconnectDialog();
				}
				break;
			case R.id.iv_mirenor_avatar:
				if (avatarDialog == null && prefs.hasUserCredentials()) {
					avatarDialog = new AvatarSelectionDialog(this);
					avatarDialog.setListener(new AvatarSelectionDialog.AvatarSelectionListener() {
						@Override
						public void onDismiss() {
							avatarDialog = null;
						}

						@Override
						public void onSuccess() {
							updateAvatar(false);
						}
					});
					avatarDialog.show();
				}
				break;
			case R.id.iv_mirenor_image:
				if (prefs.hasUserCredentials()) {
					showMirenorDisconnectDialog();
				}
				break;
			case R.id.ll_purchase_one_year_ad_arrow:
			case R.id.ll_purchase_one_year_ad_body:
				// Opens the purchase screen only when online, with the ad listener present and
				// GameConstants.isShowMeanings set. purchaseScreenPending blocks a second open
				// until the screen has started.
				if (!purchaseScreenPending && GameConstants.isShowMeanings) {
					purchaseScreenPending = true;
					NetworkChecker purchaseChecker = new NetworkChecker();
					if (appStorage.getAdListener() != null && purchaseChecker.isOnline(this)) {
						startActivity(new Intent(this, PurchaseDetailsActivity.class));
						purchaseScreenPending = false;
					}
				}
				break;
			case R.id.rlBottomDialogView:
				hideViewWithAnimation(rootLayout);
				break;
			case R.id.rlTermsPrivacy:
				openPrivacyPolicy(TrackingScreen.SETTING_SCREEN.getLabel());
				break;
			case R.id.rlUserBlocked:
				openUserBlocked();
				break;
			case R.id.rlUserConsent:
				AdNetworkInitializer.getInstance().showConsentForm(this);
				break;
			case R.id.rl_facebook_body:
				if (!SessionManager.isLoggedIn()) {
					// The break inside the online branch skips the error dialog below, so only an
					// offline tap reaches it.
					if (networkChecker.isOnline(this)) {
						SessionManager.getInstance(this).getUser().prepareLogin();
						SessionManager.getInstance(this).setRefreshCallback(new SessionManager.RefreshCallback() {
							@Override
							public void onRefresh() {
								syncAccountIds();
								// After a successful Facebook login the refresh callback syncs
								// account ids and switches the channel to RFC_FB. It redraws the
								// row and sets notifications on only if the user has not started
								// leaving the screen.
								if (!backPressed) {
									showFacebookLoggedIn();
									loginState = 1;
									notificationButton.setIndex(loginState);
								}
								appStorage.setRfcMode(ConnectionChannel.RFC_FB);
								setScreenDimension(2, "Yes");
								hideLoadingDialogOnUi();
							}

							@Override
							public void onFailure() {
								hideLoadingDialogOnUi();
							}
						});
						showLoadingDialog();
						SessionManager.getInstance(this).getUser().login(true, false);
						break;
					}
					showErrorDialog(R.string.d_oops, getString(R.string.network_err_msg));
				}
				break;
			case R.id.rl_google_body:
				if (!prefs.hasGoogleLogin()) {
					if (networkChecker.isOnline(this)) {
						googleToken = null;
						googleName = null;
						// The Google flow keeps token, id and name in fields, because
						// GoogleRegisterTask and its onPostExecute read them after this listener
						// returns.
						SessionManager.getInstance(this).getStorage().setOnSignInListener(new SignInManager.OnSignInListener() {
							@Override
							public void onSignIn(JSONObject object) {
								googleToken = object.optString("token");
								googleId = object.optString("id");
								googleName = object.optString("name");
								new GoogleRegisterTask().execute(new String[0]);
								setScreenDimension(3, "Yes");
							}
						});
						SessionManager.getInstance(this).getStorage().handleAction(Action.signIn);
						break;
					}
					showErrorDialog(R.string.d_oops, getString(R.string.network_err_msg));
				}
				break;
			case R.id.rl_mirenor_body:
				// Starting a Mirenor login clears any leftover Google credentials and email.
				if (!prefs.hasUserCredentials()) {
					prefs.setGoogleUserToken(null);
					prefs.setGoogleUserId(null);
					prefs.setGoogleUserName(null);
					prefs.setUserEmid(null);
				}
				// Opening the email login counts toward the next ad but never shows one, then goes
				// to logScreenView("LoginEmailActivity"). Offline taps fall through to the error
				// dialog.
				if (!prefs.hasUserCredentials()) {
					if (networkChecker.isOnline(this)) {
						try {
							if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
								if (adManager != null)
									adManager = InterstitialAdManager.getInstance(this);
								if (adManager != null) {
									adManager.incrementCounter();
								}
							}
							logScreenView("LoginEmailActivity");
							break;
						} catch (Exception e) {
							logException(e);
							break;
						}
					}
					showErrorDialog(R.string.d_oops, getString(R.string.network_err_msg));
				}
				break;
			case R.id.rl_quick_tutorial:
				openTutorialScreen();
				break;
			// The dictionary screen goes through an interstitial while ads apply and opens
			// directly otherwise; both paths use the "DictionarySelectionActivity" key.
			case R.id.txt_dictionary_btn:
				try {
					if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn) {
						if (adManager == null)
							adManager = InterstitialAdManager.getInstance(this);
						if (adManager != null) {
							adManager.showInterstitialOrProceed("DictionarySelectionActivity");
						}
						break;
					}
					logScreenView("DictionarySelectionActivity");
					break;
				} catch (Exception e) {
					logException(e);
					break;
				}
			case R.id.txt_display_mode_btn:
				showDisplayModeDialog();
				break;
			case R.id.txt_night_mode_btn:
				showNightModeDialog();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Redraws the purchase button and the display-mode row from the ad condition on the UI thread,
	 * then reapplies the orientation. While ads apply, the button shows index 0 and display mode
	 * is hidden. Otherwise it shows index 1, and display mode appears unless isArcDevice is true.
	 */
	private void refreshProStatus() {
		runOnUiThread(new Thread() {
			public void run() {
				purchaseAdButton.setIndex(!prefs.isAdPurchased() && !GameConstants.isNotificationsOn ? 0 : 1);
				if(!prefs.isAdPurchased() && !GameConstants.isNotificationsOn){//not pro
					findViewById(R.id.view_displayMode).setVisibility(View.GONE);
					displayModeLayout.setVisibility(View.GONE);
				}else{//pro
						if(!isArcDevice()){
							findViewById(R.id.view_displayMode).setVisibility(View.VISIBLE);
							displayModeLayout.setVisibility(View.VISIBLE);
							// Maps the stored orientation back to the dialog order: PORT is 1,
							// LAND is 2 and anything else, including AUTO, is 0.
							if(prefs.getDisplayMode().equalsIgnoreCase(OrientationMode.PORT.name())){
									displayModeButton.setIndex(1);
							}else if(prefs.getDisplayMode().equalsIgnoreCase(OrientationMode.LAND.name())){
									displayModeButton.setIndex(2);
							}else{
								displayModeButton.setIndex(0);
							}
						}
						purchaseAdButton.disableCycling();
						purchaseAdButton.init(SettingsActivity.this, SettingKey.GO_PRO_REMOVE_ADS.name());
				}
				applyOrientationSetting();
			}
		});
	}
	
	/**
	 * Shared by both outcomes of the logout sync. It clears the site-account login, keeps
	 * unfinished games and switches the channel unless Facebook is active. Notifications are
	 * zeroed only when Facebook is not logged in. It also resets Google and reports dimension 3 as
	 * "No". Exceptions are ignored.
	 */
	private void resetToGuest() {
		try {
			prefs.clearAvatarAndCredentials();
			if (appStorage.getDataStore() != null)
				appStorage.getDataStore().keepUnfinished();
			if(appStorage.getRfcMode() != ConnectionChannel.RFC_FB)
				appStorage.setRfcMode(ConnectionChannel.RFC_ECL);
			showMirenorLoggedOut();
			if(!SessionManager.isLoggedIn()){
				loginState = 0;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						notificationButton.setIndex(0);
					}
				});
			}
			showGoogleLoggedOut();
			updateLoginRows();
			setScreenDimension(3, "No");
			prefs.setSocialLogin(null, null, false);
			onLoginComplete();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends the incoming-chat choice to the server on a worker thread. The finally block hides the
	 * loading dialog on every path, including the offline branch, which never showed it.
	 */
	private void updateChatSetting(final String strSetting) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(mNetworkChecker == null)
						mNetworkChecker = new NetworkChecker();
					// The update needs a connection and both ids. The offline path plays a sound,
					// reports the error and puts the button back to the stored setting.
					if(mNetworkChecker.isOnline(SettingsActivity.this) && GameConstants.pendingMessage != null && GameConstants.pendingTarget != null){
						showLoadingDialog();
						JSONObject jsonSubSetting = new JSONObject();
						jsonSubSetting.put("pvc_disablechat", strSetting);
						
						JSONObject jsonSettings = new JSONObject();
						jsonSettings.put("us_privacy", jsonSubSetting);
						
						JSONObject requestData = new JSONObject();
						requestData.put("action", "setusersettings");
						requestData.put("uuid", GameConstants.pendingMessage);
						requestData.put("guid", GameConstants.pendingTarget);
						requestData.put("channel", "lxls");
						requestData.put("settings", jsonSettings);
						JSONObject jsonData = null;
						// Tries up to three times: each null reply repeats the request until
						// bCount reaches 3, and a non-null reply ends the loop at once. With no
						// reply after three tries, nothing is stored and the button keeps the
						// user's tap.
						byte bCount = 0;
						do {
							jsonData = HttpClient.requestJson("https://api.wordplay.example/api/user?", requestData); 
							bCount++;
							if (bCount >= 3)
								break;
						} while (jsonData == null);
						if (jsonData != null) {
							if (jsonData.optString("check").equalsIgnoreCase("SUCCESS")) {
								prefs.setSettingByKey(PreferenceKey.INCOMING_CHAT_SETTING.name(), strSetting);
							} else {
								// When the server rejects the change, the button goes back to
								// the stored setting.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										incomingChatButton.setIndex(prefs.getIncomingChatSetting().equalsIgnoreCase("n") ? 0 : 1);
									}
								});
							}
						}
					}else{
						prefs.playSound(GameConstants.moveTimeout);
						showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								incomingChatButton.setIndex(prefs.getIncomingChatSetting().equalsIgnoreCase("n") ? 0 : 1);
							}
						});
					}
				} catch (Exception e) {
					logException(e);
				}finally{
					hideLoadingDialogOnUi();
				}
			}
		}).start();
		
	}
	
	/**
	 * Registers a Google sign-in with the game's own account server. It sends the token from
	 * rl_google_body's listener, then stores the returned account or starts username selection, as
	 * the server reply directs.
	 */
	private class GoogleRegisterTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		@Override
		protected String doInBackground(String... params) {
			// Resets both results before each request, so onPostExecute never sees values left
			// over from an earlier sign-in.
			registerResult = null;
			pendingEmail = "";
			try {
				JSONObject jsonLocalData = new JSONObject();
				jsonLocalData.put("accesstoken", googleToken);
				jsonLocalData.put("platform", "ap");
				JSONObject jsonData = null;
				byte bCount = 0;
				// Same three-attempt retry as updateChatSetting: at most three requests, stopping
				// at the first non-null reply.
				do {
					jsonData = HttpClient.requestJsonWithFlag(false,"https://www.wordplay.example/googleAppsRegister.php", jsonLocalData);
					bCount++;
					if (bCount >= 3)
						break;
				} while (jsonData == null);
				if (jsonData != null) {
					// Success saves the returned email, username, password and avatar as the
					// stored credentials, then turns notifications on through the sync helper with
					// the current Facebook state.
					if (jsonData.optString("check").equalsIgnoreCase("success")) {
						registerResult="success";
						prefs.setUserEmid(jsonData.optString("email"));
						prefs.setUserName(jsonData.optString("username"));
						prefs.setUserPwd(jsonData.optString("password"));
						prefs.setAvatar(jsonData.optString("avtar"));
						prefs.saveUserCredentials();
						subscriptionHelper.syncGooglePin(true, true, SessionManager.isLoggedIn(), false);
						return null;
					}else if(jsonData.optString("check").equalsIgnoreCase("failure")) {
						registerResult="failure";
						pendingEmail = jsonData.optString("email");
						return null;
					}
				}
			} catch (JSONException e) {
				hideLoadingDialogOnUi();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoadingDialogOnUi();
			// Success stores the Google identity and follows the same steps as a successful Google
			// result in onActivityResult.
			if("success".equalsIgnoreCase(registerResult)){
				prefs.setGoogleUserToken(googleToken);
				prefs.setGoogleUserId(googleId);
				prefs.setGoogleUserName(googleName);
				updateGameRecords(false, false);
				loginState = 1;
				showGoogleLoggedIn();
				syncAccountIds();
				updateLoginRows();
			}else if(pendingEmail.equalsIgnoreCase("")){
				prefs.setGoogleUserToken(null);
				prefs.setGoogleUserId(null);
				prefs.setGoogleUserName(null);
				AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
				mDialogBuilder.setMessage("Some error occurred! Please try sign in again.");
				mDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				mDialogBuilder.show();
			}else if(pendingEmail.length() > 0){
				prefs.setGoogleUserToken(googleToken);
				prefs.setGoogleUserId(googleId);
				prefs.setGoogleUserName(googleName);
				prefs.setUserEmid(pendingEmail);
				openUserNameScreen();
			}
			
		}

	}

}
