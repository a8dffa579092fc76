/*
 * Builds one list row per player for a stats list, sizing every part from the activity's
 * screen-ratio helpers. Each row shows the player's user name and, except for a user ID of "0", a
 * scaled icon. The icon comes either from a bundled avatar resource chosen by the player's avatar
 * index, or from the activity's own image loader keyed by user ID. The constructor flag picks
 * between those two sources for the whole list.
 */
package com.mirenor.part;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;
import com.mirenor.models.GLPlayerDetails;

import java.util.Vector;

public class StatsMenuItemAdapter extends ArrayAdapter<GLPlayerDetails> {
	
	/**
	 * Activity that supplies the scaling helpers and, in the non-email case, loads the player's
	 * image into the row's icon.
	 */
	private GameBoardActivity ob = null;
	/**
	 * Fixed at construction; true selects the local avatar table, false hands the user ID to the
	 * activity's image loader.
	 */
	private boolean __isEmail = true;
   
    public StatsMenuItemAdapter(GameBoardActivity context, int textViewResourceId,Vector<GLPlayerDetails> objects, boolean isemail) {
        super(context, textViewResourceId, objects);
        ob = context;
        __isEmail = isemail;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A new row is inflated on every call and convertView is not reused, so each row starts
    	// from the layout's defaults.
    	View rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.statsitem, null);
    	
    	LinearLayout llStatsItemContainer = (LinearLayout)rowView.findViewById(R.id.llStatsItemContainer);
    	// Row height is 40 scaled vertical units with 3-unit top and bottom margins and a 3-unit
    	// left margin, so row spacing follows the screen size.
    	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ob.getVerticalRatio(40));
    	params1.topMargin = ob.getVerticalRatio(3);
    	params1.leftMargin = ob.getHorizontalRatio(3);
    	params1.bottomMargin = ob.getVerticalRatio(3);
    	llStatsItemContainer.setLayoutParams(params1);
    	
    	TextView textView = (TextView) rowView.findViewById(R.id.tvStatsItemTxt);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ob.getTextRatio(16));
        textView.setPadding(ob.getHorizontalRatio(10), 0, 0, 0);
        
        ImageView imageView = (ImageView) rowView.findViewById(R.id.ivStatsItemIcon);
        Object obj = getItem(position);
        if (obj instanceof GLPlayerDetails) {
        	GLPlayerDetails mPlayer = (GLPlayerDetails)obj;
        	textView.setText(mPlayer.getUserName());
        	// A user ID of "0" (case-insensitive compare) gets no picture: the icon is shrunk to
        	// 0x0 so only the name shows; any other ID gets a 40x40 scaled icon.
        	if(!mPlayer.getUserID().equalsIgnoreCase("0")) {        		
        		/**
        		 * show image on basis of the size screens..
        		 */
        		imageView.getLayoutParams().width = ob.getHorizontalRatio(40);
            	imageView.getLayoutParams().height = ob.getVerticalRatio(40);
            	if (__isEmail == true) {
            		// getAvatar() is used directly as an index into Constants.avatarList, so it
            		// must lie within that array's bounds.
            		imageView.setImageResource(Constants.avatarList[mPlayer.getAvatar()]);
            	} else {
            		ob.showImage(mPlayer.getUserID(),imageView);
            	}
        	} else {
        		imageView.getLayoutParams().width = 0;
            	imageView.getLayoutParams().height = 0;
        	}
        	
        }
        return rowView;
    }
}
