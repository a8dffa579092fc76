/*
 * Builds one main-menu row from an inflated layout, sizing its padding, icon, texts and divider
 * through the activity's scaling helpers. createView adds a touch listener that gives press
 * feedback and reports the row's message type to the MenuItemListener on release. Each call
 * overwrites the view fields, so they refer only to the latest row. setListener is expected to
 * have been called before a tap is released.
 */
package app.game2;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.GameConstants;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

public class MenuItemView {
  
  private	MenuItemListener listener = null;
  private LinearLayout.LayoutParams rowParams = null;
  private View root = null;
  private ImageView icon = null;
  private LinearLayout subContainer = null;
  private TextView heading = null;
  private TextView subHeading = null;
  private View divider = null;
  private MainActivity activity;
  private int iconSize = 0;

  public MenuItemView(MainActivity activity) {
    this.activity = activity;
  }

  public interface MenuItemListener {
    void onItemSelected(GameConstants.MessageType messageType);
  }
  
  public View createView( final GameConstants.MessageType messageType, String sHeading, CharSequence sSubHeading,
      int iconDrawable) {

    root = activity.getLayoutInflater().inflate(R.layout.main_menu_item,null);

    //row organization
    rowParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // Margins on the heading block are 16 scaled px on the left and 8 on the right, with none
    // above or below.
    rowParams.setMargins(activity.scaleWidthPx(16), 0, activity.scaleWidthPx(8), 0);     
    final LinearLayout container = (LinearLayout) root.findViewById(R.id.llMainContainer);
    container.setPadding(activity.scaleWidthPx(16), activity.scaleHeightPx(5),activity.scaleWidthPx(8), 
        activity.scaleHeightPx(5));
    
      //Icon
    icon = (ImageView) root.findViewById(R.id.ivIcon);
    // One scaled width serves both dimensions, keeping the icon square on any screen.
    iconSize = activity.scaleWidthPx(32);
      icon.getLayoutParams().width = iconSize;
      icon.getLayoutParams().height = iconSize;
    icon.setImageResource(iconDrawable);
    // Only maintenance rows get this colored icon background; other types keep the layout's
    // default.
    if(messageType == GameConstants.MessageType.M_MAINTENANCE)
      icon.setBackgroundColor(Color.parseColor("#c83845"));

      //Sub Container (Heading and sub heading)
    subContainer = (LinearLayout)root.findViewById(R.id.llSubContainer);
    subContainer.setLayoutParams(rowParams);

    // Heading
    heading = (TextView) root.findViewById(R.id.tvHeading);
    // The size comes from scaleDensityPx and is given in raw pixels, so the system applies no
    // further scaling.
    heading.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleDensityPx(18));
    heading.setTypeface(activity.appStorage.getFonts().headingTypeface);
    heading.setText(sHeading);

    // SubHeading1
    subHeading = (TextView) root.findViewById(R.id.tvSubHeading1);
    subHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleDensityPx(14));
    subHeading.setTypeface(activity.appStorage.getFonts().subheadingTypeface);
    subHeading.setText(sSubHeading);

    // View with height set
    divider = root.findViewById(R.id.vView);
    divider.getLayoutParams().height = activity.scaleHeightPx(1);
    // Returning true consumes ACTION_DOWN, which Android needs before it delivers the gesture's
    // later UP or CANCEL; a cancelled gesture restores the color without selecting.
    container.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View arg0, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            activity.prefs.playSound(GameConstants.tilesLeft);
            container.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_GRAY_COLOR));
            break;
          case MotionEvent.ACTION_UP:
            container.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_COLOR));
            listener.onItemSelected(messageType);
            break;
          case MotionEvent.ACTION_CANCEL:
            container.setBackgroundColor(activity.getResources().getColor(R.color.MAINMEU_CONTENT_COLOR));
            break;
        }
        return true;

      }
    });    
    return root;
  }

  public void setListener(MenuItemListener listener) {
    this.listener = listener;
  }
}
