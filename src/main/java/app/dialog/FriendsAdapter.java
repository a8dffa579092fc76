/*
 * A RecyclerView adapter for the friend list. Each row shows a player's name, four stats, a photo
 * and an action label. Binding decides the label and the photo source from whether the player is
 * selected and whether they are a Facebook contact. It also asks the FriendListView handler to
 * load photos for unselected rows. A click runs on a background thread and, depending on the host
 * activity type and the player's flags, loads friends from GUIDs, starts a global or friend game,
 * or logs in and sends an invite. The items Vector is the caller's object; removeItem and
 * insertItem change it in place and then notify the RecyclerView.
 */
package app.dialog;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.GameConstants;
import app.game2.PlayerEntry;
import app.game2.SessionManager;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.StartGlobalGameActivity;

import java.util.Vector;

import org.json.JSONArray;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
    private MainActivity activity = null;

    /**
     * The empty Vector created here is replaced by the constructor's argument, so the adapter
     * always works on the caller's list.
     */
    private Vector<PlayerEntry> items = new Vector<PlayerEntry>();
    private RelativeLayout.LayoutParams iconParams = null;
    private int iconSize;
    private EditText searchBox = null;
	FriendListView actionHandler;
    public FriendsAdapter(MainActivity activity, EditText searchBox,Vector<PlayerEntry> items, FriendListView actionHandler) {
            this.activity = activity;
            this.searchBox = searchBox;
            this.items = items;
            this.actionHandler=actionHandler;
    }

    @Override
    public int getItemCount() {
            return items.size();
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
    	Object obj = items.get(position);
    	if (obj instanceof PlayerEntry) {
    		// Both click targets carry the row index as a tag, and onClick reads the index back
    		// from the clicked view's tag. For that reason, removeItem and insertItem rebind every
    		// row after the changed index so these tags stay current.
    		holder.addToPlayButton.setTag(position);
    		holder.bodyContainer.setTag(position);
   		PlayerEntry player = (PlayerEntry)obj;

		// Builds a label such as "R: 3 P: 5 W: 2 L: 1" when stat1 to stat4 are 3, 5, 2 and 1.
		holder.statText.setText("R: " + player.stat1 + " P: " + player.stat2 + " W: " + player.stat3 + " L: " + player.stat4);
    			
		String name = player.getFullName();
        // Names longer than 20 characters keep only their first 19. Names of 20 or fewer
        // characters show in full.
        if (name.length() > 20)
                name = name.substring(0, 19);
                holder.nameText.setText((name));
                holder.photo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.no_photo));
                if (!player.isSelected()) {
	            	activity.loadAvatarImage(player.getId(), holder.photo, GameConstants.FacebookRequestType.FB_SESSIONS, true);
	
	                // This runs on every bind of an unselected row, so it repeats each time the
	                // row scrolls back into view; the changed flag lets it fetch the photo once.
	                actionHandler.loadFriendPhoto(position);
	                // Unselected Facebook contacts are offered "play now", and everyone else is
	                // offered "invite".
	                if(player.isFacebook()){
	                      holder.inviteText.setText(activity.getString(R.string.play_now));
	                }
	                else{
	                	holder.inviteText.setText(activity.getString(R.string.invite));
	                }
                }else{
              		// A selected player's alias is parsed as an index into tileDrawables, so it
              		// must be a numeric string within the array's range. Selected rows always show
              		// "play now".
              		holder.photo.setImageResource(GameConstants.tileDrawables[Integer.parseInt(player.getAlias())]);
              	    holder.inviteText.setText(activity.getString(R.string.play_now));
                }
          
    	}		 
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friendelement, parent, false);
            return new FriendViewHolder(v);
    }

    /*
     * Delete but without animation
     * */
    public void removeItem(int position) {
			// The position must be in the range 0 to size-1, or Vector.remove throws. Rows from
			// the position to the new end are rebound so their tags match their new indices.
			items.remove(position);
			notifyItemRemoved(position);
			notifyItemRangeChanged(position, items.size() - position);
    }

      public void insertItem(PlayerEntry player, int position) {
    	// The position may be 0 to size inclusive; inserting at size appends. For example,
    	// inserting at 2 in a list of 4 gives 5 items, and rows 2 to 4 are rebound.
    	items.add(position, player);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

      public class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private ImageView photo = null;
            private ImageView inviteIcon = null;
            
            private ImageView deleteIcon = null;
            private ImageView deleteLeftIcon = null;

            private TextView nameText = null;
            private TextView statText = null;
            private TextView inviteText = null;
            private TextView addText = null;
            private TextView deleteText = null;
            private TextView deleteLeftText = null;
            private RelativeLayout iconContainer = null;
            private RelativeLayout progressContainer = null;
            public RelativeLayout bodyContainer = null;
            public LinearLayout removeRightButton, removeLeftButton, addToPlayButton, playNowButton;

            public FriendViewHolder(View itemView) {
                    super(itemView);

                    bodyContainer = (RelativeLayout) itemView.findViewById(R.id.llFacebookFriendBodyContainer);
                    bodyContainer.setPadding(activity.scaleWidthPx(5), activity.scaleHeightPx(5), activity.scaleWidthPx(5), activity.scaleHeightPx(5));

                    iconContainer = (RelativeLayout) itemView.findViewById(R.id.rlIconContainer);
                    // These writes go to the adapter-level iconSize and iconParams fields, which
                    // every holder overwrites. iconSize is first the 30-pixel container size and
                    // then the 22-pixel photo size.
                    iconSize = activity.scaleWidthPx(30);
                    iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                    iconParams.setMargins(0, 0, activity.scaleWidthPx(5), 0);
                    iconContainer.setLayoutParams(iconParams);

                    progressContainer = (RelativeLayout) itemView.findViewById(R.id.rlProgressBarFriendStats);

                    iconSize = activity.scaleWidthPx(22);
                    photo = (ImageView) itemView.findViewById(R.id.ivFacebookImageContainer);
                    photo.getLayoutParams().width = iconSize;
                    photo.getLayoutParams().height = iconSize;

                    nameText = (TextView) itemView.findViewById(R.id.txtFacebookName);
                    nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
                    nameText.setTypeface(activity.appStorage.getFonts().titleFont);

                    statText = (TextView) itemView.findViewById(R.id.stat);
                    statText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
                    statText.setTypeface(activity.appStorage.getFonts().textFont);

                    inviteText = (TextView) itemView.findViewById(R.id.txtPlayingInvite);
                    inviteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
                    inviteText.setTypeface(activity.appStorage.getFonts().textFont);
                    inviteText.setPadding(0, 0,  activity.scaleWidthPx(10), 0);

                    inviteIcon = (ImageView) itemView.findViewById(R.id.ivPlayingInvite);
                    inviteIcon.getLayoutParams().width = activity.scaleWidthPx(12);
                    inviteIcon.getLayoutParams().height = activity.scaleWidthPx(22);
                    
                    
                    deleteText = (TextView) itemView.findViewById(R.id.delete_txt);
                    deleteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
                    deleteText.setTypeface(activity.appStorage.getFonts().textFont);

                    deleteLeftText = (TextView) itemView.findViewById(R.id.delete_left_txt);
                    deleteLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
                    deleteLeftText.setTypeface(activity.appStorage.getFonts().textFont);
                    
                    deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon);
                    deleteIcon.getLayoutParams().width = activity.scaleWidthPx(20);
                    deleteIcon.getLayoutParams().height = activity.scaleWidthPx(20);
                    
                    deleteLeftIcon = (ImageView) itemView.findViewById(R.id.delete_left_icon);
                    deleteLeftIcon.getLayoutParams().width = activity.scaleWidthPx(20);
                    deleteLeftIcon.getLayoutParams().height = activity.scaleWidthPx(20);
                    removeLeftButton = ((LinearLayout) itemView.findViewById(R.id.llRemoveLeft));
                    removeRightButton = ((LinearLayout) itemView.findViewById(R.id.llRemoveRight)); 
                    addToPlayButton = ((LinearLayout) itemView.findViewById(R.id.llAddToPlayBtn));
                    playNowButton = ((LinearLayout) itemView.findViewById(R.id.llPlayNowBtn));                    
                
                    addText = (TextView) itemView.findViewById(R.id.tvAddBtn);
                    addText.getLayoutParams().height = activity.scaleWidthPx(26);
                    addText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(18));
                    addText.setTypeface(activity.appStorage.getFonts().textFont);
                    addText.setPadding(activity.scaleWidthPx(18), 0, activity.scaleWidthPx(18), activity.scaleWidthPx(3));                    
    
                    // The host activity type decides which view is clickable. In
                    // StartGlobalGameActivity only the add-to-play button reacts and "play now" is
                    // hidden. Elsewhere the whole row body reacts and the add button is hidden.
                    if(activity instanceof StartGlobalGameActivity){
                    	addToPlayButton.setOnClickListener(this);
                    	addToPlayButton.setVisibility(View.VISIBLE);
                		playNowButton.setVisibility(View.GONE);
                    }
                    else{
                    	bodyContainer.setOnClickListener(this);                    	
	                    playNowButton.setVisibility(View.VISIBLE);
	                    addToPlayButton.setVisibility(View.GONE);
                    }
            }

            @Override
            public void onClick(View view) {
            	activity.prefs.playSound(GameConstants.tilesLeft);
                // Everything below runs on a new thread for each click. Any exception there is
                // caught and logged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                            try {
                            	activity.hideKeyboard(searchBox);

                            // view is whichever of the two tagged views received the click, so its
                            // tag is the index set at the last bind.
                            int pos = (int) view.getTag();
                            
                            final PlayerEntry player = items.get(pos);

                            // In tutorial mode a click does nothing beyond the sound and hiding
                            // the keyboard.
                            if (activity.appStorage.getStcMode() == GameConstants.ScreenTarget.STC_TUTORIAL) {
                           		return;
                            }                              
                            
                            // Selected players are reached by email. The global-game screen loads
                            // friends for that email, and other screens start a global game with
                            // it.
                            if (player.isSelected()) {
									if(activity instanceof StartGlobalGameActivity){
										// Start the progress bar
										activity.startProgressBar(progressContainer);

										((StartGlobalGameActivity)activity).loadFriendsFromGuids(player.getEmail(), true);

										// Stop the progress bar
										activity.stopProgressBar(progressContainer);
									}else{
						                  activity.startGlobalGame(player.getEmail());                		  
									}
                            } 
							else {
                          	
                          	if(player.isFacebook()){
                          		if(activity instanceof StartGlobalGameActivity){
									activity.startProgressBar(progressContainer);
									// If the player has no email, the activity fetches friend
									// names for a one-element JSON array holding the player's id.
									// The result is then passed on as the GUID string.
									String emaild = player.getEmail()!=null?player.getEmail():
											  activity.fetchFriendNames(false,new JSONArray().put(player.getId()));
									((StartGlobalGameActivity)activity).loadFriendsFromGuids(emaild, true);
									activity.stopProgressBar(progressContainer);
                      
                          		}
								else{
									// A Facebook contact with a known email starts a global game.
									// Without one, a friend game starts using the name and id,
									// with the row's progress container.
									if (player.getEmail() != null) {
										activity.startGlobalGame(player.getEmail());
                          		}
									else {
										activity.startFriendGame(false, player.getFullName(),
																 player.getId(), progressContainer);
                          			}
                          		}
                          	}
							else
							{
								// The refresh callback is registered before login is called, so
								// the refresh that follows login can reach it. On refresh an
								// invite is sent to the player's id and the screen dimension is
								// set. On failure nothing happens.
								SessionManager.getInstance(activity).setRefreshCallback(new SessionManager.RefreshCallback() {
									@Override
									public void onRefresh() {
										SessionManager.getInstance(activity).getUser().inviteFriend(player.getId());
										activity.setScreenDimension(2, "Yes");
									}

									@Override
									public void onFailure() {

									}
								});
								SessionManager.getInstance(activity).getUser().login(true,false);
                            }
                            }
                            } catch (Exception x) {
                            	MainActivity.logException(x);
                            }
                            }
                            }).start();  
     }
            
  }
}
