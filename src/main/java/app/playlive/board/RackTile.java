package app.playlive.board;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.mirenor.playlive.GameBoardLiveActivity;

/**
 * Score bubble shown at the end of a word while tiles are being placed. The board keeps a pool
 * of them; a bubble with shown == false is free for reuse.
 */
public class RackTile extends View {
	public boolean shown = false;
	public View anchor = null;
	public int frame = 0;

	private GameBoardLiveActivity activity;
	private final Paint paint = new Paint();
	private int score = 0;
	private int row = 0;
	private int column = 0;

	public RackTile(GameBoardLiveActivity activity) {
		super(activity);
		this.activity = activity;
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getScore() {
		return Integer.toString(score);
	}

	/**
	 * Places the bubble on the upper right corner of the cell at row, column.
	 */
	public void moveTo(int row, int column) {
		this.row = row;
		this.column = column;
		reposition();
	}

	/**
	 * Lays the bubble out again from its cell, for the board's current zoom.
	 */
	public void reposition() {
		BoardGraphics board = activity.appStorage.getBoardGraphics();
		if (board == null || board.cellBounds[row][column] == null) {
			return;
		}
		Rect cell = board.cellBounds[row][column];
		int zoomLevel = activity.getZoomLevel();
		int size = cell.width() * 2 / 3;
		int left = cell.right - size / 2;
		int top = cell.top - size / 2;
		if (zoomLevel == 2) {
			left = (int) (left - activity.boardLayout.getWidth() * (zoomLevel - 1) * activity.getTouchStartX());
			top = (int) (top - activity.boardLayout.getHeight() * (zoomLevel - 1) * activity.getTileOffset());
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.leftMargin = left;
		params.topMargin = top;
		setLayoutParams(params);
	}

	/**
	 * Lays the bubble out on the upper right corner of its anchor view.
	 */
	public void repositionOnAnchor() {
		int size = getWidth() > 0 ? getWidth() : anchor.getWidth() * 2 / 3;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.leftMargin = anchor.getRight() - size / 2;
		params.topMargin = anchor.getTop() - size / 2;
		setLayoutParams(params);
	}

	/**
	 * Moves by twice the given distance, as the board tiles do when the board is panned.
	 */
	public void offsetBy(int dx, int dy) {
		offsetLeftAndRight(dx * 2);
		offsetTopAndBottom(dy * 2);
	}

	public void reset() {
		score = 0;
		frame = 0;
		anchor = null;
	}

	public void redraw() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(30, 100, 200));
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size * 0.5f);
		String text = getScore();
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		canvas.drawText(text, (getWidth() - bounds.width()) / 2f, (getHeight() + bounds.height()) / 2f, paint);
	}
}
