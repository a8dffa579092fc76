/*
 * A transparent, non-cancelable wait dialog with a spinning icon, an optional message and an
 * optional cancel label. The message is made visible only when it is non-empty, and the cancel
 * label only when a callback is passed. Each show creates a fresh endless rotation on the icon,
 * and dismiss detaches it.
 */
package app.playlive.board;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

public class LoadingDialog extends Dialog {
	private TextView messageView = null;
	private TextView cancelView = null;
	private ImageView iconView = null;
	private RotateAnimation spinAnimation = null;

	public LoadingDialog(MainActivity activity, String message, CancelCallback cancelCallback) {
		super(activity, R.style.TransparentProgressDialog);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_live);
		getWindow().setBackgroundDrawableResource(R.xml.black_rounded_live);
		// The back key does not close it; only a dismiss call does.
		setCancelable(false);

		messageView = (TextView) findViewById(R.id.tvMessage);
		cancelView = (TextView) findViewById(R.id.tvCancel);
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		iconView = (ImageView) findViewById(R.id.ivLoadingIcon);
		iconView.getLayoutParams().width=activity.scaleWidthPx(60);
		iconView.getLayoutParams().height=activity.scaleWidthPx(60);

		messageView.getLayoutParams().width=activity.scaleWidthPx(150);
		messageView.setText(message);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(13));
		cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(15));

		// A null or empty message leaves messageView with the visibility it has in the layout.
		if (message != null && message.length() > 0) {
			messageView.setVisibility(View.VISIBLE);
		}

		if (cancelCallback != null) {
			cancelView.setVisibility(View.VISIBLE);
		}
	}

	public void dismiss() {
		super.dismiss();

		if (iconView != null) {
			// Detaches the spin so it does not keep running on a view that is no longer shown.
			iconView.setAnimation(null);
		}
	}

	public interface CancelCallback {
	}

	public void show() {
		super.show();

		// Pivots on the icon's centre. It turns 1440 degrees (four whole turns) every 5000 ms,
		// 288 degrees per second, repeating without end.
		spinAnimation = new RotateAnimation(0.0f, 1440.0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		spinAnimation.setInterpolator(new LinearInterpolator());
		spinAnimation.setRepeatCount(Animation.INFINITE);
		spinAnimation.setDuration(5000);
		spinAnimation.setFillEnabled(true);
		spinAnimation.setFillAfter(true);

		// The animation is both attached and started so the spin begins as soon as the dialog
		// appears.
		iconView.setAnimation(spinAnimation);
        iconView.startAnimation(spinAnimation);
	}
}
