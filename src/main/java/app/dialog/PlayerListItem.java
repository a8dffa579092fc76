/*
 * Builds one row for a player list: a horizontal layout holding a single text label with the
 * player string, sized with the activity's scaling helpers. Taps on the row go to the activity's
 * selectTile with the row index, and getView hands the finished row to the caller.
 */
package app.dialog;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.GameBoardActivity;

public class PlayerListItem {
	private View rootView = null;
	private GameBoardActivity activity;
	TextView label = null;
	private String name = null;
	private String currentName = null;

	public PlayerListItem(GameBoardActivity activity, int index, String playerStr, String currentPlayerson, int selectIndex,
			boolean fullwidth) {
		this.activity = activity;
		// The name is the text before the first " (", so playerStr must contain that sequence;
		// without it indexOf gives -1 and substring throws.
		name = playerStr.substring(0, playerStr.indexOf(" ("));
		currentName = currentPlayerson;
		LinearLayout v = new LinearLayout(this.activity);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap is forwarded unless name and currentName match ignoring case, so the row
				// whose name equals currentName ignores taps; a null currentName lets every tap
				// through.
				if (name == null || currentName == null || (name != null && currentName != null &&
						!name.equalsIgnoreCase(currentName))) {
					activity.selectTile(view, index);
				}
			}
		});
		v.setLayoutParams(new LinearLayout.LayoutParams(fullwidth ? ViewGroup.LayoutParams.MATCH_PARENT : activity.scaleWidthPx(148),	
					activity.scaleWidthPx(20)));
		v.setBackgroundColor(Color.parseColor("#60FFFFFF"));
		
		v.setGravity(Gravity.CENTER_VERTICAL);

		

		label = new TextView(this.activity);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(10));
		label.setTypeface(activity.gameManager.getFonts().regular);
		LinearLayout.MarginLayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.setMargins(activity.scaleWidthPx(5), 0, 0, 0);
		label.setLayoutParams(labelParams);

		// The currentName match is checked before the selected index, so a row that is both takes
		// the first colour.
		if (name.equalsIgnoreCase(currentName)) {
			label.setTextColor(0xff00A256);
		} else if (index == selectIndex) {
			label.setTextColor(0xff0087F7);
		} else {
			label.setTextColor(android.graphics.Color.BLACK);
		}

		label.setText(playerStr);

		v.addView(label);

		rootView = v;
		label = null;
	}

	public View getView() {
		return rootView;
	}

}
