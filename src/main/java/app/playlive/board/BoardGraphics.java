/*
 * Holds the geometry and images for drawing a 15x15 board and its rack: cell rectangles, the
 * BoardSquare grid, rack slot rectangles, the grid of pending BoardTile drops, and one bitmap per
 * TileStyle. The constructor decodes the bitmaps; layout copies each BoardSquare's bounds into
 * cellBounds, clears every pending tile and places the eight rack slots. release recycles the
 * bitmaps and nulls every array, so no other member can be used afterwards.
 */
package app.playlive.board;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.playlive.BoardTile;

import app.common.GameConstants;

public class BoardGraphics {
	public Rect[][] cellBounds = new Rect[15][15];

	public BoardSquare[][] cells = new BoardSquare[15][15];

	public Rect[] rackBounds = new Rect[8];

	public BoardTile[][] placedTiles = new BoardTile[15][15]; // rack tiles that have been dropped into the grid (pending)

	public BoardTile[] rackTiles = new BoardTile[15]; // rack tiles

	/**
	 * Indexed by TileStyle ordinal, which bitmapFor relies on; the constructor writes one entry
	 * per style, so there must be no more than six styles.
	 */
	public Bitmap[] tileBitmaps = new Bitmap[6];
	
	private MainActivity activity;

	private GameConstants.TileStyle[] tileTypes;

	public BoardGraphics(MainActivity activity) {
		this.activity = activity;
		this.tileTypes = GameConstants.TileStyle.values();

		Resources r = this.activity.getResources();

		for (int i = 0; i < tileTypes.length; i++) {
			tileBitmaps[i] = BitmapFactory.decodeResource(r, tileTypes[i].getValue());
		}
	}

	/**
	 * Computes the actual full size coordinates of the board squares and the rack tiles.
	 */
	public void layout(int gap) {
		// Layout the cell outlines and remove all pending tiles.
		for (int row = 0; row < 15; row++) {
			for (int col = 0; col < 15; col++) {
				// Reads every cells entry, so the whole cells grid must be filled before layout is
				// called, otherwise this throws NullPointerException.
				cellBounds[row][col] = new Rect(cells[row][col].left, cells[row][col].top, cells[row][col].right, cells[row][col].bottom);
				placedTiles[row][col] = null;
			}
		}

		// Layout the rack slots.
		int x = gap + activity.scaleWidthPx(1);
		int y = activity.scaleWidthPx(1);
		for (int i = 0; i < 8; i++) {
			// Each slot is a square whose side is GameConstants.maxWordLength, and slots are
			// spaced one gap apart; for example, with gap 4, scaleWidthPx(1) giving 2 and a side
			// of 40, the slots start at x = 6, 50, 94 and so on.
			rackBounds[i] = new Rect(x, y, (x + GameConstants.maxWordLength), (y + GameConstants.maxWordLength));
			x += GameConstants.maxWordLength + gap;
		}
	}

	public void release() {
		try {
			for (int i = 0; i < tileTypes.length; i++) {
				if (tileBitmaps[i] != null) {
					tileBitmaps[i].recycle();
					tileBitmaps[i] = null;
				}
			}

			cellBounds = null;
			cells = null;
			rackBounds = null;
			placedTiles = null;
			rackTiles = null;
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}

	public Bitmap bitmapFor(GameConstants.TileStyle tileStyle) {
		// Returns null for every style once release has run.
		return tileBitmaps[tileStyle.ordinal()];
	}
}
