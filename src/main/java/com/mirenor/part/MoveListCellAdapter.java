/*
 * Adapts a Vector of MoveInfo to list rows, each showing the move text followed by its score in
 * parentheses, for example "WORD (12)".
 */
package com.mirenor.part;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirenor.Mirenor.R;
import com.mirenor.models.MoveInfo;

import java.util.Vector;

public class MoveListCellAdapter extends ArrayAdapter<MoveInfo> {
	/**
	 * textViewResourceId is passed only to ArrayAdapter; getView inflates its own row layout.
	 */
	public MoveListCellAdapter(Context context, int textViewResourceId, Vector<MoveInfo> vMoveInfo) 
	{
		super(context, textViewResourceId, vMoveInfo);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// convertView is a row the list recycles; when it is present, only its text is replaced.
		View rowView = convertView;
		// The adapter's context must be an Activity, since the activity's layout inflater is used.
		Activity activity = (Activity) getContext();
		// Inflate the contact list cell layout if it's not been already inflated
		if (rowView == null) 
		{
			LayoutInflater inflater = activity.getLayoutInflater();			
			rowView = inflater.inflate(R.layout.contactlistcelllayout, null);
		}
		TextView ctv = (TextView) rowView.findViewById(R.id.contactlistcelltext);
		Object obj = this.getItem(position);	
		if (obj instanceof MoveInfo) 
		{
			MoveInfo mMoveProperty = (MoveInfo) obj;
			ctv.setText(new StringBuilder().append(mMoveProperty.moveText).append(" (").append(mMoveProperty.moveScore).append(")").toString());
		}
		return rowView;
	}
}
