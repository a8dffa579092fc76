/*
 * Builds a single text row: it inflates the layout, pads the text 10 scaled px from the left,
 * makes the row 30 scaled px high and sets the label at 14 scaled px. The label shows the text,
 * followed by a count in parentheses when one is asked for, and a divider goes below it.
 */
package app.dialog;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

public class TextRowBuilder {
	
	private MainActivity activity = null;
	
	private TextView label	= null;
	private View divider		= null;
	private View	container	= null;
	public TextRowBuilder(MainActivity activity) {
		this.activity = activity;
	}
	
	public View createView(String text, int count, boolean shouldCount)
	{
		container = View.inflate(activity, R.layout.middle_view_container, null);
		container.findViewById(R.id.ll_text).setPadding(activity.scaleWidthPx(10), 0, 0, 0);
		container.findViewById(R.id.ll_text).getLayoutParams().height = activity.scaleWidthPx(30);
		label = (TextView) container.findViewById(R.id.text);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(14));
		// The primary font is used only when storage and fonts are loaded; otherwise the layout's
		// default typeface stays.
		if(activity.appStorage != null && activity.appStorage.getFonts() != null)
			label.setTypeface(activity.appStorage.getFonts().primaryTypeface);
		
		// For example "Friends" with count 3 gives "Friends (3)" when counting, and just "Friends"
		// when not.
		if(!shouldCount)
			label.setText(text);
		else
			label.setText(text + " (" + count + ")");
		
		// The divider is one raw pixel high, not scaled like the other sizes in the row.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		divider = container.findViewById(R.id.vView);
		divider.setLayoutParams(dividerParams);
		return container;
	}
}
