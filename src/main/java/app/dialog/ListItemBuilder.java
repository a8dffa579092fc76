/*
 * Builds one list row from the child_item layout with a heading and a second text line, sized
 * through the activity's scaling helpers; each call returns a fresh view not yet attached to any
 * parent.
 */
package app.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

public class ListItemBuilder {

	private MainActivity activity;
	
	public ListItemBuilder(MainActivity activity){
		this.activity = activity;
	}
	
	public View buildItemView(String title, String subTitle){
		View convertView = null;
		
		// Inflated with no parent, so layout attributes on the XML root are not applied until a
		// container adds the row.
		convertView = activity.getLayoutInflater().inflate(R.layout.child_item, null);

		// Full width, wrapped height, and scaled 8-unit margins on the left, top and bottom only.
		LinearLayout.LayoutParams BtnhLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		BtnhLayoutParam.gravity = Gravity.CENTER_VERTICAL;
		
		int marginPx = activity.scaleWidthPx(8);
		BtnhLayoutParam.leftMargin = marginPx;
		BtnhLayoutParam.topMargin = marginPx;
		BtnhLayoutParam.bottomMargin = marginPx;
		LinearLayout llGameBody = (LinearLayout) convertView.findViewById(R.id.ll_gamebody);
		llGameBody.setLayoutParams(BtnhLayoutParam);
		llGameBody.setOrientation(LinearLayout.VERTICAL);
		
		
		TextView tvHeading = (TextView) convertView.findViewById(R.id.tv_heading);
		// Fonts are applied only when storage and fonts exist; otherwise the layout's default
		// typeface stays.
		if(activity != null && activity.appStorage != null && activity.appStorage.getFonts() != null){
			tvHeading.setTypeface(activity.appStorage.getFonts().titleTypeface);
		}
		tvHeading.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,activity.scaleDensityPx(14));
		tvHeading.setText(title);

		TextView tvCount = (TextView) convertView.findViewById(R.id.tv_count);
		if(activity != null && activity.appStorage != null && activity.appStorage.getFonts() != null){
			tvCount.setTypeface(activity.appStorage.getFonts().bodyTypeface);
		}
		tvCount.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,activity.scaleDensityPx(14));
		tvCount.setText(subTitle);
		
		return convertView;
	}
}
