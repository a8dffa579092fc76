/*
 * Builds one friend row from its layout, scales the picture, the name area and the action image
 * with the activity's ratio helpers, and fills them from the friend details. The action image
 * shows start game for friends who use the app and invite for others. A tap on the row body passes
 * the app-user flag, the name and the user id to the activity's onItemClick. getView returns the
 * built row for the caller to add.
 */
package com.mirenor.part;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.mirenor.Mirenor.FriendActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.models.FBFriendDetails;

public class FriendListElement {

	private View rowView = null;
	private ImageView ivFacebookImage = null;
	private ImageView ivPlayingInvite = null;
	private TextView txtFacebookName = null;

	public FriendListElement(final FriendActivity baseObj,
	        final FBFriendDetails mFBFriendDetails) {

		rowView = View.inflate(baseObj, R.layout.friendelement, null);
		// Padding is set on the image view itself, so the picture sits 3 scaled units inside its
		// 40-by-40 box.
		rowView.findViewById(R.id.ivFacebookImageContainer).setPadding(
		        baseObj.getHorizontalRatio(3), baseObj.getVerticalRatio(3),
		        baseObj.getHorizontalRatio(3), baseObj.getVerticalRatio(3));

		ivFacebookImage = (ImageView) rowView
		        .findViewById(R.id.ivFacebookImageContainer);
		ivFacebookImage.getLayoutParams().width = baseObj
		        .getHorizontalRatio(40);
		ivFacebookImage.getLayoutParams().height = baseObj
		        .getVerticalRatio(40);

		// Replaces the body's layout params with wrap-content and a left margin, so width and
		// height from the layout file do not carry over.
		LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
		        LayoutParams.WRAP_CONTENT);
		layoutParams1.setMargins(baseObj.getHorizontalRatio(4), 0, 0, 0);
		((LinearLayout) rowView.findViewById(R.id.rlBody)).setLayoutParams(layoutParams1);

		rowView.findViewById(R.id.llBody2).getLayoutParams().width = baseObj
		        .getHorizontalRatio(150);
		rowView.findViewById(R.id.llBody2).getLayoutParams().height = baseObj
		        .getVerticalRatio(30);
		txtFacebookName = (TextView) rowView.findViewById(R.id.txtFacebookName);
		txtFacebookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseObj.getTextRatio(12));

		layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
		        LayoutParams.WRAP_CONTENT);
		layoutParams1.setMargins(baseObj.getHorizontalRatio(10), 0, 0, 0);
		((LinearLayout) rowView.findViewById(R.id.rlBody2)).setLayoutParams(layoutParams1);

		ivPlayingInvite = (ImageView) rowView
		        .findViewById(R.id.ivPlayingInvite);
		ivPlayingInvite.getLayoutParams().width = baseObj
		        .getHorizontalRatio(92);
		ivPlayingInvite.getLayoutParams().height = baseObj
		        .getVerticalRatio(14);

		txtFacebookName.setText(mFBFriendDetails.getUserName());
		// The activity loads the picture from the friend's user id into the image view.
		baseObj.showImage(mFBFriendDetails.getUserID(), ivFacebookImage);

		if (mFBFriendDetails.isAppUser())
			ivPlayingInvite.setImageResource(R.drawable.start_game_green);
		else
			ivPlayingInvite.setImageResource(R.drawable.invite);

		rowView.findViewById(R.id.llFacebookFriendBodyContainer).setOnClickListener(
		        new View.OnClickListener() {

			        public void onClick(View v) {
				        // The handler captures baseObj and mFBFriendDetails, hence their final
				        // declarations, and reads the details at tap time.
				        baseObj.onItemClick(mFBFriendDetails.isAppUser(),
				                mFBFriendDetails.getUserName(), mFBFriendDetails.getUserID());
			        }
		        });
		rowView.findViewById(R.id.vFriendInfoSep).getLayoutParams().height = baseObj
		        .getVerticalRatio(1);
	}

	public View getView() {
		return rowView;
	}
}
