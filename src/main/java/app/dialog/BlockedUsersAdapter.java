/*
 * A RecyclerView adapter that lists blocked players and lets a tap on a row unblock that player.
 * Each row shows a shortened name, a photo and an "unblock" label; the photo is either a tile
 * image chosen from the player's alias or an avatar the activity loads. A tap plays a sound and
 * hands the player to FriendManager.unblock. When that succeeds, the player is removed from the
 * list on the UI thread and the activity updates its empty view. The items Vector is the caller's
 * own object, so the activity and the adapter both see every removal.
 */
package app.dialog;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.GameConstants;
import app.game2.FriendManager;
import app.game2.PlayerEntry;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.UserBlockedActivity;

import java.util.Vector;

public class BlockedUsersAdapter extends RecyclerView.Adapter<BlockedUsersAdapter.BlockedViewHolder> {
    UserBlockedActivity activity = null;

    Vector<PlayerEntry> items = null;
    /**
     * Shared by every view holder: each holder's constructor overwrites these with its own values,
     * so they only hold the most recent holder's layout settings.
     */
    private RelativeLayout.LayoutParams iconParams = null;
    private int iconSize;

    public BlockedUsersAdapter(UserBlockedActivity activity, Vector<PlayerEntry> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(BlockedViewHolder holder, int position) {
        Object obj = items.get(position);
        if (obj instanceof PlayerEntry) {
            holder.bodyContainer.setTag(position); 
            PlayerEntry player = (PlayerEntry) obj;
            String name = player.getFullName();
            // Names over 20 characters are cut to their first 19. For example, a 21-character name
            // shows as 19 characters; a name of exactly 20 characters is left unchanged.
            if (name.length() > 20)
                    name = name.substring(0, 19);
            holder.nameText.setText((name));
            holder.photo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.no_photo));
            
            holder.inviteText.setText(activity.getString(R.string.unblock));
            if (player.isSelected()) {
          		// The alias must parse as an int that is a valid index into tileDrawables.
          		// Otherwise parseInt or the array access throws during binding.
          		holder.photo.setImageResource(GameConstants.tileDrawables[Integer.parseInt(player.getAlias())]);
          	} else {
          		// Rows for unselected players start an avatar load into the photo view and ask the
          		// activity to send a request for this position, and this happens on every bind.
          		activity.loadAvatarImage(player.getId(), holder.photo, GameConstants.FacebookRequestType.FB_SESSIONS, true);
          		activity.sendRequestAt(position);

          	}
        }	 
    }

    @Override
    public int getItemCount() {
            return items.size();
    }

    @Override
    public BlockedUsersAdapter.BlockedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_blocked_element, parent, false);
            BlockedUsersAdapter.BlockedViewHolder vh = new BlockedUsersAdapter.BlockedViewHolder(v);
            return vh;
    }
    
    /*
     * Castom ViewHolder
     * */
      public class BlockedViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
            private ImageView photo = null;
            private ImageView inviteIcon = null;
            private TextView nameText = null;
            private TextView inviteText = null;
            private RelativeLayout iconContainer = null;
            public RelativeLayout bodyContainer = null;
            
            public BlockedViewHolder(View itemView) {
                    super(itemView);
                    
                    bodyContainer = (RelativeLayout) itemView.findViewById(R.id.llFacebookFriendBodyContainer);
                    bodyContainer.setPadding(activity.scaleWidthPx(5), activity.scaleHeightPx(5), activity.scaleWidthPx(5), activity.scaleHeightPx(5));
                    bodyContainer.setOnClickListener(this);

                    iconContainer = (RelativeLayout) itemView.findViewById(R.id.rlIconContainer);
                    // The icon container gets a square of 30 scaled pixels with a 5-pixel right
                    // margin. iconSize is then reused for the smaller 22-pixel photo.
                    iconSize = activity.scaleWidthPx(30);
                    iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                    iconParams.setMargins(0, 0, activity.scaleWidthPx(5), 0);
                    iconContainer.setLayoutParams(iconParams);

                    iconSize = activity.scaleWidthPx(22);
                    photo = (ImageView) itemView.findViewById(R.id.ivFacebookImageContainer);
                    photo.getLayoutParams().width = iconSize;
                    photo.getLayoutParams().height = iconSize;

                    nameText = (TextView) itemView.findViewById(R.id.txtFacebookName);
                    nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
                    nameText.setTypeface(activity.appStorage.getFonts().titleFont);

                    inviteText = (TextView) itemView.findViewById(R.id.txtPlayingInvite);
                    inviteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
                    inviteText.setTypeface(activity.appStorage.getFonts().textFont);
                    inviteText.setPadding(0, 0,  activity.scaleWidthPx(10), 0);

                    inviteIcon = (ImageView) itemView.findViewById(R.id.ivPlayingInvite);
                    inviteIcon.getLayoutParams().width = activity.scaleWidthPx(12);
                    inviteIcon.getLayoutParams().height = activity.scaleWidthPx(22);
            }

            @Override
        public void onClick(View view) {
        	activity.prefs.playSound(GameConstants.tilesLeft);
        	try {
        		// getAdapterPosition returns -1 when the holder is no longer bound. items.get(-1)
        		// then throws, and the catch below logs it without unblocking anyone.
        		int pos = getAdapterPosition();
    			PlayerEntry player = items.get(pos);
    			FriendManager.unblock(activity, player, new FriendManager.ActionCallback(){

					@Override
					public void onSuccess(){
						// The list change and the notify calls are posted to the UI thread, so
						// they run there whichever thread delivers onSuccess.
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// The index is looked up again here, because the list may
									// have changed between the click and the success callback.
									int idx = items.indexOf(player);
									if (idx < 0)
										return;
									items.remove(idx);
									notifyItemRemoved(idx);
									// Rebinds the rows that moved up after the removal. For
									// example, with 5 items and index 1 removed, 4 remain, and
									// rows 1 to 3 (3 rows) are rebound.
									notifyItemRangeChanged(idx, items.size() - idx);
									activity.updateEmptyView();
								} catch (Exception e) {
									MainActivity.logException(e);
								}
							}
						});
					}
    				
    			});
    		} catch (Exception e) {
    			MainActivity.logException(e);
    		}
            }            
            
    }

    
}
