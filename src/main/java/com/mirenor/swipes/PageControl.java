package com.mirenor.swipes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mirenor.Mirenor.MainActivity;

/**
 * Row of page dots under a SwipeView: one dot per page, the current page's dot filled white and
 * the others grey. The base activity gives the dot size for the screen.
 */
public class PageControl extends LinearLayout {

	private static final int ACTIVE_COLOR = Color.WHITE;
	private static final int INACTIVE_COLOR = Color.GRAY;

	private MainActivity base = null;
	private int currentPage = 0;

	public PageControl(Context context) {
		super(context);
		initView();
	}

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setBase(MainActivity base) {
		this.base = base;
	}

	public void setPageCount(int pageCount) {
		removeAllViews();
		int size = base != null ? base.scaleWidthPx(8) : 16;
		for (int index = 0; index < pageCount; index++) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			dot.setBackground(shape);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			addView(dot, params);
		}
		setCurrentPage(currentPage);
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		for (int index = 0; index < getChildCount(); index++) {
			GradientDrawable shape = (GradientDrawable) getChildAt(index).getBackground();
			shape.setColor(index == page ? ACTIVE_COLOR : INACTIVE_COLOR);
		}
	}
}
