package com.mirenor.plibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.R;

/**
 * A vertical container that holds a header and a scrollable view. When the scrollable view is at
 * its top and the user drags down far enough and lets go, the header shows "loading" and the
 * OnRefreshListener is called. The owner calls onRefreshComplete() when its reload is done.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    // The header grows by half the finger's travel.
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final TextView headerText;
    private final int touchSlop;
    private final int releaseHeight;

    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing = false;
    private boolean dragging = false;
    private float initialY;
    private float initialX;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText(R.string.pull_down_to_refresh);
        headerText.setVisibility(View.GONE);
        addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /** Builds the view that scrolls (for example a ListView). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the scrollable view shows its top, so a downward drag pulls the header. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Hides the header again once the owner has reloaded its content. */
    public final void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                initialY = event.getY();
                initialX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                float dx = Math.abs(event.getX() - initialX);
                if (!dragging && dy > touchSlop && dy > dx && isReadyForPull()) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                initialX = event.getX();
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getY() - initialY > touchSlop && isReadyForPull()) {
                    dragging = true;
                }
                if (dragging) {
                    int height = (int) Math.max(0, (event.getY() - initialY) / FRICTION);
                    headerText.setText(height >= releaseHeight ? R.string.pull_release_to_refresh
                            : R.string.pull_down_to_refresh);
                    setHeaderHeight(height);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && headerText.getLayoutParams().height >= releaseHeight) {
                        refreshing = true;
                        headerText.setText(R.string.pull_refreshing);
                        setHeaderHeight(releaseHeight);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void setHeaderHeight(int height) {
        headerText.getLayoutParams().height = height;
        headerText.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        if (height == 0) {
            headerText.setText(R.string.pull_down_to_refresh);
        }
        headerText.requestLayout();
    }
}
