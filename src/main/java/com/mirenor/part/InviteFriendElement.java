/*
 * Builds one selectable contact row for the invite screen, showing "name < email >". Each tap
 * toggles the row. A selecting tap adds the contact's primary email to the activity's shared
 * emailList and tints the row; the next tap takes the email out and restores a white background.
 * The last row hides its separator.
 */
package com.mirenor.part;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.InviteFriendActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.models.LexContactsModel;

public class InviteFriendElement 
{
	private InviteFriendActivity mBaseActivity 	= null;	
	private View rowView 					= null;	
	/**
	 * True means the next tap selects. It flips after every tap, so taps alternate between adding
	 * and removing the email.
	 */
	private boolean onSelect				= true;
	private LinearLayout llInviteFriendCell	= null;
	
	public  InviteFriendElement(final InviteFriendActivity baseObj, final LexContactsModel lcm, boolean isLast) 
	{
		mBaseActivity = baseObj;
		
		rowView = View.inflate(mBaseActivity, R.layout.invite_friend_cell_layout, null);	
    	
		llInviteFriendCell = (LinearLayout)rowView.findViewById(R.id.llInviteFriendCell);
		// Height is written into the params the inflated layout already carries, scaled by the
		// activity's vertical ratio.
		llInviteFriendCell.getLayoutParams().height = mBaseActivity.getVerticalRatio(40);
    	llInviteFriendCell.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {	
				if(onSelect)
				{
					mBaseActivity.emailList.add(lcm.getContactPrimaryEmail());
					llInviteFriendCell.setBackgroundColor(Color.rgb(195, 204, 223));
				}
				else
				{
					// Removal is guarded by contains, so the list is changed only while it still
					// holds this contact's email.
					if(mBaseActivity.emailList.contains(lcm.getContactPrimaryEmail()))
					mBaseActivity.emailList.remove(lcm.getContactPrimaryEmail());
					llInviteFriendCell.setBackgroundColor(Color.rgb(255, 255, 255));
				}
				onSelect = !onSelect;				
			}
		});
		TextView tvInviteFriendCell = (TextView)rowView.findViewById(R.id.tvInviteFriendCell);
		tvInviteFriendCell.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseActivity.getTextRatio(12));
		tvInviteFriendCell.setPadding(mBaseActivity.getHorizontalRatio(8), 0, 0, 0);
		// For a contact named Ann, this reads "Ann < " followed by her primary email and " >".
		tvInviteFriendCell.setText(new StringBuilder().append(lcm.getContactName()).append(" < ").append(lcm.getContactPrimaryEmail()).append(" >").toString());
		View separatorView = rowView.findViewById(R.id.vView);
		separatorView.getLayoutParams().height = mBaseActivity.getVerticalRatio(1); 
		if(isLast)separatorView.setVisibility(View.GONE);		
	}
	
	public View getView() {		
		return rowView;		
	}	
}
