/*
 * Renders one letter tile as an Android view and moves it between an eight-slot rack and a 15 by
 * 15 board grid, with row 15 marking a rack slot. Touch events drive a lift, drag, drop cycle:
 * liftTile moves the view into the shared container, dragTile follows the finger and shifts rack
 * tiles, and dropTile resolves the cell under the tile's centre. moveToSlot then updates the
 * rackTileViews, tileViews and tileGrid arrays of the board object, which are shared with the
 * other tiles. The tile's appearance is rasterised once into a bitmap, and later frames stretch
 * that bitmap to the measured size; methods that change the letter or place call refreshCache. Two
 * bits in flags record the board-zoom state that onMeasure and onLayout read.
 */
package app.game2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import app.common.GameConstants;
import app.common.GameConstants.BoardView;
import app.common.GameConstants.MoveMode;
import app.common.GameConstants.TileStyle;
import app.dialog.BlankTileDialog;
import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.MainActivity;

public class TileView2 extends View {
	public Bitmap image = null;
	GameBoardActivity activity = null;
	/**
	 * Board object taken from the game manager's handler; its rect grids, rack rects and tile
	 * arrays are read and written by every placement method here.
	 */
	private BoardRenderCache board = null;
	/**
	 * Square bitmap of side GameConstants.maxNameLength * 2 holding the rasterised tile; onDraw
	 * stretches it to the measured size once cacheReady is true.
	 */
	private Bitmap cache = null;
	private volatile boolean cacheReady = false;
	// Stops onDraw() from drawing after releaseCache()
    private boolean cacheReleased = false;

	private final Paint paint = new Paint();
	private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
			Paint.FILTER_BITMAP_FLAG);
	/**
	 * Bit 0x01 makes onLayout subtract the zoom scroll shift from board coordinates, and bit 0x02
	 * makes onMeasure scale the tile by the board mode; both are set when the tile is placed on
	 * the board in mode 2.
	 */
	private int flags = 0;
	public BoardView zone = BoardView.RACK;
	public boolean highlighted = false;
	public boolean analyzeGame = false;
	private boolean large = false;
	public boolean locked;
	public boolean onBoard;
	public int row;
	public int column;
	public char letter;
	public boolean blank;
	public char assignedLetter;
	public boolean letterAssigned;
	private Tile tile = null;
	public volatile boolean pressed = false;
	public boolean dragging = false;
	/**
	 * Last drag position, stored so that a layout pass during a drag keeps the tile under the
	 * finger instead of snapping back to its cell.
	 */
	private int dragX = 0;
	private int dragY = 0;
	/**
	 * Set by getTilePositionIndex when the tile centre lies outside the board bounds; dragTile
	 * uses it to decide whether to shift rack tiles.
	 */
	private boolean offBoard = false;
	private BlankTileDialog dialog = null;
	private Animation animation = null;
	/**
	 * One slot per rack position, filled by ResetAnimationListener with the index it was created
	 * for.
	 */
	private TranslateAnimation[] animations = new TranslateAnimation[8];

	/**
	 * Decodes the character: a non-letter becomes an unassigned blank, and a lowercase letter
	 * becomes a blank already showing that letter. For example, 'e' stores assignedLetter 'e' and
	 * letter '*', while 'E' is a normal tile. An onboard tile starts in the BOARD zone, and any
	 * other tile in the RACK zone.
	 */
	public TileView2(GameBoardActivity context, char c, int col, int r,
			boolean lock, boolean onboard, boolean tile_large) {
		super(context);
		this.activity = context;
		large = tile_large;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		board = activity.gameManager.getHandler();
		locked = lock;
		onBoard = onboard;
		if (onBoard) {
			zone = BoardView.BOARD;
		}
		row = r;
		column = col;
		letter = c;
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		if (!Character.isLetter(letter)) {
			blank = true;
		} else {
			if (Character.isLowerCase(letter)) {
				assignedLetter = letter;
				letter = '*';
				letterAssigned = true;
				blank = true;
			} else {
				blank = false;
			}
		}
	}

	/**
	 * Rasterises the tile by calling draw on a canvas backed by the new bitmap while cacheReady is
	 * still false, so onDraw takes the full drawing path at bitmap size. The bitmap is assigned
	 * before draw runs, so the buildCache call at the end of onDraw returns at once instead of
	 * recursing.
	 */
	public void buildCache() {
		// Build the cache if it doesn't exist yet
		if (cache != null)
			return;
		cacheReady = false;
		// Create a square cache bitmap
		cache = Bitmap.createBitmap(GameConstants.maxNameLength * 2,
				GameConstants.maxNameLength * 2, Bitmap.Config.ARGB_8888);
		// Rasterize the current state into the cache
		Canvas cacheCanvas = new Canvas(cache);
		this.draw(cacheCanvas);
		cacheReady = true;
		// The next onDraw takes the cached path and scales the bitmap into the view's measured
		// bounds.
		invalidate(); // Redraw now that the cache is ready
	}

	/**
	 * Scans rack slots 0 to 7 in order and returns {slot, 15} for the first slot whose
	 * rackTileViews entry is null, or {-1, -1} when every slot is taken or there is no handler.
	 */
	public int[] findEmptyRackSlot() {
		int[] rackLocation = new int[] { -1, -1 };
		// Return the first empty slot if it exists
		if (activity.gameManager.getHandler() != null) {
			for (int i = 0; i < 8; i++) {
				if (activity.gameManager.getHandler().rackTileViews[i] == null) {
					rackLocation[0] = i;
					rackLocation[1] = 15;
					return rackLocation;
				}
			}
		}
		return rackLocation;
	}

	/**
	 * Marks the cache released so that onDraw stops drawing, even through the fallback path that
	 * would rebuild the bitmap.
	 */
	public void releaseCache() {
		cacheReady = false;
		if (cache != null) {
			cacheReleased = true;
			cache.recycle();
			cache = null;
		}
	}

	/**
	 * In board mode 1 the tile shrinks from twice its size to normal, pivoting on the parent's
	 * origin. In mode 2 it grows from normal to double size about its own top-left corner. The
	 * interpolator accelerates the change toward the end.
	 */
	public Animation createScaleAnimation(int time) {
		Animation scale = null;
		int zoom = activity.getBoardMode();
		if (zoom == 1) {
			scale = new ScaleAnimation(2.0f, zoom, 2.0f, zoom, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (zoom == 2) {
			scale = new ScaleAnimation(1.0f, zoom, 1.0f, zoom, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		}
		scale.setDuration(time);
		scale.setInterpolator(new AccelerateInterpolator());
		return scale;
	}

	/**
	 * Maps the tile's centre to a position. Inside the board bounds it returns a board cell
	 * {column, row}. Outside them it returns a rack slot {slot, 15}, falling back to the first
	 * empty rack slot. When nothing matches it returns -1 entries.
	 */
	public int[] getTilePositionIndex() {
		int[] position;
		Rect boardBounds = new Rect(0, 0,
				activity.boardLayout.getWidth(), activity.boardLayout.getHeight());
		Rect pos = new Rect(this.getLeft(), this.getTop(), this.getRight(),
				this.getBottom());
		activity.boardContainer.offsetRectIntoDescendantCoords(
				activity.boardLayout, pos);
		// The centre of the tile, not its corner, decides the target, so a tile half over a cell
		// still resolves to the cell under its middle.
		int x = pos.left + (this.getMeasuredWidth() / 2);
		int y = pos.top + (this.getMeasuredHeight() / 2);
		if (boardBounds.contains(x, y) == false) {
			// Search rack for matching slot
			pos = new Rect(this.getLeft(), this.getTop(), this.getRight(),
					this.getBottom());
			activity.boardContainer.offsetRectIntoDescendantCoords(
					activity.rackLayout, pos);
			x = pos.left + (this.getMeasuredWidth() / 2);
			y = pos.top + (this.getMeasuredHeight() / 2);
			position = findRackSlot(x, y);
			// If no rack slot is under the tile, take the first empty one
			if (position[0] == -1 || position[1] == -1) {
				position = findEmptyRackSlot();
			}
			offBoard = true;
		} else {
			// Account for bounding box offsets
			int zoom = activity.getBoardMode();
			float x_offset = activity.getBoardOffsetX();
			float y_offset = activity.getBoardOffsetY();
			// The scroll shift is the extra size added by zoom times the scroll fraction. For
			// example, a 1000-pixel board at zoom 2 with an offset of 0.25 shifts the point by
			// 1000 * 1 * 0.25 = 250 pixels, while zoom 1 always shifts it by 0.
			int scale_x = (activity.boardLayout.getWidth()
					* ((zoom - 1)));
			int scale_y = (activity.boardLayout.getHeight()
					* ((zoom - 1)));
			int offset_x = (int) (scale_x * x_offset);
			int offset_y = (int) (scale_y * y_offset);
			x = x + offset_x;
			y = y + offset_y;
			// Find the cell beneath the tile mid-point
			position = findBoardCell(x, y);
			offBoard = false;
		}
		return position;
	}

	/**
	 * Builds a 500 ms translation expressed as fractions of the parent's size. In mode 2 the tile
	 * ends at half the cell's rect, less the scrolled shift; in mode 1 it moves from the
	 * scroll-shifted position to the cell's own position. RestoreAnimationListener fixes the
	 * layout and zoom flags when the animation ends.
	 */
	public Animation getTileTranslationAnimation() {
		View board = activity.boardLayout;
		int zoom = activity.getBoardMode();
		float x_offset = activity.getBoardOffsetX();
		float y_offset = activity.getBoardOffsetY();
		// A copy of the cell rect, so the shared grid entry is not altered by the arithmetic
		// below.
		Rect r = new Rect(activity.gameManager.getHandler().rectGrid[column][row]);
		if (zoom == 2) {
			float old_x = this.getLeft() / board.getWidth();
			float new_x = (r.left / 2
					- (board.getWidth() * (zoom - 1)) * x_offset)
					/ (float) board.getWidth();
			float old_y = this.getTop() / board.getHeight();
			float new_y = (r.top / 2
					- (board.getHeight() * (zoom - 1)) * y_offset)
					/ (float) board.getHeight();
			animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, old_x,
					Animation.RELATIVE_TO_PARENT, new_x,
					Animation.RELATIVE_TO_PARENT, old_y,
					Animation.RELATIVE_TO_PARENT, new_y);
		} else {
			float old_x = (r.left - (board.getWidth() * x_offset))
					/ (float) board.getWidth();
			float new_x = (float) r.left / board.getWidth();
			float old_y = (r.top - (board.getHeight() * y_offset))
					/ (float) board.getHeight();
			float new_y = (float) r.top / board.getHeight();
			animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, old_x,
					Animation.RELATIVE_TO_PARENT, new_x,
					Animation.RELATIVE_TO_PARENT, old_y,
					Animation.RELATIVE_TO_PARENT, new_y);
		}
		animation.setDuration(500);
		animation.setAnimationListener(new RestoreAnimationListener());
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	/**
	 * Point value comes from the game manager's syncer, which is the same lookup onDraw uses to
	 * print the number.
	 */
	public int getValue() {
		return activity.gameManager.getSyncer().getCellValue(this);
	}

	public void placeTile(boolean onBoard, int column, int row) {
		if (onBoard) {
			placeOnBoard(column, row);
		} else {
			placeOnRack(column, row);
		}
	}

	/**
	 * Removes the tile from both the board and rack layouts and re-adds it as the top child of the
	 * container, so it draws above both while being dragged. The GAMEBOARD zone switches onLayout
	 * and onMeasure to their lifted-tile branches.
	 */
	public void liftTile(MotionEvent event) {
		activity.boardLayout.removeView(this);
		activity.rackLayout.removeView(this);
		this.zone = BoardView.GAMEBOARD;
		activity.boardContainer.removeView(this);
		activity.boardContainer.addView(this);
		activity.boardContainer.bringChildToFront(this);
		this.getParent().bringChildToFront(this);
		activity.refreshBoard();
	}

	/**
	 * Resolves where the lifted tile lands and commits it with moveToSlot. A miss, or an occupied
	 * board cell, falls back to the tile's current column and row, so the tile returns where it
	 * came from. Any exception is logged, which leaves the tile in the container.
	 */
	public void dropTile(MotionEvent event) {
		try {
			activity.settings.playSound(GameConstants.scoreTotal);
			int[] position = getTilePositionIndex();
			if (position[0] != -1) {
				int pos_column = position[0];
				int pos_row = position[1];
				if (pos_row == 15) {
					// Handle dropping tile on occupied slot in Rack
					if (board.rackTileViews[pos_column] != null) {
						// If the rack tiles could be shifted, take the slot
						int new_column = (row == 15) ? column : -1;
						if (activity.shiftTilesAnimated(pos_column,
								new_column)) {
							column = position[0];
						}
					}
				} else {
					// Dropping tile on occupied cell on Board keeps the old position
					if (board.tileGrid[pos_column][pos_row]
							.getTile() != null) {
						position[0] = column;
						position[1] = row;
					}
				}
			} else {
				// Handle dropping tile off-Rack and off-Board
				position[0] = column;
				position[1] = row;
			}
			moveToSlot(position[0], position[1]);
			activity.refreshBoard();
		} catch (Exception ex) {
			MainActivity.logException(ex);
		}
	}

	/**
	 * On the arc-style device branch the finger position is built from view-local coordinates plus
	 * the view position, adding rack and anchor offsets when the tile sits in the rack. Other
	 * devices use raw screen coordinates.
	 */
	public void dragTile(MotionEvent event) {
		float x = 0;
		float y = 0;
		if (activity.isArcDevice()) {
			x = event.getX() + getX();
			y = event.getY() + getY();
			if (!onBoard) {
				x += activity.rackLayout.getX()
						+ activity.anchorLayout.getX();
				y += activity.rackLayout.getY()
						+ activity.anchorLayout.getY();
			}
		} else {
			x = (int) event.getRawX();
			y = (int) event.getRawY();
		}
		// Centres the tile horizontally on the finger. Large tiles are also centred vertically,
		// while small tiles sit a full tile height plus a scaled 35 pixels above the finger, a gap
		// of 0 on the arc branch, so the finger does not hide the tile.
		dragX = (int) (x - this.getMeasuredWidth() / 2);
		offsetLeftAndRight((int) x - this.getLeft() - this.getMeasuredWidth()
				/ 2);
		if (large) {
			dragY = (int) (y - this.getMeasuredHeight() / 2);
			offsetTopAndBottom((int) y - this.getTop()
					- this.getMeasuredHeight() / 2);
		} else {
			dragY = (int) (y - this.getMeasuredHeight()
					- activity.scaleHeightPx((activity.isArcDevice()) ? 0 : 35));
			offsetTopAndBottom((int) y - this.getTop()
					- this.getMeasuredHeight()
					- activity.scaleHeightPx((activity.isArcDevice()) ? 0 : 35));
		}
		// While the tile hovers over the rack, neighbouring tiles shift to open the slot under it,
		// and the tile adopts that slot as its column.
		int[] position = getTilePositionIndex();
		if (position[0] != -1) {
			// If offboard, handle rack scrolling by shifting tiles over
			if (offBoard) {
				// If the rack tiles could be shifted, take the slot
				int new_column = (row == 15) ? column : -1;
				if (activity
						.shiftTilesAnimated(position[0], new_column)) {
					column = position[0];
				}
			}
		}
		activity.refreshBoard();
	}

	/**
	 * Clears the tile's old rack or board entry before recording the new column and row. The order
	 * matters: the old indices are lost after the assignment. The method then reparents the view
	 * into the rack or board layout and rebuilds the cache.
	 */
	public void moveToSlot(int column, int row) {
		try {
			// Remove tile from rack or board slot
			if (this.row == 15) {
				board.rackTileViews[this.column] = null;
			} else {
				board.tileViews[this.column][this.row] = null;
				board.tileGrid[this.column][this.row].setTile(null);
			}
			this.column = column;
			this.row = row;
			// Remove from board container
			activity.boardContainer.removeView(this);
			// Place on Rack
			if (row == 15) {
				board.rackTileViews[column] = this;
				this.onBoard = false;
				this.zone = BoardView.RACK;
				activity.rackLayout.addView(this);
				activity.updateButtonMode(MoveMode.MODE_PLACE_ON_RACK);
				activity.showScore(activity.getLastWordScore());
				refreshCache();
			} else {
				// Place on Board
				board.tileViews[column][row] = this;
				// Reuses an existing board Tile model, or creates one from this view's letter data
				// so that scoring and the grid see the placed letter.
				this.tile = board.tileGrid[column][row]
						.getTile();
				if (this.tile == null) {
					board.tileGrid[column][row].setTile(new Tile(
							letter, column, row, false, false,
							assignedLetter, letterAssigned));
					this.tile = board.tileGrid[column][row]
							.getTile();
				}
				this.onBoard = true;
				// In zoomed board mode both flag bits are set, so the tile is measured at zoomed
				// size and laid out with the scroll shift.
				if (activity.getBoardMode() == 2) {
					flags |= 0x01;
					flags |= 0x02;
				}
				this.zone = BoardView.BOARD;
				activity.boardLayout.addView(this);
				activity.updateButtonMode(MoveMode.MODE_PLACE_ON_BOARD);
				activity.zoomToTile(this);
				refreshCache();
			}
			if (row == 15) {
				// A blank returned to the rack loses its assigned letter
				if (blank) {
					letterAssigned = false;
					refreshCache();
				}
			} else {
				// A blank landing on the board without a letter opens the letter dialog, and the
				// letter is drawn once assignLetter runs.
				if (blank && !letterAssigned) {
					showLetterDialog();
				}
			}
		} catch (Exception ex) {
			MainActivity.logException(ex);
		}
	}

	/**
	 * Forces a fresh rasterisation, which also clears the released state when a bitmap existed.
	 */
	public void refreshCache() {
		cacheReady = false;
		if (cache != null) {
			cacheReleased = false;
			cache.recycle();
			cache = null;
		}
		buildCache();
	}

	/**
	 * Moves the view by twice the given amounts on each axis; for example, nudge(1, -1) shifts it
	 * 2 pixels right and 2 pixels up.
	 */
	public void nudge(int x, int y) {
		offsetLeftAndRight(2 * x);
		offsetTopAndBottom(2 * y);
	}

	/**
	 * Tests every rect in the 15 by 15 grid against the point and returns a containing cell as
	 * {column, row}, or {-1, -1} when none contains it. An exception while reading the grid is
	 * logged and returns the partial result.
	 */
	public int[] findBoardCell(int x, int y) {
		int[] boardPosition = new int[] { -1, -1 };
		for (int c = 0; c < 15; c++) {
			for (int r = 0; r < 15; r++) {
				try {
					if (board.rectGrid[c][r]
							.contains(x, y)) {
						boardPosition[0] = c;
						boardPosition[1] = r;
						break;
					}
				} catch (Exception ex) {
					MainActivity.logException(ex);
					return boardPosition;
				}
			}
		}
		return boardPosition;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		try {
	         // Guard: Don't try to draw, if in process of clean up
        	 if( cacheReleased )
        	 	return;   							
			// Bitmap filtering smooths the scaling of the square cache into the view's measured
			// size.
			canvas.setDrawFilter(drawFilter);
			// Before the cache is ready the drawing area is the cache bitmap's size, because this
			// path is what rasterises the cache; afterwards it is the measured view size.
			Rect dstRect = new Rect(
	                0,
	                0,
	                !cacheReady ? GameConstants.maxNameLength * 2 : getMeasuredWidth(),
	                !cacheReady ? GameConstants.maxNameLength * 2 : getMeasuredHeight()
	            );
			// Use the cached bitmap
	        if (cacheReady && cache != null) {
	            canvas.drawBitmap(cache, null, dstRect, paint);
	            return;
	        }
			// Background choice: a locked highlighted tile is blue, any other locked tile yellow,
			// an unlocked tile on the board gray with an 8-pixel border, and a tile in the rack
			// uses the rack image.
			if (locked) {
				if (highlighted) {
					canvas.drawBitmap(
							board.getBitmap(TileStyle.TILE_BLUE),
							null, dstRect, paint);
				} else {
					canvas.drawBitmap(
							board.getBitmap(TileStyle.TILE_YELLOW),
							null, dstRect, paint);
				}
			} else if (onBoard) {
				canvas.drawBitmap(
						board.getBitmap(TileStyle.TILE_GRAY),
						null, dstRect, paint);
				Paint p = new Paint();
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(8);
				p.setColor(Color.parseColor("#ACACAC"));
				canvas.drawRect(dstRect, p);
			} else {
				canvas.drawBitmap(
						board.getBitmap(TileStyle.TILE_RACK),
						null, dstRect, paint);
			}
			if (analyzeGame) {
				Bitmap bm = board.getBitmap(TileStyle.TILE_ARCHIVE_BLUE);
				canvas.drawBitmap(bm, null, dstRect, paint);
			}
			// White text is used on highlighted or analysis backgrounds, and black text otherwise.
			if (highlighted || analyzeGame) {
				paint.setARGB(0xff, 0xff, 0xff, 0xff);
			} else {
				paint.setARGB(0xff, 0x00, 0x00, 0x00);
			}
			// Draw Letter
			if (pressed) {
				// A pressed tile uses larger text: large tiles scale further on wide screens, and
				// all sizes grow linearly with GameConstants.maxWordLength plus 3.
				paint.setTextSize(((large) ? ((activity.isWideScreen()) ? 3
						: 1.4f) : 1.2f)
						* GameConstants.maxWordLength + 3);

			} else {
				paint.setTextSize(((large) ? ((activity.isWideScreen()) ? 1.5f
						: 0.7f) : 0.6f)
						* GameConstants.maxWordLength + 3);
			}
			String word;
			// Blank tiles show their assigned letter in red
			if (blank) {
				// An unassigned blank is cached with its background only, so it shows no letter
				// until one is assigned.
				if (!letterAssigned) {
					buildCache();
					return;
				}
				paint.setARGB(255, 255, 0, 0);
				Typeface tf = activity.gameManager.getFonts().blankTypeface;
				paint.setTypeface(tf);
				word = Character.toString(assignedLetter).toUpperCase();
			} else {
				word = Character.toString(letter).toUpperCase();
			}
			Rect wordBounds = new Rect();
			paint.getTextBounds(word, 0, 1, wordBounds);
			// For a blank the letter is centred near 2/4.3, about 0.47 of the width, with its
			// baseline at about 0.74 of the height. For other tiles it is centred near 2.25/6, or
			// 0.375 of the width, with its baseline at about 0.71. This leaves room for the point
			// value at the lower right.
			canvas.drawText(
					word,
					(float) ((((blank) ? 2 : 2.25) * dstRect.right) / ((blank) ? 4.3
							: 6) - wordBounds.width() / 2),
					(float) ((((blank) ? 2.21 : 2.12) * dstRect.bottom) / 3),
					paint);
			// Draw Point Value
			int pos_value = activity.gameManager.getSyncer().getCellValue(this);
			// Values of 0 or less are not printed.
			if (pos_value > 0) {
				if (pressed) {
					paint.setTextSize((((large) ? ((activity.isWideScreen()) ? 2
							: 0.8f) : 0.6f))
							* GameConstants.maxWordLength + 1);
				} else {
					paint.setTextSize((large) ? ((activity.isWideScreen()) ? 1.0f
							: 0.4f)
							* GameConstants.maxWordLength + 1
							: 0.3f
									* GameConstants.maxWordLength + 1);
				}
				Rect valueBounds = new Rect();
				// Bounds are measured on the first digit only, so a two-digit value is offset by
				// half the width of its first digit.
				paint.getTextBounds(Integer.toString(pos_value), 0, 1,
						valueBounds);
				// A two-digit value starts at half the width and a single digit at 4.5/7, about
				// 0.64 of the width; both sit at 0.9 of the height.
				if (pos_value > 9) {
					canvas.drawText(
							Integer.toString(pos_value),
							(float) ((dstRect.right * 3.5) / 7 + valueBounds
									.width() / 2),
							(float) ((dstRect.bottom * 4.5) / 5), paint);
				} else {
					canvas.drawText(
							Integer.toString(pos_value),
							(float) ((dstRect.right * 4.5) / 7 + valueBounds
									.width() / 2),
							(float) ((dstRect.bottom * 4.5) / 5), paint);
				}
			}
			// After a successful full draw the result is captured into the cache unless it has
			// been released.
			if (!cacheReleased)
				buildCache();
		} catch (Exception ex) {
			MainActivity.logException(ex);
			return;
		}
	}

	/**
	 * Computes an offset from the tile's logical position and applies it with offsetLeftAndRight
	 * and offsetTopAndBottom, so a relayout puts the view back on its cell or rack slot. A dragged
	 * tile keeps dragX and dragY instead.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		try {
			int x = 0;
			int y = 0;
			if (board != null) {
				if (onBoard) {
					// Translate board position to view
					Rect r = new Rect(
							board.rectGrid[column][row]);
					// Handle Tile Positioning
					float boardScaleFactor = activity.getBoardMode();
					float offsetX = activity.getBoardOffsetX();
					float offsetY = activity.getBoardOffsetY();
					// A lifted tile converts the cell rect into container coordinates and
					// subtracts the zoom scroll shift. A small tile is raised by a scaled 35
					// pixels, and a large tile is centred on the cell's corner.
					if (this.zone == BoardView.GAMEBOARD) {
						activity.boardContainer.offsetDescendantRectToMyCoords(
								activity.boardLayout, r);
						if (!large) {
							x = (int) (r.left - (activity.boardLayout
									.getWidth() * (boardScaleFactor - 1)) * offsetX);
							y = (int) (r.top - activity
									.scaleHeightPx(35) - (activity.boardLayout
									.getHeight() * (boardScaleFactor - 1)) * offsetY);
						} else {
							x = (int) (r.left - (r.width() / 2) - (activity.boardLayout
									.getWidth() * (boardScaleFactor - 1)) * offsetX);
							y = (int) (r.top - (r.height() / 2) - (activity.boardLayout
									.getHeight() * (boardScaleFactor - 1)) * offsetY);
						}
					} else if (this.zone == BoardView.BOARD) {
						// In zoomed mode, a tile flagged with 0x01 subtracts the scroll shift. An
						// unflagged tile halves the cell coordinates, the same halving the mode-2
						// translation animation uses.
						if (boardScaleFactor == 1) {
							x = r.left;
							y = r.top;
						} else if (boardScaleFactor == 2) {
							if ((flags & 0x01) == 0x01) {
								x = (int) (r.left - activity.boardLayout
										.getWidth() * (boardScaleFactor - 1)
										* offsetX);
								y = (int) (r.top - activity.boardLayout
										.getHeight() * (boardScaleFactor - 1)
										* offsetY);
							} else {
								x = (int) (r.left / boardScaleFactor);
								y = (int) (r.top / boardScaleFactor);
							}
						}
					}
					if (dragging) {
						x = dragX;
						y = dragY;
					}
				} else {
					// Ensure position index is valid
					if (column < board.rackRects.length && column > -1) {
						// Translate rack position to view
						Rect r = new Rect(
								board.rackRects[column]);
						// If tile is being dragged, translate dragged rect if
						// positioned in rack
						if (dragging) {
							// While dragging over the rack, the slot under the tile replaces its
							// own slot as the reference rect.
							int[] position = getTilePositionIndex();
							if (position[0] > -1) {
								r = new Rect(
										board.rackRects[position[0]]);
							}
						}
						// Handle Tile Positioning
						if (this.zone == BoardView.GAMEBOARD) {
							activity.boardContainer.offsetDescendantRectToMyCoords(
									activity.rackLayout, r);
							if (!large) {
								x = r.left;
								y = r.top - activity.scaleHeightPx(35);
							} else {
								x = r.left - (r.width() / 2);
								y = r.top - (r.height() / 2);
							}
							if (dragging) {
								x = dragX;
								y = dragY;
							}
						} else {
							x = r.left;
							y = r.top;
							if (dragging) {
								x = dragX;
								y = dragY;
							}
						}
					}
				}
				this.offsetLeftAndRight(x);
				this.offsetTopAndBottom(y);
			}
		} catch (Exception ex) {
			MainActivity.logException(ex);
			return;
		}
	}

	/**
	 * Base size is GameConstants.maxWordLength. An unlocked board tile not being lifted, and any
	 * locked tile, use GameConstants.maxNameLength, multiplied by the board mode when flag 0x02 is
	 * set. Pressed or dragged tiles grow to double size when large, or by a quarter otherwise; for
	 * example, a base of 40 becomes 50.
	 */
	@Override
	public void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		int width = GameConstants.maxWordLength;
		int height = GameConstants.maxWordLength;
		if (locked == false) {
			if (onBoard) {
				if (this.zone != BoardView.GAMEBOARD) {
					if ((flags & 0x02) == 0x02) {
						width = GameConstants.maxNameLength
								* activity.getBoardMode();
						height = width;
					} else {
						width = GameConstants.maxNameLength;
						height = GameConstants.maxNameLength;
					}
				} else if (pressed) {
					if (large) {
						width *= 2;
						height *= 2;
					} else {
						width = width + width / 4;
						height = height + height / 4;
					}
				}
			} else {
				// A rack tile is narrowed by a scaled 2 pixels, and its height is set equal to its
				// width.
				width -= activity.scaleWidthPx(2);
				height = width;
				if (pressed || dragging) {
					if (large) {
						width = GameConstants.maxWordLength * 2;
						height = width;
					} else {
						width = GameConstants.maxWordLength
								+ GameConstants.maxWordLength / 4;
						height = width;
					}
				}
			}
		} else {

			if ((flags & 0x02) == 0x02) {
				width = GameConstants.maxNameLength
						* activity.getBoardMode();
				height = width;
			} else {
				width = GameConstants.maxNameLength;
				height = GameConstants.maxNameLength;
			}
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Returning false on ACTION_DOWN for a locked tile, or after tap-to-place, declines the
	 * gesture, so no move or up events follow for it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (activity.isGameFinished() == false) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dragging = false;
				if (locked == true) {
					return false;
				}
				activity.settings.playSound(GameConstants.playerRating);
				// Enable tap-to-place feature 
				if( !onBoard && activity.settings.isAutoTilePlaceOn() ) {
					if( activity.findNextFreeSlot() == true ) {					
						activity.boardChanged = true;
						activity.placeRackTile(column);
						activity.settings.playSound(GameConstants.scoreTotal);
						return false;
					}
				}
				activity.updateScrollLock(false);
				activity.boardChanged = false;
				pressed = true;
				liftTile(event);
				// Lifting a tile off the board removes its placement from the activity's record of
				// placed tiles.
				if (row != 15) {
					activity.removePlacedTile(column, row);
					activity.resetSelectionSafely();
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				dragging = true;
				if (locked == true) {
					return false;
				}
				if (activity.boardChanged == false) {
					dragTile(event);
					pressed = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				dragging = false;
				activity.updateScrollLock(false);
				if (locked == true) {
					return false;
				}
				if (activity.boardChanged == false) {
					pressed = false;
					dropTile(event);
					// If tile is on the board
					if (row != 15) {
						// Add to list of placed tiles
						activity.placedTiles
								.add(new ScoreTriple(column, row, this
										.getValue()));
						activity.showScore(activity.scoreTilePlacement2(
								column, row, this.getValue(), 0));
						activity.showToolbar();
					} else {
						activity.updateBoardView();
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns {slot, 15} for the first of the eight rack rects containing the point, or {-1, -1}.
	 * An exception while reading the rects is logged and returns the unfilled result.
	 */
	public int[] findRackSlot(int x, int y) {
		int[] rackPosition = new int[] { -1, -1 };
		for (int c = 0; c < 8; c++) {
			try {
				if (board.rackRects[c].contains(x, y)) {
					rackPosition[0] = c;
					rackPosition[1] = 15;
					return rackPosition;
				}
			} catch (Exception ex) {
				MainActivity.logException(ex);
				return rackPosition;
			}
		}
		return rackPosition;
	}

	/**
	 * Runs when the placement translation ends. In mode 1 it clears both zoom bits; for a board
	 * tile in mode 2 it sets them, so the next layout uses zoomed size and scroll-shifted
	 * coordinates.
	 */
	public class RestoreAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			requestLayout();
			if (activity.getBoardMode() == 1) {
				flags &= ~0x01;
				flags &= ~0x02;
			}
			if (onBoard) {
				if (activity.getBoardMode() == 2) {
					flags |= 0x01;
					flags |= 0x02;
					TileView2.this.setVisibility(View.GONE);
					// A zero-length identity translation with fill-after replaces the finished
					// transform, so the view is drawn only at its laid-out position. Visibility is
					// toggled around it.
					Animation restore = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					restore.setFillEnabled(true);
					restore.setFillAfter(true);
					restore.setDuration(0);
					TileView2.this.startAnimation(restore);
					TileView2.this.setVisibility(View.VISIBLE);
					// Focus goes to an unlocked blank so that it is ready for the letter choice.
					if (blank && !locked) {
						TileView2.this.requestFocus();
					}
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * When an animation ends, installs an identity translation of 1 ms in this listener's slot of
	 * the animations array, which resets the view's transform. The index must be between 0 and 7.
	 */
	public class ResetAnimationListener implements Animation.AnimationListener {
		private int index;

		public ResetAnimationListener(int index) {
			this.index = index;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			TileView2.this.setVisibility(View.GONE);
			animations[index] = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0.0f);
			animations[index].setDuration(1);
			TileView2.this.startAnimation(animations[index]);
			TileView2.this.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Records the chosen letter for a blank, copies it into the board cell's Tile model when one
	 * exists, and redraws. It also drops the dialog reference and updates the action buttons when
	 * move checking is on.
	 */
	public void assignLetter( char c ) {
        letterAssigned = true;
        assignedLetter = c;
        tile = board.tileGrid[column][row].getTile();
        if (tile != null) {
            tile.update(letter, tile.points, tile.row, false, false, assignedLetter,
                    letterAssigned);
            board.tileGrid[column][row].setTile( tile );
        }
        refreshCache();
        dialog = null;
        if (activity.settings.isMoveCheckEnabled()) {
            activity.updateButtonColors();
        }
	}
	
	/**
	 * Restores a blank whose letter is already known, so it goes straight onto the board with that
	 * letter drawn and without opening the dialog. Unlike moveToSlot, it does not touch the board
	 * arrays.
	 */
	public void placeAssignedBlank(char c, int col, int r) {
		row = r;
		column = col;
		onBoard = true;
		if (activity.getBoardMode() == 2) {
			flags |= 0x01;
			flags |= 0x02;
		}
		this.zone = BoardView.BOARD;
		assignedLetter = c;
		letter = '*';
		letterAssigned = true;
		blank = true;
		refreshCache();
	}
	
	/**
	 * Sets the board position and zoom flags without updating the shared board arrays; a blank
	 * without a letter opens the letter dialog before the redraw.
	 */
	public void placeOnBoard(int col, int r) {
		row = r;
		column = col;
		onBoard = true;
		if (activity.getBoardMode() == 2) {
			flags |= 0x01;
			flags |= 0x02;
		}
		this.zone = BoardView.BOARD;
		this.requestFocus();
		if (blank && !letterAssigned) {
			showLetterDialog();
		}
		refreshCache();
	}
	
	public void setAnalizeGame(boolean value) {
		this.analyzeGame = value;
	}

	/**
	 * Clearing flags drops both zoom bits, so a rack tile uses rack sizing and positioning.
	 */
	public void placeOnRack(int c, int r) {
		flags = 0;
		row = r;
		column = c;
		onBoard = false;
		this.zone = BoardView.RACK;
		if (blank) {
			// A blank on the rack has no assigned letter
			letter = '*';
			letterAssigned = false;
			refreshCache();
		}
	}
	
	public void showLetterDialog() {
		dialog = new BlankTileDialog(activity, this);
		dialog.show();
	}
	
	/**
	 * Hiding and then showing the tile triggers a redraw before the animation starts. Flag 0x02 is
	 * cleared so the tile is measured at base size while it scales. The scale and the translation
	 * run together with fill-after, and the translation's listener sets the final flags and
	 * position.
	 */
	public void playArrivalAnimation() {
		TileView2.this.setVisibility(View.GONE);
		TileView2.this.setVisibility(View.VISIBLE);
		flags &= ~0x02;
        AnimationSet set = new AnimationSet(false);
        set.setFillEnabled(true);
        set.setFillAfter(true);
        Animation scale = createScaleAnimation(500);
        set.addAnimation(scale);
        Animation translate = getTileTranslationAnimation();
        set.addAnimation(translate);
        startAnimation(set);
	}
}
