/*
 * A floating tutorial tooltip is inflated and scaled once in the constructor, then placed inside a
 * container on each show. show picks the message and vertical position from the rack flag,
 * attaches the tip with computed margins and makes it dismiss itself when tapped. A tap removes
 * the tip and then calls the dismiss listener, if one is set. removeTip relies on the parent that
 * show records, so show has to run first.
 */
package app.dialog;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.GameConstants;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

public class TutorialTip{
	public interface DismissListener {
		public void onDismiss();

	}

	private DismissListener dismissListener;
	
    private MainActivity activity = null;
    private View tipView = null;
    private RelativeLayout tipLayout = null;	
    private RelativeLayout bodyLayout = null;
	private TextView messageText = null;
	private TextView nextText = null;
	private ViewGroup parent = null;
    
    public TutorialTip(MainActivity activity) {
    	dismissListener = null;
    	tipView = null;
    	tipLayout = null;
    	bodyLayout = null;
    	messageText = null;
    	nextText = null;
    	parent = null;
        this.activity = activity;

		tipView = View.inflate(activity,R.layout.tutorial_tip_item,null);

		tipLayout = (RelativeLayout)tipView.findViewById(R.id.rl_tooltip);

		ImageView part1 = (ImageView)tipView.findViewById(R.id.iv_part1);
		part1.getLayoutParams().width = activity.scaleWidthPx(178);
		part1.getLayoutParams().height = activity.scaleWidthPx(11);
		
		bodyLayout = (RelativeLayout)tipView.findViewById(R.id.rl_part2);
		bodyLayout.getLayoutParams().width = activity.scaleWidthPx(178);
		bodyLayout.getLayoutParams().height = activity.scaleWidthPx(30);

		View bodyRL = tipView.findViewById(R.id.ll_part2);
		bodyRL.getLayoutParams().width = activity.scaleWidthPx(134);
		
		messageText = (TextView)tipView.findViewById(R.id.tv_text);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(10));
        messageText.setTypeface(activity.appStorage.getFonts().textFont);
        
        nextText = (TextView)tipView.findViewById(R.id.tv_next);
        nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(12));
        nextText.setTypeface(activity.appStorage.getFonts().titleFont);
		
		ImageView part3 = (ImageView)tipView.findViewById(R.id.iv_part3);
		part3.getLayoutParams().width = activity.scaleWidthPx(178);
		part3.getLayoutParams().height = activity.scaleWidthPx(44);	

	}

	public void removeTip() {
		parent.removeView(tipLayout);
	}
	
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void show(View view, ViewGroup container, boolean rack) {
    	int pos1[] = {0,0};
    	container.getLocationOnScreen(pos1);
    	int pos[] = {0,0};
    	view.getLocationOnScreen(pos);

    	parent = container;
    	
		// Horizontal placement is half the thumbnail width minus 46 scaled pixels, the same for
		// both modes.
		int left = (GameConstants.thumbnailWidth/2) - activity.scaleWidthPx(46);
		int top = 0;
		
		if (rack) {
			messageText.setText(activity.getString(R.string.your8letters));
			// The tip sits 86 scaled pixels above the target view, measured from the container's
			// top. For example, a view at screen y 900 in a container at y 100 gives 800 minus the
			// scaled 86.
			top = (pos[1]-pos1[1])-activity.scaleWidthPx(86);
		} else {
			// The longer message gets a 68-pixel body, and the tip is placed 150 scaled pixels
			// above the container's vertical middle. This height stays on the body for any later
			// show on the same instance.
			bodyLayout.getLayoutParams().height = activity.scaleWidthPx(68);			
			messageText.setText(activity.getString(R.string.move_one));		
			top = (parent.getHeight()/2)-activity.scaleWidthPx(150);
		}

		int right = 0;
		int bottom = 0;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(left, top, right, bottom);

		tipLayout.setLayoutParams(lp);
		
		// After this call the tip has a parent, so calling show again before removeTip would make
		// addView throw.
		parent.addView(tipLayout);
		
		// A tap removes the tip before notifying the listener, so the listener sees the container
		// without it.
		tipLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				removeTip();
				if (dismissListener != null)
					dismissListener.onDismiss();
			}
		});
    }
}
