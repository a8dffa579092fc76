package app.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mirenor.Mirenor.AllArchiveGameListActivity;
import com.mirenor.Mirenor.R;

import java.util.Vector;

public class ArchiveGameListAdapter extends ArrayAdapter<String> {
	private AllArchiveGameListActivity activity;
	private View currentView = null;
	
	public ArchiveGameListAdapter(AllArchiveGameListActivity activity, int textViewResourceId,
			Vector<String> objects) {
		super(activity, textViewResourceId, objects);
		this.activity = activity;
	}

	/**
	 * Every call points the activity's scrollView and gameListContainer at this row's views and
	 * sets isGameOpening; a call with a row view other than the current one fills the list. The
	 * activity therefore sees, filled, whichever view was returned last.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		
		if(convertView == null) {
			currentView = inflater.inflate(R.layout.scroll, null);
		}
		else {
			currentView = convertView;
		}
		
		activity.scrollView = (ScrollView) currentView.findViewById(R.id.svGameListContainer);
		LinearLayout holder = (LinearLayout) currentView.findViewById(R.id.llGameListHolder);
		if (holder != activity.gameListContainer) {
			activity.gameListContainer = holder;
			activity.populateList(); // a row view not filled yet: the games loaded so far
		}
		activity.isGameOpening = true;
		return currentView;
	}
}
