/*
 * Loads one bitmap per tile style when constructed. It also keeps per-cell board rectangles, tile
 * views and rack slot rectangles for drawing. layoutBoard rebuilds the rectangles from tileGrid,
 * which must be filled first. recycleBitmaps releases everything, and after it the grids are null.
 */
package app.game2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import app.common.GameConstants;

import com.mirenor.Mirenor.MainActivity;

public class BoardRenderCache {
	public Rect rectGrid[][] = new Rect[15][15];
	public Placement tileGrid[][] = new Placement[15][15];
	public Rect rackRects[] = new Rect[8];

	public TileView2 tileViews[][] = new TileView2[15][15];
	public TileView2 rackTileViews[] = new TileView2[15];

	/**
	 * Indexed by TileStyle ordinal, as the constructor fills it and getBitmap reads it; six slots
	 * hold at most six styles.
	 */
	public Bitmap tileBitmaps[] = new Bitmap[6];
	private MainActivity activity;
	private GameConstants.TileStyle tileTypes[];

	public BoardRenderCache(MainActivity act) {
		activity = act;
		tileTypes = GameConstants.TileStyle.values();

		Resources r = act.getResources();
		for (int i = 0; i < tileTypes.length; i++)
			tileBitmaps[i] = BitmapFactory.decodeResource(r,tileTypes[i].getValue());
	}

	public void layoutBoard(int leftWindowOffset) {
		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 15; j++) {
				Placement tg = tileGrid[i][j];
				// Each placement's row, column, letterMultiplier and wordMultiplier become the
				// rect's left, top, right and bottom, in that order.
				rectGrid[i][j] = new Rect(tg.row, tg.column, tg.letterMultiplier, tg.wordMultiplier);
				tileViews[i][j] = null;
			}
		}

		int curWidth = activity.scaleWidthPx(1) + leftWindowOffset;
		int curHeight = activity.scaleWidthPx(1);

		for (int i = 0; i < 8; i++) {
			// Square slots of side maxWordLength; slot k starts at scaleWidthPx(1) +
			// leftWindowOffset + k × (maxWordLength + leftWindowOffset).
			rackRects[i] = new Rect(curWidth, curHeight, curWidth + GameConstants.maxWordLength, curHeight + GameConstants.maxWordLength);
			curWidth += GameConstants.maxWordLength + leftWindowOffset;
		}
	}

	public void recycleBitmaps() {
		try {
			for (int i = 0; i < tileTypes.length; i++) {
				if (tileBitmaps[i] != null) {
					tileBitmaps[i].recycle();
					tileBitmaps[i] = null;
				}
			}

			rectGrid = null;
			tileGrid = null;
			rackRects = null;
			tileViews = null;
			rackTileViews = null;
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	public Bitmap getBitmap(GameConstants.TileStyle tileStyle) {
		return tileBitmaps[tileStyle.ordinal()];
	}
}
