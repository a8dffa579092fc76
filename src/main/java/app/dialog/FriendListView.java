/*
 * Builds a searchable, paged friend list inside a given container and keeps it in step with the
 * app's stored player lists. Each reload runs on a background thread. It fills allFriends from up
 * to three storage lists and copies either the first page or every search match into
 * visibleFriends. It then rebuilds the RecyclerView adapter on the UI thread. visibleFriends is
 * filled as a leading slice of allFriends, so one adapter position indexes both lists. Swiping a
 * row offers to remove that friend, "show more" adds pages of 50, and markDirty followed by
 * refreshIfNeeded rebuilds the whole view.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.game2.FacebookPhotoTask;
import app.game2.FriendManager;
import app.game2.PlayerEntry;
import app.game2.PlayerNameComparator;
import app.game2.SessionManager;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.StartGlobalGameActivity;

import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;

public class FriendListView {

    private MainActivity activity = null;
    private LinearLayout container = null;
    private LinearLayout showMoreContainer = null;
    /**
     * Set by markDirty and cleared by each setupAdapter run; refreshIfNeeded rebuilds only while
     * it is true.
     */
    public boolean needsRefresh = false;
    private EditText searchBox = null;
    /**
     * Number of entries the unfiltered list shows. It starts at 50 and, on each show-more tap,
     * becomes the visible count plus 50, capped at the size of allFriends. Reloads do not reset
     * it.
     */
    private int pageLimit = 50;
    private int listMode = 0;// 0 = game list screen, 2 = friend screen
    /**
     * Entry most recently handled by loadFriendPhoto; every photo-loading thread writes to this
     * one field.
     */
    private PlayerEntry pendingFriend = null;
    private FriendsAdapter adapter = null;
    private ItemTouchHelper itemTouchHelper = null;
    /**
     * Bumped by each reloadFriends call, and a reload thread whose number is no longer the latest
     * returns without touching the lists. Example: typing "a" then "al" quickly makes requests 1
     * and 2; if thread 1 reaches its check after the second call, it sees 2 and exits.
     */
    private volatile int reloadCount = 0;

    private Callback callback = null;


    /**
     * buildLayout posts view creation to the UI thread, and reloadFriends starts the first
     * unfiltered load. For a listMode other than 0, setCallback must be in place before that load
     * reaches setupAdapter, which calls the callback.
     */
    public FriendListView(MainActivity activity, LinearLayout container, int listMode){
        this.activity = activity;
        this.listMode = listMode;
        this.container = container;
        buildLayout();
        reloadFriends(null);
    }

    /**
     * Rows cannot be dragged, only swiped left or right; this one instance serves every
     * ItemTouchHelper created by setupAdapter.
     */
    private ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false rejects every reorder, because no drag directions are enabled.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, final int i) {
            try{
                // The adapter position also indexes allFriends because visible rows are its
                // leading slice; pos is captured so the dialog callbacks below use the original
                // row.
                final PlayerEntry friend = allFriends.get(viewHolder.getAdapterPosition());
                final int pos = viewHolder.getAdapterPosition();
                // When isCancellable is true, nothing is removed; notifyItemChanged redraws the
                // swiped row so it returns to its place.
                if(isCancellable(friend)){
                    adapter.notifyItemChanged(pos);
                } else {
                    // The row leaves the adapter at once while the dialog asks for confirmation;
                    // allFriends keeps the entry until the user confirms.
                    adapter.removeItem(pos);
                    final AlertDialog.Builder removeFriendDialog = new AlertDialog.Builder(activity);

                    String msg = activity.getString(R.string.remove_friend_dialog_msg, friend.getFullName());
                    removeFriendDialog.setMessage(msg).setPositiveButton(activity.getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // On confirm the row stays removed from the adapter, leaves
                                    // allFriends too (so visibleFriends stays its prefix) and the
                                    // removal is passed to FriendManager.
                                    allFriends.remove(pos);
                                    FriendManager.removeFriend(activity, FriendManager.FriendAction.CANCEL_FRIEND, friend);

                                }
                            })
                            .setNegativeButton(activity.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // cancel routes "no thanks" through the OnCancelListener
                                    // below, the same path as dismissing with back or an outside
                                    // touch, so every refusal restores the row.
                                    dialog.cancel();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(recyclerView != null && allFriends != null && allFriends.size() > 0){
                                if(pos == 0){
                                    recyclerView.smoothScrollToPosition(0);
                                } else if(pos == allFriends.size()){
                                    recyclerView.smoothScrollToPosition(allFriends.size());
                                }
                            }
                            if(adapter != null){
                                // Reinserts the friend at its original position, undoing the
                                // removeItem made before the dialog opened.
                                adapter.insertItem(friend, pos);
                            }


                        }
                    });

                    AlertDialog dialog = removeFriendDialog.create();
                    dialog.show();
                }



            }catch (Exception ex){
                MainActivity.logException(ex);
            }


        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only the foreground bodyContainer has its translation reset; the remove buttons
            // behind it were never moved.
            final RelativeLayout viewForeground =  ((FriendsAdapter.FriendViewHolder) viewHolder).bodyContainer;
            ItemTouchHelper.Callback.getDefaultUIUtil().clearView(viewForeground);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            FriendsAdapter.FriendViewHolder holder = (FriendsAdapter.FriendViewHolder) viewHolder;
            final View removeLeft = holder.removeLeftButton;
            final View removeRight = holder.removeRightButton;
            // A positive dX is a swipe to the right, so the left button is revealed and the right
            // one hidden; zero or negative dX does the reverse. Each visibility is checked before
            // being set.
            if(dX > 0){
                if(removeLeft.getVisibility() == View.GONE){
                    removeLeft.setVisibility(View.VISIBLE);
                }

                if(removeRight.getVisibility() == View.VISIBLE){
                    removeRight.setVisibility(View.GONE);
                }
            } else {
                if(removeLeft.getVisibility() == View.VISIBLE){
                    removeLeft.setVisibility(View.GONE);
                }

                if(removeRight.getVisibility() == View.GONE){
                    removeRight.setVisibility(View.VISIBLE);
                }
            }
            // Only the foreground is translated by dX, so the button layer stays still and shows
            // through as the body slides away.
            final RelativeLayout viewForeground =  holder.bodyContainer;
            ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, viewForeground, dX, dY,
                    actionState, isCurrentlyActive);

        }
    };

    /**
     * Appends getDownloadQueue entries after those already in allFriends, and returns unchanged
     * when logged out or when that queue is empty. It sorts the stored vector itself in place with
     * PlayerNameComparator. filterText must already be lowercase, because it is matched as a
     * prefix of each lowercased full name.
     */
    private void appendFilteredCachedFriends(String filterText){
        if(!SessionManager.isLoggedIn()){
            return;
        }

        if(activity == null || activity.appStorage == null || activity.appStorage.getFailedItems() == null || activity.appStorage.getDownloadQueue().size() < 1){
            return;
        }

        Collections.sort(activity.appStorage.getDownloadQueue(), new PlayerNameComparator());
        if(filterText != null && filterText.length() > 0){
            Vector<PlayerEntry> friends = activity.appStorage.getDownloadQueue();
            for (int i = 0; i < friends.size(); i++) {
                if (friends.get(i).getFullName().toLowerCase().startsWith(filterText)) {
                    allFriends.add(friends.get(i));
                }
            }

        } else {
            allFriends.addAll(activity.appStorage.getDownloadQueue());
        }
    }

    /**
     * allFriends holds every entry matching the current filter, in the order reloadFriends added
     * them; visibleFriends holds the entries handed to the adapter.
     */
    private Vector<PlayerEntry> allFriends = new Vector<PlayerEntry>();
    private Vector<PlayerEntry> visibleFriends = new Vector<PlayerEntry>();

    /**
     * Same as appendFilteredCachedFriends but for getPausedItems, with no sorting. It runs first,
     * so paused entries come before download-queue entries.
     */
    private void appendFilteredFriends(String filterText){
        if(!SessionManager.isLoggedIn()){
            return;
        }

        if(activity == null || activity.appStorage == null || activity.appStorage.getPausedItems() == null || activity.appStorage.getPausedItems().size() < 1){
            return;
        }
        // A null or empty filter copies the whole list.
        if(filterText != null && filterText.length() > 0){
            Vector<PlayerEntry> friends = activity.appStorage.getPausedItems();
            for (int i = 0; i < friends.size(); i++) {
                if (friends.get(i).getFullName().toLowerCase().startsWith(filterText)) {
                    allFriends.add(friends.get(i));
                }
            }

        } else {
            allFriends.addAll(activity.appStorage.getPausedItems());
        }
    }

    /**
     * Requests stats for allFriends[start, end) on a background thread and appends those entries
     * to visibleFriends on the UI thread. Example: with 50 visible and 120 total, a tap gives start 50 and end 100.
     */
    private void sendFriendActionsInRange(final int start, final int end){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONArray onlineFriendsId = new JSONArray();
                    JSONArray offlineFriendsId = new JSONArray();
                    PlayerEntry fr = null;
                    final Vector<PlayerEntry> added = new Vector<PlayerEntry>();
                    // The loop stops at end or at the end of allFriends, whichever comes first, so
                    // an end past the size is harmless. Entries with no email are still shown but
                    // join no stats request.
                    for(int i=start;allFriends.size() > i && i < end;i++){
                        added.add(allFriends.get(i));
                        fr = allFriends.get(i);
                        if(fr != null && fr.getEmail() != null){
                            // Selected entries go into one fetchStats call with true and the rest
                            // into one with false; an empty group sends no request.
                            if(fr.isSelected()){
                                onlineFriendsId.put(fr.getEmail());
                            } else {
                                offlineFriendsId.put(fr.getEmail());
                            }

                        }
                    }

                    if(onlineFriendsId.length() > 0){
                        FriendManager.fetchStats(activity, true, onlineFriendsId);
                    }

                    if(offlineFriendsId.length() > 0){
                        FriendManager.fetchStats(activity, false, offlineFriendsId);
                    }

                    // This is posted to the UI thread before the runnable posted by setupAdapter
                    // from the same thread, so the new page is appended before the adapter is
                    // rebuilt over visibleFriends.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            visibleFriends.addAll(added);
                        }
                    });
                    setupAdapter();
                    // Hides the loading dialog shown by the show-more click, here on success and
                    // in the catch on failure.
                    activity.hideLoadingDialogOnUi();
                } catch (Exception ex){
                    activity.hideLoadingDialogOnUi();
                    MainActivity.logException(ex);
                }

            }
        }).start();

    }

    /**
     * Rebuilds both lists on a background thread for filter lookFor, where null or empty means no
     * filter. The body is synchronized on this view so two reloads never fill the lists at the
     * same time.
     */
    private void reloadFriends(final String lookFor){
        final int request = ++reloadCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (FriendListView.this) {
                try{
                    if(request != reloadCount){
                        return;
                    }
                    // Both lists are cleared first, so each reload replaces the earlier contents
                    // instead of adding to them.
                    allFriends.removeAllElements();
                    visibleFriends.removeAllElements();

                    // getFailedItems entries come first, and only when credentials are stored and
                    // the mode is not 2.
                    if(activity.prefs.hasUserCredentials() && listMode != 2){
                        if(lookFor != null && lookFor.length() > 0){
                            Vector<PlayerEntry> friends = activity.appStorage.getFailedItems();
                            for (int i = 0; i < friends.size(); i++) {
                                if (friends.get(i).getFullName().toLowerCase().startsWith(lookFor)) {
                                    allFriends.add(friends.get(i));
                                }
                            }

                        } else {
                            if(activity != null && activity.appStorage != null){
                                allFriends.addAll(activity.appStorage.getFailedItems());
                            }
                        }
                    }

                    // Modes other than 1 then add paused items and download-queue entries; each
                    // helper also requires a login.
                    if(SessionManager.isLoggedIn() && listMode != 1){
                        appendFilteredFriends(lookFor);
                        appendFilteredCachedFriends(lookFor);
                    }


                    // While searching, every match is shown and show more is hidden, so no paging
                    // applies.
                    if (lookFor != null && !lookFor.equalsIgnoreCase("")) {
                        visibleFriends.addAll(allFriends);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMoreContainer.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        // Without a filter, only the first pageLimit entries are shown. Example:
                        // 120 entries and pageLimit 50 give 50 visible rows, and the button
                        // appears because 50 < 120.
                        int j=0;
                        while(allFriends.size() > j && j < pageLimit){
                            visibleFriends.add(allFriends.get(j));
                            j++;
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    if(visibleFriends != null && allFriends != null && visibleFriends.size() < allFriends.size()){
                                        showMoreContainer.setVisibility(View.VISIBLE);
                                    } else {
                                        showMoreContainer.setVisibility(View.GONE);
                                    }

                                }catch (Exception ex){
                                    MainActivity.logException(ex);
                                }
                            }
                        });
                    }

                    setupAdapter();

                } catch (Exception ex){
                    MainActivity.logException(ex);
                }
                }
            }
        }).start();
    }

    /**
     * Replaces everything in the container: a header holding the invite row, if any, and the
     * search box, then a NestedScrollView holding recyclerView with the show-more row below it.
     * Each call creates a new recyclerView and a new searchBox.
     */
    private void buildLayout(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                container.removeAllViews();
                recyclerView = new RecyclerView(activity);
                recyclerView.setVerticalFadingEdgeEnabled(false);
                LinearLayoutManager llm = new LinearLayoutManager(activity);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(llm);

                LinearLayout headerLayout = new LinearLayout(activity);
                headerLayout.setOrientation(LinearLayout.VERTICAL);
                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(activity.scaleWidthPx(5), activity.scaleWidthPx(5), activity.scaleWidthPx(5), activity.scaleWidthPx(5));
                headerLayout.setLayoutParams(layoutParams);
                View inviteFriendView = createInviteView();
                if(inviteFriendView != null){
                    headerLayout.addView(inviteFriendView);
                }


                searchBox = new EditText(activity);
                searchBox.setGravity(Gravity.CENTER);
                searchBox.setSingleLine(true);
                searchBox.setHint(activity.getString(R.string.search_friend));
                searchBox.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Every text change starts a new reload with trimmed, lowercased text.
                        // Example: " Jo" becomes "jo" and matches any full name starting with "jo"
                        // in any case.
                        reloadFriends(charSequence.toString().trim().toLowerCase());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                        // Both branches return true, so every editor action is consumed; only done
                        // and next also hide the keyboard.
                        if (keyCode == EditorInfo.IME_ACTION_DONE || keyCode == EditorInfo.IME_ACTION_NEXT) {
                            activity.hideKeyboard(searchBox);
                            return true;
                        }
                        return true;
                    }
                });

                headerLayout.addView(searchBox);
                container.addView(headerLayout);



                showMoreContainer = new LinearLayout(activity);
                showMoreContainer.setOrientation(LinearLayout.VERTICAL);
                showMoreContainer.setGravity(Gravity.CENTER);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, activity.scaleWidthPx(5), 0, activity.scaleWidthPx(5));
                showMoreContainer.setLayoutParams(layoutParams);
                // Starts hidden; reloadFriends shows it when allFriends holds more entries than
                // are visible.
                showMoreContainer.setVisibility(View.GONE);
                final TextView showMoreButton = new TextView(activity);
                showMoreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(15));
                showMoreButton.setText(activity.getResources().getString(R.string.show_more));
                showMoreButton.setTextColor(activity.getResources().getColor(R.color.blue_bright_text_col));
                showMoreButton.setGravity(Gravity.CENTER);
                showMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.showLoadingDialog();
                        // Example: 50 visible and 120 total give pageLimit 100. At 100 visible,
                        // 150 is capped to 120 and the button is hidden because this is the last
                        // page.
                        pageLimit = visibleFriends.size() + 50;
                        if(pageLimit >= allFriends.size()){
                            pageLimit = allFriends.size();
                            showMoreContainer.setVisibility(View.GONE);
                        }
                        // The range starts at the current visible count, so the new page is
                        // appended right after the rows already shown.
                        sendFriendActionsInRange(visibleFriends.size(), pageLimit);
                    }
                });
                showMoreContainer.addView(showMoreButton);

                NestedScrollView holderForListView = new NestedScrollView(activity);
                holderForListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                LinearLayout scrollViewContainer = new LinearLayout(activity);
                LinearLayout.LayoutParams scrollViewContainerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                scrollViewContainer.setOrientation(LinearLayout.VERTICAL);
                scrollViewContainer.setLayoutParams(scrollViewContainerLayout);
                scrollViewContainer.removeAllViews();
                scrollViewContainer.addView(recyclerView);
                scrollViewContainer.addView(showMoreContainer);
                holderForListView.addView(scrollViewContainer);
                container.addView(holderForListView);

            }
        });

    }

    /**
     * True for entries that are neither selected nor among the paused items; a swipe removes only
     * entries for which this is false.
     */
    private boolean isCancellable(PlayerEntry pe){
        return !pe.isSelected() && !activity.appStorage.getPausedItems().contains(pe);
    }

    /**
     * Safe to call from any thread: it posts to the UI thread the creation of a new FriendsAdapter
     * over visibleFriends. In tutorial STC mode no adapter is set, but needsRefresh is still
     * cleared and the callback still runs.
     */
    private void setupAdapter(){
        try{
            activity.runOnUiThread(new Thread(){
                @Override
                public void run() {

                    try {
                      if((activity.appStorage.getStcMode() == GameConstants.ScreenTarget.STC_TUTORIAL)) {
                      } else {
                            adapter = new FriendsAdapter(activity, searchBox, visibleFriends, FriendListView.this);
                            recyclerView.setAdapter(adapter);
                            if(!(activity instanceof StartGlobalGameActivity)) {
                                // The helper is created once and reused; attaching it to the new
                                // recyclerView after a rebuild moves swipe handling there.
                                // StartGlobalGameActivity gets no swipe handling.
                                if(itemTouchHelper == null){
                                    itemTouchHelper = new ItemTouchHelper(swipeCallback);
                                }
                                itemTouchHelper.attachToRecyclerView(recyclerView);
                            }
                        }

                        needsRefresh = false;

                        if(listMode != 0){
                            callback.onRefreshed();
                        }

                        // notifyFriendsLoaded runs only when prefs ask for it and the tutorial
                        // mode is not active.
                        if(activity.prefs.shouldNotifyFriendsLoaded() && activity.appStorage.getStcMode() != GameConstants.ScreenTarget.STC_TUTORIAL) {

                            activity.prefs.notifyFriendsLoaded();

                        }
                    }catch (Exception ex){
                        activity.hideLoadingDialogOnUi();
                        MainActivity.logException(ex);
                    }

                }
            });

        }catch (Exception ex){
            MainActivity.logException(ex);
        }
    }

    /**
     * Returns null, so the header leaves out the invite row, when the user is logged out, when
     * tutorial mode is active, or when the mode is neither 0 nor 2.
     */
    private View createInviteView(){
        View view = null;
        if(!SessionManager.isLoggedIn() || activity.appStorage.getStcMode() == GameConstants.ScreenTarget.STC_TUTORIAL){
            return view;
        }
        if(listMode == 0 || listMode == 2){
            view = activity.getLayoutInflater().inflate(R.layout.invitefriendcelllayout, null);
            LinearLayout llFriendInviteContainer = (LinearLayout) view.findViewById(R.id.llFriendInviteContainer);
            // Depends on the inflated layout containing both ids; the container height and text
            // size are scaled to the screen.
            llFriendInviteContainer.getLayoutParams().height = activity.scaleWidthPx(25);
            TextView inviteFriendText = (TextView) view.findViewById(R.id.inviteFriendtext);
            inviteFriendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
            inviteFriendText.setTypeface(activity.appStorage.getFonts().lightTypeface);
            inviteFriendText.setText(activity.getString(R.string.invite_friends_not_miss_fun));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionManager.getInstance(activity).getUser().inviteFriends();

                    // The screen label follows the mode, and the row is built only for modes 0 and
                    // 2, so one of the two branches applies.
                    String screen = "";
                    if(listMode == 0){
                        screen = TrackingScreen.GAME_LIST_SCREEN.getLabel();
                    } else if(listMode == 2){
                        screen = TrackingScreen.FRIEND_SCREEN.getLabel();
                    }

                    MainActivity.logAnalyticsEvent(screen, TrackingAction.INVITE_FRIEND_INVITE.getLabel(), null, -1L);
                }
            });
        }
        return view;
    }

    /**
     * Empties and drops allFriends and views so their entries are no longer held by this view.
     */
    public void release(){
        if(allFriends != null){
            allFriends.removeAllElements();
            allFriends = null;
        }

        if(views != null){
            views.removeAllElements();
            views = null;
        }


    }

    /**
     * Fetches the friend's photo. pos indexes allFriends. The changed flag is set before the
     * request, so repeated calls for the same friend send only one.
     */
    public void loadFriendPhoto(final int pos) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    FacebookPhotoTask facebookHelper = new FacebookPhotoTask(activity, GameConstants.FacebookRequestType.FB_SESSIONS);
                    // Indexes allFriends, not visibleFriends; the two agree for visible rows
                    // because those form its leading slice.
                    pendingFriend = allFriends.get(pos);
                    // Selected entries are never fetched, and changed marks a friend whose photo
                    // was already requested.
                    if(pendingFriend.isSelected() || pendingFriend.changed){
                        return;
                    }
                    pendingFriend.changed = true;
                    final int position = pos;
                    facebookHelper.requestPhoto(pendingFriend.getId(), pendingFriend.getPhotoUrl());
                    // After requestPhoto returns, the row at the same position is redrawn on the
                    // UI thread.
                    if(adapter != null){

                        activity.runOnUiThread(new Thread(){
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(position);
                            }
                        });

                    }
                }catch(Exception ex){
                    MainActivity.logException(ex);
                }

            }
        }).start();
    }

    /**
     * On the UI thread, rebuilds the layout and reloads only if markDirty was called since the
     * last adapter setup.
     */
    public void refreshIfNeeded() {
        activity.runOnUiThread(new Thread(){
            @Override
            public void run() {
                if(needsRefresh){
                    buildLayout();
                    reloadFriends(null);
                }
            }
        });

    }

    /**
     * Only emptied and dropped by release.
     */
    public Vector<View> views = new Vector<View>();

    public RecyclerView recyclerView = null;

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    /**
     * onRefreshed runs on the UI thread after each adapter setup, but only when listMode is not 0.
     */
    public interface Callback{
        public void onRefreshed();
    }

    /**
     * Only sets the flag; nothing is rebuilt until refreshIfNeeded is called.
     */
    public void markDirty(){
        needsRefresh = true;
    }
}
