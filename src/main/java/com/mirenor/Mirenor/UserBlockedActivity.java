/*
 * Shows the list of blocked players and handles leaving the screen, with or without an
 * interstitial ad. onCreate binds the views and the list's layout manager. init then sizes the
 * layout and starts loadBlockedUsers only while firstRun holds, which onRestart clears. The loader
 * fills the shared blockedUsers vector on a worker thread and posts the adapter and empty-state
 * updates to the UI thread. Back presses and back-button taps go through handleBack. That either
 * asks the interstitial manager to show an ad or proceed with the "goPreviousScreen" key, or calls
 * logScreenView with that key directly, which finishes the screen.
 */
package com.mirenor.Mirenor;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Vector;

import app.common.GameConstants;
import app.dialog.BlockedUsersAdapter;
import app.game2.FacebookPhotoTask;
import app.game2.PlayerEntry;
import app.game2.SessionManager;
import com.mirenor.ads.InterstitialAdManager;

/**
 * @class UserBlockedActivity
 *        <p>
 *        This is the user interface class and it's callbacks for the blocked
 *        user screen is implemented in this class with business logic
 *        </p>
 */
public class UserBlockedActivity extends MainActivity {

    private LinearLayout errorLayout = null;
    private LinearLayout friendListLayout = null;
    private LinearLayout listHolderLayout = null;

    /**
     * Stays true until onRestart, so the one-time sizing and loading in init run only on the first
     * start of this instance.
     */
    private boolean firstRun = true;

    private RelativeLayout headingLayout = null;
    private RelativeLayout bodyTagLayout = null;

    private ImageView logoImage = null;
    private ImageView backImage = null;

    private TextView titleText = null;
    private TextView messageText = null;

    /**
     * Cancelled and cleared in releaseCallbacks; sendRequestAt builds its own local task of the
     * same name and does not assign this field.
     */
    private FacebookPhotoTask loadTask = null;

    private RecyclerView blockedList = null;
    private BlockedUsersAdapter adapter = null;
    /**
     * A Vector, so its own methods are synchronized; it is shared by the loader thread,
     * sendRequestAt's worker thread and the adapter, which is built over this same instance.
     */
    private Vector<PlayerEntry> blockedUsers = new Vector<>();
    /**
     * Created lazily in onResume or handleBack, and only when ads are not purchased and
     * notifications are off.
     */
    private InterstitialAdManager adManager = null;


    /**
     * This method defines the looks and feel of UI widgets used in this class
     */
    private void applyLayoutSizes() {
        // The Thread object is used only as a Runnable: its run body executes on the UI thread and
        // the thread itself is never started.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                headingLayout.getLayoutParams().height = scaleHeightPx(44);
                logoImage.getLayoutParams().width = scaleWidthPx(126);
                logoImage.getLayoutParams().height = scaleWidthPx(28);

                // The back border is looked up here rather than in onCreate; its clicks reach
                // onClick and then handleBack.
                LinearLayout backBorder = (LinearLayout) findViewById(R.id.backborder);
                backBorder.setPadding(scaleWidthPx(16), 0, 0, 0);
                backBorder.getLayoutParams().height = scaleWidthPx(44);
                backBorder.getLayoutParams().width = scaleWidthPx(44);
                backBorder.setOnClickListener(UserBlockedActivity.this);

                backImage.getLayoutParams().width = scaleWidthPx(12);
                backImage.getLayoutParams().height = scaleWidthPx(20);

                errorLayout.getLayoutParams().width = scaleWidthPx(300);
                errorLayout.setPadding(scaleWidthPx(5), scaleHeightPx(5), scaleWidthPx(5), scaleHeightPx(5));

                // On first run the list area is shown and the error panel hidden, whatever the
                // loaded list later contains.
                friendListLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);

                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(16));
                titleText.setTypeface(appStorage.getFonts().primary);

            }
        });
    }

    /**
     * This method nullifies UI widgets
     */
    private void clearViews() {
        errorLayout = null;
        friendListLayout = null;
        headingLayout = null;
        bodyTagLayout = null;
        logoImage = null;
        backImage = null;
        titleText = null;
    }

    /**
     * Builds a fresh adapter over blockedUsers on every load rather than notifying an existing
     * one; the null check skips binding when the list view is absent.
     */
    private void updateAdapter() {
        runOnUiThread(new Thread() {

            @Override
            public void run() {
                adapter = new BlockedUsersAdapter(UserBlockedActivity.this, blockedUsers);
                if (blockedList != null)
                    blockedList.setAdapter(adapter);
            }
        });
    }

    /**
     * The work runs in this order: show the loading dialog, clear the vector, append the
     * stored-credentials list, then append the signed-in session list. Both lists are concatenated
     * without removing duplicates when both sign-ins are present. The adapter update and then the
     * empty-view update are queued to the UI thread in that order, and the dialog is hidden
     * afterwards.
     */
    private void loadBlockedUsers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
                // Clearing first keeps a repeated load from appending the same entries twice.
                blockedUsers.removeAllElements();

                if (prefs.hasUserCredentials() && appStorage != null) {
                    blockedUsers.addAll(appStorage.getLexBlocked());
                }
                if (SessionManager.isLoggedIn() && appStorage != null) {
                    blockedUsers.addAll(appStorage.getFbBlocked());
                }
                updateAdapter();
                runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        updateEmptyView();
                    }
                });
                hideLoadingDialogOnUi();
            }
        }).start();
    }

    /**
     * Shows the empty-list message when the vector has no entries; any exception raised here is
     * logged instead of propagating.
     */
    public void updateEmptyView() {
        try {
            if (blockedUsers.size() <= 0)
                messageText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
                logException(e);
        }
    }

    /**
     * Runs on a worker thread and acts only when the entry at position is neither selected nor
     * already marked changed. A position outside the vector throws inside the try, and the catch
     * ignores it.
     */
    public void sendRequestAt(final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FacebookPhotoTask loadTask = new FacebookPhotoTask(UserBlockedActivity.this, GameConstants.FacebookRequestType.FB_SESSIONS);
                    PlayerEntry playerEntry = blockedUsers.get(position);
                    if (!playerEntry.isSelected() && !playerEntry.changed) {
                        // The changed flag is set before the photo request, so a second call for
                        // the same row finds it true and does nothing.
                        playerEntry.changed = true;
                        loadTask.requestPhoto(playerEntry.getId(), playerEntry.getPhotoUrl());
                        if (adapter != null) {
                            runOnUiThread(new Thread() {
                                @Override
                                public void run() {
                                    // Only the single affected row is rebound, on the UI thread.
                                    adapter.notifyItemChanged(position);
                                }
                            });
                        }
                    }
                } catch (Exception localException) {
                    // Nothing to do here
                }
            }
        }).start();
    }

    /**
     * This method responds to back key from user
     */
    public void handleBack() {

        // The interstitial path is taken only when the user is not ad-free and notifications are
        // off. It fetches the manager when onResume did not create it, and hands over the same
        // "goPreviousScreen" key that logScreenView handles.
        if (!prefs.isAdPurchased() &&
                !GameConstants.isNotificationsOn) {
            if (adManager == null) {
                adManager = InterstitialAdManager.getInstance(this);
            }
            if (adManager != null) {
                adManager.showInterstitialOrProceed("goPreviousScreen");
            }
        } else {
            logScreenView("goPreviousScreen");
        }
    }

    /**
     * Dispatches on a continuation key and ignores any other key. "loadGameBoardFRomMain" opens
     * the game board with request code 10005, which onActivityResult here passes straight to
     * super. "goPreviousScreen" closes this screen with a left-to-right slide.
     */
    @Override
    public void logScreenView(String screen) {
        switch (screen) {
            case "loadGameBoardFRomMain":
                GameConstants.settingsActivityClass = GameBoardActivity.class;
                launchIntent = new Intent(this, GameConstants.settingsActivityClass);
                // REORDER_TO_FRONT brings an existing game board instance forward instead of
                // stacking a new one.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(launchIntent, 10005);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                break;
            case "goPreviousScreen":
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                break;
        }

    }

    /**
     * This method calls appropriate destroy methods
     */
    @Override
    public void releaseCallbacks() {
        // Dropping the reference after cancelling keeps a second releaseCallbacks call from
        // cancelling the task again.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // After this the layout views are null, so applyLayoutSizes must not run again on this
        // instance.
        clearViews();
    }

    @Override
    public void init() {
        if (firstRun) {
            applyLayoutSizes();
            loadBlockedUsers();
        }
        // Unlike the block above, callback registration happens on every init, including after a
        // restart.
        registerGameCallbacks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The sound plays for every click, including ids not handled by the switch.
        prefs.playSound(GameConstants.tilesLeft);
        switch (view.getId()) {
            case R.id.rlBottomDialogView:
                hideViewWithAnimation(rootLayout);
                break;
            case R.id.backborder:
            case R.id.ivFBFriendContainerBack:
                handleBack();
                break;
        }
    }

    /**
     * Instantiate all UI widgets
     *
     * @see com.mirenor.Mirenor.MainActivity#onCreate(android.os.Bundle)
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_blocked_layout);
        // Orientation is applied after setContentView, once the layout is in place.
        applyOrientationSetting();
        headingLayout = (RelativeLayout) findViewById(R.id.friendHeading);
        logoImage = (ImageView) findViewById(R.id.ivMirenor);
        bodyTagLayout = (RelativeLayout) findViewById(R.id.rlMainBodyTag);

        listHolderLayout = (LinearLayout) findViewById(R.id.rllistHolder);
        blockedList = (RecyclerView) findViewById(R.id.rvBlockedList);
        // A vertical linear layout manager, so rows stack top to bottom.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        blockedList.setLayoutManager(layoutManager);

        backImage = (ImageView) findViewById(R.id.ivFBFriendContainerBack);
        backImage.setOnClickListener(this);
        errorLayout = (LinearLayout) findViewById(R.id.llFacebookFriendListErr);
        titleText = (TextView) findViewById(R.id.rvFacebookFriendListTag);
        friendListLayout = (LinearLayout) findViewById(R.id.llFacebookFriendList);
        // rootLayout and contentLayout are not declared in this class; they are inherited fields
        // set here and used by the dialog-hiding code.
        rootLayout = (RelativeLayout) findViewById(R.id.rlBottomDialogView);
        rootLayout.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.llAcceptRmchNotification);
        messageText = (TextView) findViewById(R.id.tvUserBlockedMsg);
    }

    /**
     * Skips the first-run setup when the screen is shown again
     *
     * @see android.app.Activity#onRestart()
     */

    @Override
    protected void onRestart() {
        super.onRestart();
        firstRun = false;
    }

    /**
     * Prepares the interstitial ad manager when ads are shown
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!prefs.isAdPurchased() && !GameConstants.isNotificationsOn && adManager == null) {
            adManager = InterstitialAdManager.getInstance(this);
        }
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press first closes the bottom dialog if it is showing, so leaving the screen
            // then takes a second press.
            if (rootLayout.getVisibility() == View.VISIBLE) {
                hideViewWithAnimation(rootLayout);
            } else {
                handleBack();
            }
        }
    }
}
