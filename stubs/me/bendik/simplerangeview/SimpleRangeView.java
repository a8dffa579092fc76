// Stand-in for the SimpleRangeView widget (no registry serves it): a plain two-thumb range slider over 45 ticks.
package me.bendik.simplerangeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRangeView extends View {
    private static final int COUNT = 45;

    public interface OnTrackRangeListener {
        void onStartThumbMoved(SimpleRangeView rangeView, int start);

        void onEndThumbMoved(SimpleRangeView rangeView, int end);
    }

    public interface OnChangeRangeListener {
        void onRangeChanged(SimpleRangeView rangeView, int start, int end);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int start = 0;
    private int end = COUNT - 1;
    private boolean draggingStart;
    private int startAtDown;
    private int endAtDown;
    private OnTrackRangeListener trackListener;
    private OnChangeRangeListener changeListener;

    public SimpleRangeView(Context context) {
        this(context, null);
    }

    public SimpleRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFBDBDBD);
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(0xFF1976D2);
        rangePaint.setStrokeWidth(4 * density);
    }

    public void setStart(int start) {
        this.start = clamp(start);
        invalidate();
    }

    public void setEnd(int end) {
        this.end = clamp(end);
        invalidate();
    }

    public void setOnTrackRangeListener(OnTrackRangeListener listener) {
        trackListener = listener;
    }

    public void setOnChangeRangeListener(OnChangeRangeListener listener) {
        changeListener = listener;
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(COUNT - 1, index));
    }

    private float radius() {
        return 10 * density;
    }

    private float xOf(int index) {
        float left = getPaddingLeft() + radius();
        float right = getWidth() - getPaddingRight() - radius();
        return left + (right - left) * index / (COUNT - 1);
    }

    private int indexAt(float x) {
        float left = getPaddingLeft() + radius();
        float right = getWidth() - getPaddingRight() - radius();
        if (right <= left) {
            return 0;
        }
        return clamp(Math.round((x - left) / (right - left) * (COUNT - 1)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * radius() + 16 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(xOf(0), y, xOf(COUNT - 1), y, trackPaint);
        canvas.drawLine(xOf(start), y, xOf(end), y, rangePaint);
        canvas.drawCircle(xOf(start), y, radius(), rangePaint);
        canvas.drawCircle(xOf(end), y, radius(), rangePaint);
    }

    /** Moves the thumb nearer the touch; the start thumb never passes the end thumb. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                startAtDown = start;
                endAtDown = end;
                float toStart = Math.abs(x - xOf(start));
                float toEnd = Math.abs(x - xOf(end));
                draggingStart = toStart < toEnd || (toStart == toEnd && x < xOf(start));
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if ((start != startAtDown || end != endAtDown) && changeListener != null) {
                    changeListener.onRangeChanged(this, start, end);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        int index = indexAt(x);
        if (draggingStart) {
            index = Math.min(index, end);
            if (index != start) {
                start = index;
                invalidate();
                if (trackListener != null) {
                    trackListener.onStartThumbMoved(this, start);
                }
            }
        } else {
            index = Math.max(index, start);
            if (index != end) {
                end = index;
                invalidate();
                if (trackListener != null) {
                    trackListener.onEndThumbMoved(this, end);
                }
            }
        }
    }
}
