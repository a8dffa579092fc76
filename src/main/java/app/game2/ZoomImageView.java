/*
 * An ImageView that fits its drawable into the view. The user can then pan with one finger,
 * pinch-zoom between minZoom and maxZoom, and fling sideways through the names in
 * GameData2.pendingList. Every change goes through one Matrix: onMeasure sets the fitting scale
 * and centering, the touch and scale handlers post translations and scales, and clampTranslation
 * pulls the image back inside the view after each change. The static GameConstants.isWordOfDayOn
 * is set while zoomed in and cleared at minimum zoom, and flings page only while it is false.
 */
package app.game2;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import app.common.GameConstants;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.ZoomImageActivity;

public class ZoomImageView extends ImageView implements GestureDetector.OnGestureListener {

	Matrix matrix;
	float[] values;

	int viewWidth, viewHeight;
	/**
	 * Size of the image at zoom 1 after fitting; multiplied by currentZoom to get the displayed
	 * size.
	 */
	protected float contentWidth, contentHeight;

	int lastWidth, lastHeight;

	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;
	Context context;

	/**
	 * 0 is idle, 1 is a one-finger drag and 2 is a pinch.
	 */
	int touchMode = 0;
	PointF lastTouch = new PointF();
	PointF startTouch = new PointF();

	float minZoom = 1f, maxZoom = 3f, currentZoom = 1f;  
	private MainActivity activity = null;
	ImageLoader imageLoader;
	int currentIndex;
	public ZoomImageView(ZoomImageActivity context, boolean bolHost) {
		super(context);
		setupView(context);

		GameConstants.isWordOfDayOn = false;
		imageLoader = new ImageLoader(context, bolHost);
		this.activity = context;
		// Flings move from the position the activity supplies, so paging starts at the image first
		// shown.
		currentIndex  = context.getPosition();
	}

	private void setupView(Context context) {
		super.setClickable(true);
		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
		gestureDetector = new GestureDetector(context, this);
		matrix = new Matrix();
		values = new float[9];
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scaleDetector.onTouchEvent(event);
				gestureDetector.onTouchEvent(event);
				PointF curr = new PointF(event.getX(), event.getY());

				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastTouch.set(curr);
					startTouch.set(lastTouch);
					touchMode = 1;
					break;

				case MotionEvent.ACTION_MOVE:
					// Panning happens only in mode 1, so moves during a pinch do not drag the
					// image.
					if(touchMode == 1) {  
						float deltaX = curr.x - lastTouch.x;
						float deltaY = curr.y - lastTouch.y;
						// Along an axis where the zoomed image fits the view, the drag is ignored.
						float fixTransX = zeroIfFitsInView(deltaX, viewWidth, contentWidth * currentZoom);
						float fixTransY = zeroIfFitsInView(deltaY, viewHeight, contentHeight * currentZoom);
						matrix.postTranslate(fixTransX, fixTransY);
						clampTranslation();
						lastTouch.set(curr.x, curr.y);
					}
					break;

				case MotionEvent.ACTION_UP:
					touchMode = 0;
					// A release within 3 pixels of the press on both axes counts as a click.
					int differX = (int) Math.abs(curr.x - startTouch.x);
					int differY = (int) Math.abs(curr.y - startTouch.y);
					if (differX < 3 && differY < 3) {
						performClick();
					}
					break;

				// The pointer count still includes the lifting finger, so 2 means one finger
				// remains; dragging resumes from that finger's position so the image does not
				// jump.
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = 0;
					if (event.getPointerCount() == 2) {
						int remaining = event.getActionIndex() == 0 ? 1 : 0;
						lastTouch.set(event.getX(remaining), event.getY(remaining));
						touchMode = 1;
					}
					break;
				}

				setImageMatrix(matrix);
				invalidate();
				return true;
			}
		});
	}

	void clampTranslation() {
		matrix.getValues(values);
		float currTransX = values[Matrix.MTRANS_X];
		float currTransY = values[Matrix.MTRANS_Y];
		float fixTransX = boundaryOffset(currTransX, viewWidth, contentWidth * currentZoom);
		float fixTransY = boundaryOffset(currTransY, viewHeight, contentHeight * currentZoom);

		if (fixTransX != 0 || fixTransY != 0) {
			matrix.postTranslate(fixTransX, fixTransY);
		}
	}

	float zeroIfFitsInView(float trans, float viewSide, float transSide) {
		if (transSide <= viewSide) {
			return 0;
		}
		return trans;
	}

	/**
	 * Returns the shift that brings trans into range: 0 to viewSide - transSide for content
	 * smaller than the view, viewSide - transSide to 0 for larger content. Example: view 100,
	 * content 150 and trans 20 give the range -50 to 0, so the result is -20.
	 */
	float boundaryOffset(float trans, float viewSide, float transSide) {
		float minTrans, maxTrans;
		if (transSide <= viewSide) {
			minTrans = 0;
			maxTrans = viewSide - transSide;
		} else {
			minTrans = viewSide - transSide;
			maxTrans = 0;
		}

		if (trans < minTrans) {
			return -trans + minTrans;
		}

		if (trans > maxTrans) {
			return -trans + maxTrans;
		}
		return 0;
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if(GameConstants.isWordOfDayOn == false) {
			float diffX = e2.getX() - e1.getX();
			float backDiffX = e1.getX() - e2.getX();
			// A fling of more than 120 pixels to the left shows the next name and one to the right
			// shows the previous; the index stays within the list.
			if( e1.getRawX() > e2.getRawX() && currentIndex + 1 < GameData2.pendingList.size()  && backDiffX > 120 ) {
				imageLoader.load(GameData2.pendingList.get(++currentIndex), this, 256, false) ;
			}else if( e1.getRawX() < e2.getRawX() && currentIndex - 1 >= 0 && diffX > 120) {
				imageLoader.load(GameData2.pendingList.get(--currentIndex), this, 256, false) ;
			}
		}
		return true; 
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Refits only when the measured size changed and is non-zero; setImageDrawable resets the
		// last size, so a new image is fitted again.
		if ((lastWidth != viewWidth || lastHeight != viewHeight) && viewWidth != 0 && viewHeight != 0) {

			lastHeight = viewHeight;
			lastWidth = viewWidth;

			// Fitting happens only at zoom 1, so a resize while zoomed keeps the current transform
			// and only clamps it.
			if (currentZoom == 1) {
				Drawable drawable = getDrawable();
				if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
					return;
				}
				int bmWidth = drawable.getIntrinsicWidth();
				int bmHeight = drawable.getIntrinsicHeight();

				Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

				// fit the image into the view and center it
				float scaleX = (float) viewWidth / (float) bmWidth;
				float scaleY = (float) viewHeight / (float) bmHeight;
				// Example: a 1080x1920 view and a 540x540 bitmap give scales 2 and about 3.56; the
				// smaller, 2, fits the width, so the image is 1080x1080 with 420 spare pixels
				// above and below.
				float scale = Math.min(scaleX, scaleY);
				matrix.setScale(scale, scale);

				float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
				float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
				redundantYSpace /= (float) 2;
				redundantXSpace /= (float) 2;

				matrix.postTranslate(redundantXSpace, redundantYSpace);

				contentWidth = viewWidth - (2 * redundantXSpace);
				contentHeight = viewHeight - (2 * redundantYSpace);
				setImageMatrix(matrix);
			}
			clampTranslation();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		lastWidth = 0;
		lastHeight = 0;
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener { 
		@Override 
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			touchMode = 2;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) { 
			// The factor is the change since the last event; currentZoom accumulates it. At a
			// limit the factor is recomputed so the matrix stops exactly there. Example: 2.8 times
			// 1.2 is 3.36, which is capped to 3 with a factor of 3 / 2.8.
			float mScaleFactor = detector.getScaleFactor();
			float synchMaxScale = maxZoom;
			float origScale = currentZoom;
			currentZoom *= mScaleFactor;
			GameConstants.isWordOfDayOn = true;
			// While zoomed in, the parent may not intercept touches; reaching minimum zoom returns
			// touches to the parent and allows paging again.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (currentZoom >= synchMaxScale) { 
				currentZoom = synchMaxScale;
				mScaleFactor = synchMaxScale / origScale; 
			} else if (currentZoom <= minZoom) {
				getParent().requestDisallowInterceptTouchEvent(false);
				currentZoom = minZoom;
				mScaleFactor = minZoom / origScale;
				GameConstants.isWordOfDayOn = false;
			}

			// While either displayed side still fits the view, scaling is about the view center;
			// otherwise it is about the pinch focus.
			if (contentWidth * currentZoom <= viewWidth || contentHeight * currentZoom <= viewHeight) {
				matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
			} else {
				matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
			}
			clampTranslation();
			return true; 
		} 
	}

	/**
	 * Takes effect on the next scale event; a currentZoom already above the new limit is not
	 * reduced here.
	 */
	public void setMaxZoom(float x) {
		maxZoom = x;
	}

}
