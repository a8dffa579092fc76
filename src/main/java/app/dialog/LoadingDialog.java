/*
 * Shows a full-screen loading dialog that can't be cancelled, with a spinning icon 60 scaled px
 * square. Each show starts a new endless rotation on the icon, and dismiss removes it.
 */
package app.dialog;

import android.app.Dialog;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

public class LoadingDialog extends Dialog {

	private ImageView spinner = null;
	private RotateAnimation spinAnimation = null;

	public LoadingDialog(MainActivity activity) {
		super(activity, R.style.TransparentProgressDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.loading);
		// The back key doesn't close it, so whoever shows it must dismiss it.
		this.setCancelable(false);
		spinner = (ImageView) this.findViewById(R.id.ivLoadingIcon);
		spinner.getLayoutParams().width = activity.scaleWidthPx(60);
		spinner.getLayoutParams().height = activity.scaleWidthPx(60);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clears the rotation after hiding, so the icon holds no animation until the next show.
		if (spinner != null)
			spinner.setAnimation(null);
	}

	@Override
	public void show() {
		super.show();
		// The icon turns 1440 degrees, four full turns, about its own center every 5000 ms, so
		// each turn takes 1.25 s at a constant rate, repeating forever.
		spinAnimation = new RotateAnimation(0, 1440, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setInterpolator(new LinearInterpolator());
		spinAnimation.setRepeatCount(Animation.INFINITE);
		spinAnimation.setDuration(5000);
		spinAnimation.setFillEnabled(true);
		spinAnimation.setFillAfter(true);

		spinner.setAnimation(spinAnimation);
		spinner.startAnimation(spinAnimation);

	}

}
