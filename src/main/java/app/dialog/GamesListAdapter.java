/*
 * Adapts a string list to a list view, but every position returns the same scroll layout and
 * ignores its string. Instead of binding data, `getView` stores the inner holder layout on the
 * activity, marks it restored and fires the optional `ViewReadyListener`. That callback tells
 * other code it can start filling the holder.
 */
package app.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.mirenor.Mirenor.GamesListActivity;
import com.mirenor.Mirenor.R;

import java.util.Vector;

public class GamesListAdapter extends ArrayAdapter<String> {
    private View containerView = null;
    private ViewReadyListener avatarLoader;
    private GamesListActivity activity = null;

    public GamesListAdapter(GamesListActivity context, int textViewResourceId, Vector<String> gameRows) {
        super(context, textViewResourceId, gameRows);
        this.activity = context;
    }

    public void setAvatarLoader(ViewReadyListener _avatarLoader) {
        this.avatarLoader = _avatarLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();

        // Reuses a recycled view when one is given; otherwise it inflates the scroll layout.
        if (convertView == null) {
            containerView = inflater.inflate(R.layout.scroll, null);
        } else {
            containerView = convertView;
        }

        // save reference to 'Table' linear layout container...
        activity.gameListContainer = (LinearLayout) containerView.findViewById(R.id.llGameListHolder);
        // Set on every `getView` call, whether the view was new or reused.
        activity.restored = true;
        // The ready callback is optional and is skipped when none was set.
        if (avatarLoader != null) {
            this.avatarLoader.onViewReady();
        }
        return containerView;
    }

    public interface ViewReadyListener {
        void onViewReady();
    }

}
