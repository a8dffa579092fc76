/*
 * Adapts a string list to a list view, returning the scroll layout for every position without
 * binding its string. Each `getView` call stores the scroll view and its holder layout on the
 * activity. From there the activity fills the rows itself.
 */
package app.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mirenor.Mirenor.JoinHostGameActivity;
import com.mirenor.Mirenor.R;

import java.util.Vector;

public class JoinHostGamesAdapter extends ArrayAdapter<String> {
    private View view = null;
    private JoinHostGameActivity activity = null;

    public JoinHostGamesAdapter(JoinHostGameActivity _activity, int textViewResourceId, Vector<String> hostGames) {
        super(_activity, textViewResourceId, hostGames);
        this.activity = _activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();

        // Inflates the scroll layout only when no recycled view is supplied.
        if (convertView == null)
            view = inflater.inflate(R.layout.scroll, null);
        else
            view = convertView;

        // The activity always receives the views of the most recently returned row.
        activity.scrollView = (ScrollView) view.findViewById(R.id.svGameListContainer);
        // save reference to container
        activity.tableContainer = (LinearLayout) view.findViewById(R.id.llGameListHolder);

        return view;
    }

}
