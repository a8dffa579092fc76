package com.mirenor.swipes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal pager: pages added with addView sit side by side in one row, each as wide as this
 * view, and a swipe settles on the next or previous page. A move is always one page at a time;
 * the page control and the listener hear of every page change.
 */
public class SwipeView extends HorizontalScrollView {

	public interface OnPageChangedListener {
		void onPageChanged(int previous, int next);
	}

	private LinearLayout childContainer;
	private int pageWidth = 0;
	private int currentPage = 0;
	private OnPageChangedListener pageChangedListener = null;
	private PageControl pageControl = null;

	public SwipeView(Context context) {
		super(context);
		initView(context);
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SwipeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		childContainer = new LinearLayout(context);
		childContainer.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(childContainer, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/** Adds a page at the end of the row. */
	@Override
	public void addView(View child) {
		childContainer.addView(child, new LinearLayout.LayoutParams(
				pageWidth > 0 ? pageWidth : LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/** Removes every page. */
	@Override
	public void removeAllViews() {
		childContainer.removeAllViews();
		currentPage = 0;
		scrollTo(0, 0);
		if (pageControl != null) {
			pageControl.setCurrentPage(currentPage);
		}
	}

	public LinearLayout getChildContainer() {
		return childContainer;
	}

	public int getPageCount() {
		return childContainer.getChildCount();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		pageChangedListener = listener;
	}

	public void setPageControl(PageControl pageControl) {
		this.pageControl = pageControl;
		if (pageControl != null) {
			pageControl.setPageCount(getPageCount());
			pageControl.setCurrentPage(currentPage);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		pageWidth = w;
		post(new Runnable() {
			@Override
			public void run() {
				// Every page takes the full width, so one page fills the view.
				for (int index = 0; index < childContainer.getChildCount(); index++) {
					View page = childContainer.getChildAt(index);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) page.getLayoutParams();
					params.width = pageWidth;
					page.setLayoutParams(params);
				}
				scrollTo(currentPage * pageWidth, 0);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			settlePage();
		}
		return handled;
	}

	/** The free fling of the scroll view is replaced by settling on one page. */
	@Override
	public void fling(int velocityX) {
	}

	/**
	 * A drag of more than a sixth of the width moves one page in its direction; a shorter one
	 * returns to the current page.
	 */
	private void settlePage() {
		if (pageWidth <= 0) {
			return;
		}
		int offset = getScrollX() - currentPage * pageWidth;
		int target = currentPage;
		if (offset > pageWidth / 6) {
			target = currentPage + 1;
		} else if (offset < -pageWidth / 6) {
			target = currentPage - 1;
		}
		target = Math.max(0, Math.min(getPageCount() - 1, target));
		smoothScrollTo(target * pageWidth, 0);
		if (target != currentPage) {
			int previous = currentPage;
			currentPage = target;
			if (pageControl != null) {
				pageControl.setCurrentPage(currentPage);
			}
			if (pageChangedListener != null) {
				pageChangedListener.onPageChanged(previous, currentPage);
			}
		}
	}
}
