/*
 * Adapts a vector of contacts to list rows: it reuses a recycled row view when one is given, and
 * sizes and labels its text view with the activity's ratio helpers.
 */
package com.mirenor.part;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirenor.Mirenor.ContactListActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.models.LexContactsModel;

import java.util.Vector;

public class ContactListCellAdapter extends ArrayAdapter<LexContactsModel> {
	
    private ContactListActivity ob=null;
    
    public ContactListCellAdapter(ContactListActivity context,int textViewResourceId, Vector<LexContactsModel> objects) {
        super(context, textViewResourceId, objects);
        ob=context;
    }
      
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the row layout is inflated only when none is
        // supplied.
        View rowView = convertView;
        Activity activity = (Activity) getContext();
     
      // Inflate the views from XML
      if (rowView == null)
      {
          rowView = activity.getLayoutInflater().inflate(R.layout.contactlistcelllayout, null);
      }
    
      TextView textView = (TextView) rowView.findViewById(R.id.contactlistcelltext);
      // Size, height and padding are set on every call, so recycled rows get them too.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ob.getTextRatio(12));
      textView.getLayoutParams().height=ob.getVerticalRatio(50);
      textView.setPadding(ob.getHorizontalRatio(10), 0, 0, 0);
      Object obj = getItem(position);
      if (obj instanceof LexContactsModel)
      {
          LexContactsModel mLexContactsModel = (LexContactsModel) obj;
          // A null contact name shows Unknown alone; otherwise the name is followed by the primary
          // email in angle brackets, as in "Name < email > ".
          textView.setText(mLexContactsModel.getContactName()==null?"Unknown":mLexContactsModel.getContactName()+" < "+mLexContactsModel.getContactPrimaryEmail()+" > ");
      }
     
      return rowView;
    }
}
