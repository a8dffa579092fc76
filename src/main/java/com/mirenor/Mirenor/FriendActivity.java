/*
 * Shows the player's friend list in one of two modes and routes both leaving the screen and
 * starting a game through an interstitial ad step. onCreate looks up the views and reads the
 * "isEmailFrdList" extra. On the first start only, init sizes the layout and builds a
 * FriendListView whose refresh callback swaps between the list and an error panel. goBack and
 * ensureGameManager hand a command string to the ad manager when ads apply, or else call
 * logScreenView with it directly; logScreenView then closes the screen or opens the game board.
 * releaseCallbacks drops the view references, the photo task and cached photos of other users.
 */
package com.mirenor.Mirenor;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import app.common.GameConstants;
import app.common.TrackingScreen;
import app.game2.PhotoEntry;

public class FriendActivity extends MainActivity
{
    private android.widget.LinearLayout errorLayout = null;

    private android.widget.LinearLayout friendListLayout = null;

    private android.widget.LinearLayout listHolder = null;

    private boolean firstRun = true;

    private android.widget.RelativeLayout headingLayout = null;

    private android.widget.RelativeLayout mainBodyLayout = null;

    private android.widget.ImageView mirenorImage = null;

    private android.widget.ImageView backIcon = null;

    private android.widget.TextView friendListTag = null;

    /**
     * Cancelled and dropped in releaseCallbacks.
     */
    private app.game2.FacebookPhotoTask photoTask = null;

    /**
     * Read from the intent in onCreate. True selects list mode 1 and false selects mode 2; true
     * also makes the refresh callback leave the panels alone.
     */
    private boolean isEmailFriendList = false;

    private app.dialog.FriendListView friendListView = null;

    /**
     * Emptied and set to null in releaseCallbacks, so it cannot be used after that.
     */
    private java.util.Vector<android.view.View> views = new java.util.Vector<>();

    /**
     * Sum of the paused and failed item counts from the last refresh; it decides which panel is
     * shown.
     */
    private int friendCount = 0;

    /**
     * Created only when ads apply, either in onResume or on first need in goBack and
     * ensureGameManager.
     */
    private com.mirenor.ads.InterstitialAdManager adManager = null;

    private void clearViews()
    {
        this.errorLayout = null;

        this.friendListLayout = null;

        this.headingLayout = null;

        this.mainBodyLayout = null;

        this.mirenorImage = null;

        this.backIcon = null;

        this.friendListTag = null;
    }

    /**
     * Handles the two command strings that are also given to the ad manager. "goPreviousScreen"
     * closes the screen with a slide to the right, and "loadGameBoardFRomMain" opens the game
     * board; any other string is ignored.
     */
    @Override
    public void logScreenView(String message) {

        switch(message) {
            case "goPreviousScreen":
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                break;

            case "loadGameBoardFRomMain":
                // The target class is stored in GameConstants before launch. REORDER_TO_FRONT
                // brings an existing board activity forward instead of stacking a new one, and
                // request code 10005 is matched in onActivityResult.
                GameConstants.settingsActivityClass = GameBoardActivity.class;
                launchIntent = new Intent(FriendActivity.this,
                        GameConstants.settingsActivityClass);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(launchIntent, 10005);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                break;
        }
    }

    @Override
    public void ensureGameManager()
    {
        // The body runs on the UI thread; the Thread object only serves as the Runnable there.
        runOnUiThread(new Thread()
        {
            @Override
            @android.annotation.SuppressLint("NewApi")
            public void run()
            {

                // Ads apply only when none were purchased and isNotificationsOn is false;
                // otherwise the board opens at once.
                if(!(FriendActivity.this.prefs.isAdPurchased()) && !(GameConstants.isNotificationsOn)) {

                    if(FriendActivity.this.adManager==null)
                        FriendActivity.this.adManager =
                                com.mirenor.ads.InterstitialAdManager.getInstance(
                                        FriendActivity.this);

                    if(FriendActivity.this.adManager!=null)
                        FriendActivity.this.adManager.showInterstitialOrProceed("loadGameBoardFRomMain");

                } else {
                    logScreenView("loadGameBoardFRomMain");
                }
            }
        });
    }

    @Override
    public void releaseCallbacks()
    {

        // cancel(true) asks the task to stop even while it is running, and the reference is
        // dropped afterwards.
        if(null != this.photoTask)
        {
            this.photoTask.cancel(true);
            this.photoTask = null;
        }

        this.resumeDialogBuilder = null;

        if(null != this.views)
        {
            this.views.removeAllElements();
            this.views = null;
        }

        this.clearViews();

        // Photo entries whose source is FB_OTHERS have their bitmaps freed and are removed from
        // the shared map. Their keys are gathered first and removed after the loop, so the entry
        // set is not changed while it is being iterated.
        if((null != this.appStorage.getItemMap()) && (this.appStorage.getItemMap().size() > 0))
        {
            java.util.Vector<String> all = new java.util.Vector<String>();

            for(java.util.Map.Entry<String, PhotoEntry> eachEntry: this.appStorage.getItemMap().entrySet()) {
                PhotoEntry currentPhotoEntry = eachEntry.getValue();

                if(null != currentPhotoEntry) {
                    if(currentPhotoEntry.getSource() == GameConstants.FacebookRequestType.FB_OTHERS){
                        all.add(eachEntry.getKey());

                        currentPhotoEntry.clearBitmap();
                    }
                }
            }

            for(int i =0; i < all.size(); i++)
                this.appStorage.getItemMap().remove(all.get(i));

            all.clear();
        }

        if(null != this.friendListView)
        {
            this.friendListView.release();
            this.friendListView = null;
        }
    }

    @Override
    public void init()
    {
        // firstRun is cleared in onRestart, so sizing and list creation happen once, while
        // registerGameCallbacks below runs on every init.
        if(this.firstRun) {

            this.applyLayoutSizes();

            this.friendListView = new app.dialog.FriendListView(this, this.listHolder,
                    this.isEmailFriendList ? 1 : 2);

            this.friendListView.setCallback(new app.dialog.FriendListView.Callback() {
                @Override
                public void onRefreshed()
                {
                    // In email mode the callback does nothing and leaves the panels as
                    // applyLayoutSizes set them. Example: 2 paused and 0 failed items give
                    // friendCount 2, so the list shows; 0 and 0 show the error panel with the
                    // not-collected message.
                    if(!FriendActivity.this.isEmailFriendList) {

                        int fbCount = FriendActivity.this.appStorage.getPausedItems().size();
                        int emailCount = FriendActivity.this.appStorage.getFailedItems().size();

                        FriendActivity.this.friendCount = fbCount + emailCount;

                        if (FriendActivity.this.friendCount > 0) {
                            FriendActivity.this.friendListLayout.setVisibility(View.VISIBLE);
                            FriendActivity.this.errorLayout.setVisibility(View.GONE);
                        } else {
                            FriendActivity.this.friendListLayout.setVisibility(View.GONE);
                            FriendActivity.this.errorLayout.setVisibility(View.VISIBLE);
                            FriendActivity.this.friendListTag.setText(getString(R.string.frndlist_not_collected));
                        }
                    }
                }
            });

            onGameMessage(TrackingScreen.FRIEND_SCREEN.getLabel());
        }

        registerGameCallbacks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // When the game board returns for request 10005, this screen passes RESULT_OK with
        // new_game_status 1 to its own caller and closes, whatever result code the board returned.
        if(requestCode == 10005){

            Intent intent = new Intent();
            intent.putExtra("new_game_status", 1);
            this.setResult(android.app.Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    public void onClick(android.view.View v)
    {
        // The sound plays on every click, including ids that match no case below.
        prefs.playSound(GameConstants.tilesLeft);

        switch(v.getId())
        {
            case R.id.backborder:
                this.goBack();
                break;

            // Tapping the bottom dialog's backdrop hides the dialog with an animation.
            case R.id.rlBottomDialogView:
                this.hideViewWithAnimation(this.rootLayout);
                break;

            case R.id.ivFBFriendContainerBack:
                this.goBack();
                break;
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.applyThemeSetting();

        this.setContentView(R.layout.friendlist_layout);

        this.applyOrientationSetting();

        android.content.Intent intent = this.getIntent();
        // Defaults to false, so a missing extra gives the non-email list in mode 2.
        this.isEmailFriendList = intent.getBooleanExtra("isEmailFrdList", false);

        this.headingLayout = (android.widget.RelativeLayout) this.findViewById(R.id.friendHeading);

        mirenorImage = (android.widget.ImageView) this.findViewById(R.id.ivMirenor);

        this.mainBodyLayout = (android.widget.RelativeLayout) this.findViewById(R.id.rlMainBodyTag);
        this.listHolder = (android.widget.LinearLayout) this.findViewById(R.id.rllistHolder);

        this.backIcon = (android.widget.ImageView) this.findViewById(R.id.ivFBFriendContainerBack);
        this.backIcon.setOnClickListener(this);

        this.errorLayout = (android.widget.LinearLayout) this.findViewById(R.id.llFacebookFriendListErr);

        this.friendListTag = (android.widget.TextView) this.findViewById(R.id.rvFacebookFriendListTag);

        this.friendListLayout = (android.widget.LinearLayout) this.findViewById(R.id.llFacebookFriendList);

        // rootLayout and contentLayout are inherited fields; clicks on rootLayout reach onClick.
        this.rootLayout = (android.widget.RelativeLayout) this.findViewById(R.id.rlBottomDialogView);
        this.rootLayout.setOnClickListener(this);

        this.contentLayout = (android.widget.LinearLayout) this.findViewById(R.id.llAcceptRmchNotification);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        this.firstRun = false;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Creates the ad manager on each resume when ads apply and none exists yet, so goBack
        // usually finds it ready.
        if(!prefs.isAdPurchased() && !(GameConstants.isNotificationsOn) && this.adManager == null)
            this.adManager = com.mirenor.ads.InterstitialAdManager.getInstance(this);
    }

    @Override
    public void onKeyPressed(int keyCode, android.view.KeyEvent keyEvent)
    {
        switch(keyCode)
        {
            case	KeyEvent.KEYCODE_BACK:
                // Back first closes an open bottom dialog; the screen is left only when that
                // dialog is hidden.
                if(this.rootLayout.getVisibility() == View.VISIBLE)
                    this.hideViewWithAnimation(this.rootLayout);
                else
                    this.goBack();

                break;
        }
    }

    /**
     * Leaves the screen through an interstitial when ads apply, or directly via logScreenView
     * otherwise.
     */
    public void goBack() {

        if (!this.prefs.isAdPurchased() && !(GameConstants.isNotificationsOn)) {

            if(this.adManager==null)
                this.adManager = com.mirenor.ads.InterstitialAdManager.getInstance(
                        FriendActivity.this);

            if(this.adManager!=null)
                this.adManager.showInterstitialOrProceed("goPreviousScreen");

        } else {
            logScreenView("goPreviousScreen");
        }
    }

    /**
     * Must run after onCreate, because it uses the views found there. The list panel starts
     * visible and the error panel hidden until the first refresh decides between them.
     */
    private void applyLayoutSizes()
    {
        runOnUiThread(new Thread()
        {
            @Override
            public void run()
            {
                FriendActivity.this.headingLayout
                        .getLayoutParams().height
                        = FriendActivity.this.scaleHeightPx(44);

                FriendActivity.this.mirenorImage
                        .getLayoutParams().width
                        = FriendActivity.this.scaleWidthPx(126);

                FriendActivity.this.mirenorImage
                        .getLayoutParams().height
                        = FriendActivity.this.scaleWidthPx(28);

                android.widget.LinearLayout backBorder =
                        (android.widget.LinearLayout) findViewById(R.id.backborder);
                backBorder.setPadding(scaleWidthPx(16), 0, 0, 0);
                backBorder.getLayoutParams().height = scaleWidthPx(44);
                backBorder.getLayoutParams().width = scaleWidthPx(44);
                backBorder.setOnClickListener(FriendActivity.this);

                FriendActivity.this.backIcon
                        .getLayoutParams().width
                        = FriendActivity.this.scaleWidthPx(12);

                FriendActivity.this.backIcon
                        .getLayoutParams().height
                        = FriendActivity.this.scaleWidthPx(20);

                // The error panel has a fixed width of 300 scaled units and 5 units of padding on
                // each side.
                FriendActivity.this.errorLayout
                        .getLayoutParams().width
                        = FriendActivity.this.scaleWidthPx(300);

                FriendActivity.this.errorLayout.setPadding(
                        FriendActivity.this.scaleWidthPx(5),
                        FriendActivity.this.scaleHeightPx(5),
                        FriendActivity.this.scaleWidthPx(5),
                        FriendActivity.this.scaleHeightPx(5));

                FriendActivity.this.friendListLayout
                        .setVisibility(View.VISIBLE);

                FriendActivity.this.errorLayout
                        .setVisibility(View.GONE);

                FriendActivity.this.friendListTag
                        .setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                                FriendActivity.this.scaleDensityPx(16));

                FriendActivity.this.friendListTag.setTypeface(FriendActivity.this
                        .appStorage.getFonts().regular);
            }
        });
    }
}
