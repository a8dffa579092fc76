package com.mirenor.playlive;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.mirenor.Mirenor.MainActivity;
import app.common.GameConstants;
import app.common.GameConstants.BoardView;
import app.common.GameConstants.MoveMode;
import app.common.GameConstants.TileStyle;
import app.playlive.board.BoardGraphics;
import app.playlive.board.Coordinate;
import app.playlive.board.Tile;
import app.playlive.board.TileRackDialog;

/**
 * View-specific logic for using individual tiles in the board view.
 *
 * Has an idea of what it's column and row is, what it's current location is,
 * and what it's letter is and value is. Can determine for itself what it's
 * next location would be in the case of a drop or a zoom.
 * 
 */
public class BoardTile extends View
{
    public Bitmap                      bitmap               = null;
    GameBoardLiveActivity               activity             = null;
    private BoardGraphics              board                = null;
    private Bitmap                     cachedBitmap         = null;
    /**
     * Set only once the cache bitmap holds a complete drawing; onDraw blits the cache only then.
     */
    private volatile boolean           cacheReady           = false;
    private boolean                    bitmapRecycled       = false;
    private final Paint                paint                = new Paint();
    private final PaintFlagsDrawFilter drawFilter           = new PaintFlagsDrawFilter(0,Paint.FILTER_BITMAP_FLAG);
    /** Bit 1: positioned against the zoomed board; bit 2: sized for the current zoom. */
    private int                        flags                = 0;
    public BoardView                   location             = BoardView.RACK;
    public boolean                     highlighted          = false;
    public boolean                     analyzing            = false;
    private boolean                    enlarged             = false;
    private Tile                       placedTile           = null;
    public volatile boolean            pressed              = false;
    private boolean                    dragging             = false;
    private int                        dragX                = 0;
    private int                        dragY                = 0;
    private boolean                    outsideBoard         = false;
    private TileRackDialog             blankDialog          = null;
    private Animation                  slideAnimation       = null;
    /**
     * One animation per rack slot, filled in by ResetAnimationListener.
     */
    private TranslateAnimation[]       resetAnimations      = new TranslateAnimation[8];
    /** True if this tile cannot be picked up. */
    public boolean                     disabled;
    public boolean                     onBoard;
    public int                         column;
    public int                         row;
    /** The actual letter the tile belongs to. */
    public char                        letter;
    /** True if this tile represents a blank. */
    public boolean                     isBlank;
    /** If this tile is a blank, this field reflects which letter it is. */
    public char                        blankLetter;
    /** True if the blankLetter has been set by the user. */
    public boolean                     blankLetterSet;

    /**
     * Construct a new tile.
     * 
     * @param activity      Your Activity instance.
     * @param letter        The letter to go on the tile.
     * @param row           The tile's location row. Valid rows are 0-14 for placed
     *                      tiles and 0-7 for tiles in a players rack.
     * @param column        The tile's location column. Valid columns are 0-14 for
     *                      placed tiles and 15 for tiles in a players rack.
     * @param disabled      If true, the tile cannot be picked up.
     * @param onBoard       If false, the tile will be considered in the players
     *                      rack.
     * @param enlarged      If true, the tile is drawn larger while it is held.
     */
    public BoardTile(final GameBoardLiveActivity activity, char letter, int row, int column, boolean disabled,
            boolean onBoard, boolean enlarged)
    {
        super(activity);
        this.activity = activity;
        this.enlarged = enlarged;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.board = this.activity.appStorage.getBoardGraphics();
        this.disabled = disabled;
        this.onBoard = onBoard;

        if(onBoard)
        {
            location = BoardView.BOARD;
        }

        this.column = column;
        this.row = row;
        this.letter = letter;

        this.paint.setAntiAlias(true);
        this.paint.setFakeBoldText(true);

        // If the letter represents a blank tile, we don't know what letter the
        // tile belongs to, instead we show a *.

        if(!Character.isLetter(this.letter))
        {
            // A non-letter is a blank with no chosen letter, and its character is kept as letter.
            this.isBlank = true;
        }
        else if(Character.isLowerCase(this.letter))
        {
            // A lowercase letter is a blank whose letter is already chosen. The chosen letter
            // moves to blankLetter and letter becomes '*'.
            this.blankLetter = this.letter;
            this.letter = '*';
            this.blankLetterSet = true;
            this.isBlank = true;
        }
        else
        {
            this.isBlank = false;
        }
    }

    public void renderCache()
    {
        if(cachedBitmap == null)
        {
            cacheReady = false;
            cachedBitmap = Bitmap.createBitmap((GameConstants.maxNameLength * 2),
                    (GameConstants.maxNameLength * 2),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(cachedBitmap);
            // cachedBitmap is already set at this point, so the renderCache calls inside onDraw
            // return at once instead of recursing. cacheReady is still false, so onDraw draws the
            // full tile at the fixed cache size.
            draw(c);
            cacheReady = true;
            this.invalidate();
        }
    }

    /**
     * Look for any empty slot in the players rack for placement of tiles.
     *
     * This method returns an array holding the rack slot and the rack
     * column (15), taken from the rack tiles of the board.
     */
    public int[] findEmptyRackSlot()
    {
        // Holds the value of the new location for the tile being dropped.
        int[] gridPos = {-1,-1};

        if(activity.appStorage.getBoardGraphics() != null)
        {
            // Setting x = 8 ends the loop at the first empty slot, so the lowest free slot wins.
            for(int x = 0;x < 8;x++)
            {
                if(activity.appStorage.getBoardGraphics().rackTiles[x] == null)
                {
                    gridPos[0] = x;
                    gridPos[1] = 15;
                    x = 8;
                }
            }
        }
        // If the player rack array has no empty slots left for the tile being
        // dropped, the new location for the tile will remain as -1,-1.
        return gridPos;
    }

    /**
     * Remove the bitmap / bitmapCache resources.
     */
    public void recycleCache()
    {
        cacheReady = false;
        if(cachedBitmap != null)
        {
            // While bitmapRecycled is set, onDraw draws nothing. invalidateCache clears it only
            // when a cached bitmap exists.
            bitmapRecycled = true;
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    /**
     * Scales the tile towards the current zoom level.
     */
    public Animation createScaleAnimation(int duration)
    {
        Animation tileScaleDown = null;
        int zoomLevel = activity.getZoomLevel();

        // Only zoom levels 1 and 2 are handled; any other value leaves tileScaleDown null. Zoom 1
        // shrinks from 2x, pivoting on the parent's top-left corner. Zoom 2 grows from 1x,
        // pivoting on the tile's own top-left corner.
        if(zoomLevel == 1)
        {
            tileScaleDown = new ScaleAnimation(2f, zoomLevel, 2f, zoomLevel, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f);
        }
        else if(zoomLevel == 2)
        {
            tileScaleDown = new ScaleAnimation(1f, zoomLevel, 1f, zoomLevel, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
        }

        tileScaleDown.setDuration(duration);
        tileScaleDown.setInterpolator(new AccelerateInterpolator());

        return tileScaleDown;
    }

    /**
     * Get the board co-ordinates for an active tile while dragging.
     * 
     * Also records whether the tile is outside the board.
     * 
     * @return int[] An array of int holding the row and column of the
     *         board cell, or the rack slot and 15 when over the rack.
     */
    public int[] getTilePositionIndex()
    {
        int[] gridPos = null;
        int zoomLevel = activity.getZoomLevel();
        float xFocus = activity.getTouchStartX();
        float yFocus = activity.getTileOffset();

        // Calculate the actual tile bounds according the tiles current
        // coordinates onscreen.
        Rect tileBounds = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());

        // Translate the bounds into the frame of reference of the board.
        activity.boardContainer.offsetRectIntoDescendantCoords(activity.boardLayout, tileBounds);

        // Create Points to determine if the tile is still over the board, or
        // it's been dropped off it.
        int tileCenterX = tileBounds.left + (this.getMeasuredWidth() / 2);
        int tileCenterY = tileBounds.top + (this.getMeasuredHeight() / 2);
        Rect boardBounds = new Rect(0, 0, activity.boardLayout.getWidth(), activity.boardLayout.getHeight());

        // Only the tile's center decides whether it is over the board. A tile mostly off the board
        // still lands on a cell if its center is inside.
        if(!boardBounds.contains(tileCenterX, tileCenterY))
        {
            // Translate the bounds into the frame of reference of the rack.
            tileBounds = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
            activity.boardContainer.offsetRectIntoDescendantCoords(activity.rackLayout, tileBounds);
            tileCenterX = tileBounds.left + (this.getMeasuredWidth() / 2);
            tileCenterY = tileBounds.top + (this.getMeasuredHeight() / 2);
        	
            gridPos = findRackSlot(tileCenterX, tileCenterY);

            // A point outside every rack slot falls back to the lowest empty slot. With a full
            // rack the result stays -1,-1.
            if(gridPos[0] == -1 || gridPos[1] == -1)
            {
                gridPos = findEmptyRackSlot();
            }
            outsideBoard = true;
        }
        else
        {
            // At zoom 1 the added term is zero. At zoom 2 it adds the scrolled-away part of the
            // board: with a 600 px wide board and xFocus 0.25, a center at 100 becomes 100 + 600 *
            // 1 * 0.25 = 250.
            tileCenterX = (int)(tileCenterX + ((activity.boardLayout.getWidth() * (zoomLevel - 1)) * (xFocus)));
            tileCenterY = (int)(tileCenterY + ((activity.boardLayout.getHeight() * (zoomLevel - 1)) * (yFocus)));
            gridPos = findBoardCell(tileCenterX, tileCenterY);
            outsideBoard = false;
        }

        return gridPos;
    }

    public Animation getTileTranslationAnimation()
    {
        View borderView = activity.boardLayout;
        int zoomLevel = activity.getZoomLevel();
        float xFocus = activity.getTouchStartX();
        float yFocus = activity.getTileOffset();

        // The bounds of our tile
        Rect fromBounds = new Rect(activity.appStorage.getBoardGraphics().cellBounds[row][column]);

        if(zoomLevel == 2)
        {
            // All values are fractions of the parent size. At zoom 2 the end is the cell position
            // halved, less the scrolled offset: cell left 200, board width 600 and xFocus 0.25
            // give (100 - 150) / 600 ≈ -0.083.
            float fromXType = this.getLeft() / borderView.getWidth();
            float fromXValue = (fromBounds.left / 2 - (borderView.getWidth() * (zoomLevel - 1) * xFocus))
                    / (float)borderView.getWidth();

            float fromYType = this.getTop() / borderView.getHeight();
            float fromYValue = (fromBounds.top / 2 - (borderView.getHeight() * (zoomLevel - 1) * yFocus))
                    / (float)borderView.getHeight();

            slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, fromXType,
                    TranslateAnimation.RELATIVE_TO_PARENT, fromXValue, TranslateAnimation.RELATIVE_TO_PARENT, fromYType,
                    TranslateAnimation.RELATIVE_TO_PARENT, fromYValue);
        }
        else
        {
            // The first value of each pair is the start and the second is the end. Example: cell
            // left 200, width 600 and xFocus 0.25 start at 50 / 600 ≈ 0.083.
            float toXValue = (fromBounds.left - (borderView.getWidth() * xFocus))
                    / (float)borderView.getWidth();
            float toXType = (float) fromBounds.left / borderView.getWidth();
            float toYValue = (fromBounds.top - (borderView.getHeight() * yFocus))
                    / (float)borderView.getHeight();
            float toYType = (float) fromBounds.top / borderView.getHeight();

            slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, toXValue,
                    TranslateAnimation.RELATIVE_TO_PARENT, toXType, TranslateAnimation.RELATIVE_TO_PARENT, toYValue,
                    TranslateAnimation.RELATIVE_TO_PARENT, toYType);
        }

        // This matches the 500 ms scale in animateSlide, so both end together when
        // SlideEndListener runs.
        slideAnimation.setDuration(500L);
        slideAnimation.setAnimationListener(new SlideEndListener());
        slideAnimation.setInterpolator(new AccelerateInterpolator());

        return slideAnimation;
    }

    /**
     * Finds the value of this tile as given by the game's scoring.
     *
     * @return int	The value of the tile.
     */
    public int getValue()
    {
        return activity.appStorage.getRules().getCellValue(this);
    }

    public void place(boolean placeOnBoard, int row, int column)
    {
        if(placeOnBoard)
        {
            placeOnBoard(row, column);
        }
        else
        {
            returnToRack(row, column);
        }
    }

    /**
     * Mechanics for picking up a tile from the board or from the players
     * rack.
     * 
     * @param event	The motion event that caused this action.
     */
    public void lift(MotionEvent event)
    {
        // Removing a view from a layout that is not its parent does nothing, so calling both
        // covers a tile lifted from either the board or the rack.
        activity.boardLayout.removeView(this);
        activity.rackLayout.removeView(this);
        // GAMEBOARD makes onLayout work in boardContainer coordinates and makes onMeasure grow the
        // tile while it is pressed.
        location = BoardView.GAMEBOARD;
        // Removing first lets addView succeed even when the tile is already a child of the
        // container, since addView throws for a view that still has a parent. Re-adding puts the
        // tile last in drawing order.
        activity.boardContainer.removeView(this);
        activity.boardContainer.addView(this);
        activity.boardContainer.bringChildToFront(this);

        this.getParent().bringChildToFront(this);

        activity.refreshBoard2();
    }

    /**
     * Mechanics for dropping a tile onto the board or onto the players
     * rack.
     * 
     * @param event	The motion event that caused this action.
     */
    public void drop(MotionEvent event)
    {
        try
        {
        Tile tile;
        activity.prefs.playSound(GameConstants.scoreTotal);
        int[] gridPos = getTilePositionIndex();

        // -1 in the first entry means neither a board cell nor a rack slot was found.
        if(gridPos[0] != -1)
        {
            if(gridPos[1] != 15)
            {
                // Dropping onto an occupied board cell sends the tile back to where it was picked
                // up.
                tile = board.cells[gridPos[0]][gridPos[1]].getTile();

                if(tile != null)
                {
                    // Put this tile back at the location it was when the user
                    // picked it up.
                    gridPos[0] = row;
                    gridPos[1] = column;
                }
            }
            else if(board.rackTiles[gridPos[0]] != null)
            {
                // The second argument is the rack slot the tile came from, or -1 when it was
                // picked up from the board.
                if(activity.shiftTiles(gridPos[0], column == 15 ? row : -1))
                {
                    // row takes the target slot before placeAt runs, and placeAt uses row and
                    // column to clear the tile's previous position.
                    row = gridPos[0];
                }
            }
        }
        else // Invalid grid position.
        {
            gridPos[0] = row;
            gridPos[1] = column;
        }

        placeAt(gridPos[0], gridPos[1]);
        activity.refreshBoard2();
        }
        catch(Exception ex)
        {
           MainActivity.logException(ex);
        }
    }

    /**
     * Mechanics for moving a tile when picked up from the board or
     * the players rack.
     * At this point there is an x/y coordinate via the motion event, I must
     * determine which col/row that would gravitate to.
     * 
     * @param event The motion event that caused this action.
     */
    public void drag(MotionEvent event)
    {
        float eventX, eventY;
        
        // On these devices the event coordinates are relative to this view, so the view's own
        // position is added. A rack tile also adds the rack and boardLayout2 offsets to reach
        // container coordinates. Elsewhere, raw screen coordinates are used.
        if(activity.isArcDevice())
        {
        	eventX = event.getX() + this.getX();
        	eventY = event.getY() + this.getY();
        	
        	if(!this.onBoard)
        	{
        		eventX += (activity.rackLayout.getX() + activity.boardLayout2.getX());
                eventY += (activity.rackLayout.getY() + activity.boardLayout2.getY());
        	}
        }
        else
        {
        	eventX = (int)event.getRawX();
        	eventY = (int)event.getRawY();
        }

        // The tile is centered horizontally under the finger. dragX and dragY keep the target
        // position so that onLayout puts the tile back there if a layout pass happens mid-drag.
        this.dragX = (int)((eventX) - this.getMeasuredWidth() / 2);
        this.offsetLeftAndRight(((int)(eventX)) - this.getLeft() - this.getMeasuredWidth() / 2);

        if(!this.enlarged)
        {
            // A normal-size tile is held 35 scaled pixels off the finger, upward except on arc
            // devices, where the sign flips. Both expressions here apply the same shift. Example:
            // eventY 800, height 60 and a scaled shift of 35 give dragY 705.
            this.dragY = (int)(eventY - this.getMeasuredHeight() - activity.scaleHeightPx(activity.isArcDevice() ? -35 : 35));
            this.offsetTopAndBottom(((int)(eventY)) - this.getTop() - this.getMeasuredHeight()
            		- activity.scaleHeightPx(!activity.isArcDevice() ? 35 : -35));
        }
        else
        {
            int halfHeight = this.getMeasuredHeight() / 2;
            this.dragY = (int)(eventY - halfHeight);
            this.offsetTopAndBottom(((int)(eventY)) - this.getTop() - halfHeight);
        }

        int[] gridPos = getTilePositionIndex();        

        // Over the rack, neighbouring tiles are shifted live to open a gap under the dragged tile.
        if(gridPos[0] != -1 && outsideBoard)
        {
            if(activity.shiftTiles(gridPos[0], column == 15 ? row : -1))
            {
                row = gridPos[0];
            }
        }

        activity.refreshBoard2();
    }

    /**
     * Moves this tile to a board cell, or to a rack slot when the column is 15.
     * @param row       The board row or rack slot.
     * @param column    The board column, or 15 for the rack.
     */
    public void placeAt(int row, int column)
    {
        try
        {
        // The old position is cleared first. A disabled tile recorded at the old board position
        // stops the whole move, and the method returns before anything is changed.
        if(this.column == 15)
        {
            this.board.rackTiles[this.row] = null;
        }
        else
        {
            if(board.placedTiles[this.row][this.column].disabled != true)
            {
                board.placedTiles[this.row][this.column] = null;
                board.cells[this.row][this.column].setTile(null);
            }
            else
            {
                return;
            }
        }

        this.column = column;
        this.row = row;

        activity.boardContainer.removeView(this);

        if(column == 15)
        {
        	this.board.rackTiles[row] = this;
            onBoard = false;
            location = BoardView.RACK;
            activity.rackLayout.addView(this);
            activity.updateViewForMode(MoveMode.MODE_PLACE_ON_RACK);
            activity.showMoveScore(activity.calculateTurnScore());

            // Force the tile to render a bitmap to use as its view.
            this.invalidateCache();
        }
        else
        {
            this.board.placedTiles[row][column] = this;
            // An existing Tile in the cell is kept; a new one is made only for an empty cell.
            placedTile = this.board.cells[row][column].getTile();

            if(placedTile == null)
            {
                // Create a new tile.
                this.board.cells[row][column].setTile(new Tile(this.letter, row, column, false,
                        false, this.blankLetter, this.isBlank));
                placedTile = this.board.cells[row][column].getTile();
            }

            onBoard = true;

            if(activity.getZoomLevel() == 2)
            {
                // Bit 1 makes onLayout subtract the zoom scroll offset, and bit 2 makes onMeasure
                // use the zoomed size.
                flags |= 2;
                flags |= 1;
            }

            location = BoardView.BOARD;
            activity.boardLayout.addView(this);
            activity.updateViewForMode(MoveMode.MODE_PLACE_ON_BOARD);
            activity.centerOnTile(this);

            // Force the tile to render a bitmap to use as its view.
            this.invalidateCache();
        }

        if(column == 15)
        {
            if(isBlank)
            {
                // A blank returned to the rack loses its chosen letter.
                blankLetterSet = false;
                invalidateCache();
            }
        }
        else
        {
            if(isBlank && !blankLetterSet)
            {
                showBlankDialog();
            }
        }
        }
        catch(Exception ex)
        {
            MainActivity.logException(ex);
        }
    }

    /**
     * The cached image is discarded and a new one is rendered at once, so state changes show on
     * the next draw.
     */
    public void invalidateCache()
    {
        this.cacheReady = false;

        if(cachedBitmap != null)
        {
            bitmapRecycled = false;
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        this.renderCache();
    }

    /**
     * Moves by twice the given distance: offsetBy(3, -1) shifts 6 px right and 2 px up.
     */
    public void offsetBy(int dx, int dy)
    {
        offsetLeftAndRight(dx * 2);
        offsetTopAndBottom(dy * 2);
    }

    /**
     * Resolves a point on the board to actual square co-ordinates.
     * 
     * This method will determine exactly what cell the Point falls into,
     * useful there are 225 possible locations for the Point depending on
     * what board rectangle it ends up on.

     * @param xPos	The x location.
     * @param yPos 	The y location.
     * 
     * @return int[]	An array of integer holding the row and
     * 					column location of the Point.
     */
    public int[] findBoardCell(int xPos, int yPos)
    {
        int[] gridPos = {-1,-1};

        try
        {
            // Search the boards cells for a cell Rect with point inside it.
            for(int x = 0;x < 15;x++)
            {
                // The first index of cellBounds is the row. break leaves only the inner loop, so
                // if cell rectangles overlapped, the last matching row would win.
                for(int y = 0;y < 15;y++)
                {
                    if(board.cellBounds[x][y].contains(xPos, yPos))
                    {
                        gridPos[0] = x;
                        gridPos[1] = y;
                        break;
                    }
                }
            }
        }
        catch(Exception ex)
        {
            MainActivity.logException(ex);
        }
        // if the location winds up somewhere off the board the location will
        // remain at -1,-1.

        return gridPos;
    }

    /**
     * Draw the tile using a Bitmap image and overlay the tiles actual character.
     * 
     * If there is no value assigned to the tile a value will not be rendered.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {

        if(!bitmapRecycled)
        {
	        canvas.setDrawFilter(drawFilter);
	        // While the cache is not ready, drawing goes into the cache bitmap at its fixed size.
	        // Once it is ready, the cached image is stretched to the measured size instead.
	        int viewWidth = (cacheReady == false) ? GameConstants.maxNameLength * 2 : this.getMeasuredWidth();
	        int viewHeight = (cacheReady == false) ? GameConstants.maxNameLength * 2 : this.getMeasuredHeight();
	        Rect viewRect = new Rect(0, 0, viewWidth, viewHeight);
	
	        // Check for and use a cached image on the canvas if possible, it
	        // eliminates a number of extra draw call required on the fly.
	        if(cacheReady == true && cachedBitmap != null)
	        {
	            canvas.drawBitmap(cachedBitmap, null, viewRect, paint);
	            return;
	        }
	
	        if(this.disabled)
	        {
	            if(highlighted)
	            {
	                canvas.drawBitmap(board.bitmapFor(TileStyle.TILE_BLUE), null, viewRect, paint);
	            }
	            else
	            {
	                canvas.drawBitmap(board.bitmapFor(TileStyle.TILE_YELLOW), null, viewRect, paint);
	            }
	        }
	        else
	        {
	            if(onBoard)
	            {
	                canvas.drawBitmap(board.bitmapFor(TileStyle.TILE_GRAY), null, viewRect, paint);
	                Paint p = new Paint();
	                p.setStyle(Paint.Style.STROKE);
	                // The stroke is centered on the rectangle edge, so only about half of its 8 px
	                // width falls inside the view.
	                p.setStrokeWidth(8f);
	                p.setColor(Color.parseColor("#ACACAC"));
	                canvas.drawRect(viewRect, p);
	            }
	            else
	            {
	                canvas.drawBitmap(board.bitmapFor(TileStyle.TILE_RACK), null, viewRect, paint);
	            }
	        }
	
	        // This is drawn over whichever background was chosen above.
	        if(this.analyzing)
	        {
	            canvas.drawBitmap(board.bitmapFor(TileStyle.TILE_ARCHIVE_BLUE), null, viewRect, paint);
	        }
	
	        if(highlighted || analyzing)
	        {
	            paint.setARGB(255, 255, 255, 255);
	        }
	        else
	        {
	            paint.setARGB(255, 0, 0, 0);
	        }
	
	        if(pressed)
	        {
	            float textScale = 1.2F;
	
	            if(enlarged)
	            {
	                if(activity.isFourByThreeScreen())
	                {
	                    textScale = 3.0F;
	                }
	                else
	                {
	                    textScale = 1.4F;
	                }
	            }
	
	            // With maxWordLength 40, a pressed enlarged tile in landscape gets 40 * 3.0 + 3 =
	            // 123, and an idle normal tile gets 40 * 0.6 + 3 = 27.
	            paint.setTextSize((GameConstants.maxWordLength * textScale) + 3);
	        }
	        else
	        {
	            float textScale = 0.6F;
	
	            if(this.enlarged)
	            {
	                if(activity.isFourByThreeScreen())
	                {
	                    textScale = 1.5F;
	                }
	                else
	                {
	                    textScale = 0.7F;
	                }
	            }
	
	            paint.setTextSize((GameConstants.maxWordLength * textScale) + 3);
	        }
	
	        String text;
	
	        if(this.isBlank)
	        {
	            if(blankLetterSet)
	            {
	                paint.setARGB(255, 255, 0, 0);
	                // The typeface stays set on this tile's paint for all later draws.
	                paint.setTypeface(activity.appStorage.getFonts().typeface);
	                text = Character.toString(blankLetter).toUpperCase();
	            }
	            else
	            {
	                // A blank with no chosen letter gets only its background and no glyph. This
	                // call caches that image when no cache exists.
	                renderCache();
	                return;
	            }
	        }
	        else
	        {
	            text = Character.toString(this.letter).toUpperCase();
	        }
	
	        Rect r = new Rect();
	        paint.getTextBounds(text, 0, 1, r);
	        // The letter is centered at xOffset / xZoom of the width, with its baseline at yOffset
	        // / yZoom of the height. For a 100 px tile, a normal letter is centered at 37.5 with
	        // baseline 70.7; a blank's letter is centered near 46.5 with baseline 73.7.
	        double xOffset = this.isBlank ? 2.0 : 2.25;
	        double yOffset = this.isBlank ? 2.21 : 2.12;
	        double xZoom = this.isBlank ? 4.3 : 6.0;
	        double yZoom = 3.0;
	
	        canvas.drawText(text, (float)(((xOffset * (double)viewRect.right) / (xZoom) - r.width() / 2)),
	                (float)(((yOffset * (double)viewRect.bottom) / (yZoom))), paint);
	
	        // Get the worth of the current tile.
	        int value = activity.appStorage.getRules().getCellValue(this);
	
	        // Zero and negative values get no number.
	        if(value > 0)
	        {
	            if(pressed)
	            {
	                float textSize = 0.6F;
	
	                if(enlarged)
	                {
	                    if(activity.isFourByThreeScreen())
	                    {
	                        textSize = 2.0F;
	                    }
	                    else
	                    {
	                        textSize = 0.8F;
	                    }
	                }
	
	                paint.setTextSize((GameConstants.maxWordLength * textSize) + 1);
	            }
	            else
	            {
	                float textSize = 0.3F;
	
	                if(enlarged)
	                {
	                    if(activity.isFourByThreeScreen())
	                    {
	                        textSize = 1.0F;
	                    }
	                    else
	                    {
	                        textSize = 0.4F;
	                    }
	                }
	
	                paint.setTextSize((GameConstants.maxWordLength * textSize) + 1);
	            }
	
	            Rect wBounds = new Rect();
	            // Only the first digit is measured, so for a two-digit value the offset uses half
	            // of one digit's width.
	            paint.getTextBounds(Integer.toString(value), 0, 1, wBounds);
	            double adjustX = 3.5;
	            double adjustY = 4.5;
	
	            // Two-digit values start at half the width, and single digits start further right
	            // at 4.5 / 7 (about 64%). Both have their baseline at 90% of the height.
	            if(value > 9)
	            {
	                canvas.drawText(Integer.toString(value),
	                        (float)(((adjustX * (double)viewRect.right) / 7) + wBounds.width() / 2),
	                        (float)((adjustY * (double)viewRect.bottom) / 5), paint);
	            }
	            else
	            {
	                adjustX = 4.5;
	                adjustY = 4.5;
	
	                canvas.drawText(Integer.toString(value),
	                        (float)(((adjustX * (double)viewRect.right) / 7) + wBounds.width() / 2),
	                        (float)((adjustY * (double)viewRect.bottom) / 5), paint);
	            }
	        }
	
	        // On a direct draw this builds the cache for later draws. Inside renderCache it
	        // returns at once.
	        if(!this.bitmapRecycled)
	        {
	            this.renderCache();
	        }
       }
        }
        catch(Exception ex)
        {
            MainActivity.logException(ex);
        }
    }

    /**
     * Handles placing a tile on the board or the players rack.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        try
        {
        if(board != null)
        {
            int xPos = 0;
            int yPos = 0;

            if(onBoard)
            {
                // Position the tile onto the board.
                Rect cellBounds = new Rect(board.cellBounds[row][column]);
                float zoomLevel = activity.getZoomLevel();
                float xFocus = activity.getTouchStartX();
                float yFocus = activity.getTileOffset();
                
                if(location == BoardView.GAMEBOARD)
                {
                    // Translate the cell bounds from the board into the
                    // container's frame of reference.
                	activity.boardContainer.offsetDescendantRectToMyCoords(activity.boardLayout, cellBounds);

                    int tileHeight = 0;

                    // Not enlarged: the left edge stays on the cell and the tile is raised 35
                    // scaled pixels above it. Both cases subtract the zoom scroll offset.
                    if(!enlarged)
                    {
                    	// The horizontal location stays the same, the tile is raised above the cell.
                    	xPos = (int)(cellBounds.left - ((activity.boardLayout.getWidth() * (zoomLevel - 1)) * xFocus));
                        tileHeight  = activity.scaleHeightPx(35);
                        yPos = (int)((cellBounds.top - tileHeight) - ((activity.boardLayout.getHeight() * (zoomLevel - 1)) * yFocus));
                    }
                    else
                    {
                        // The enlarged tile is moved up and left by half the cell's width and
                        // height.
                        xPos = (int)((cellBounds.left - (cellBounds.width() / 2)) - ((activity.boardLayout.getWidth() * (zoomLevel - 1)) * xFocus));
                        yPos = (int)((cellBounds.top - (cellBounds.height() / 2)) - ((activity.boardLayout.getHeight() * (zoomLevel - 1)) * yFocus));
                    }
                }
                else if(location == BoardView.BOARD)
                {
                    if(zoomLevel == 1.0F)
                    {
                        xPos = cellBounds.left;
                        yPos = cellBounds.top;
                    }
                    else if(zoomLevel == 2.0F)
                    {
                        // Bit 1 is set by placeAt, placeOnBoard and the slide end at zoom 2.
                        if((flags & 1) == 1)
                        {
                            xPos = (int)((cellBounds.left) - ((activity.boardLayout.getWidth() * (zoomLevel - 1)) * xFocus));
                            yPos = (int)((cellBounds.top) - ((activity.boardLayout.getHeight() * (zoomLevel - 1)) * yFocus));
                        }
                        else
                        {
                            // Without bit 1 the cell bounds are halved: a cell at left 400 is
                            // drawn at 200.
                            xPos = (int)((cellBounds.left) / zoomLevel);
                            yPos = (int)((cellBounds.top) / zoomLevel);
                        }
                    }
                }

                if(this.dragging)
                {
                    xPos = this.dragX;
                    yPos = this.dragY;
                }
            }
            else
            {
                // A row outside the rack bounds leaves both offsets at zero.
                if(row < board.rackBounds.length && row > -1)
                {
                    Rect cellBounds = new Rect(board.rackBounds[row]);

                    // While dragging, layout follows the slot under the tile rather than the slot
                    // it came from.
                    if(this.dragging)
                    {
                        // While dragging, use the bounds of the rack slot under the tile.
                        int[] gridPos = getTilePositionIndex();

                        if(gridPos[0] > -1)
                        {
                            cellBounds = new Rect(board.rackBounds[gridPos[0]]);
                        }
                    }

                    if(location == BoardView.GAMEBOARD)
                    {
                        activity.boardContainer.offsetDescendantRectToMyCoords(activity.rackLayout, cellBounds);

                        if(!enlarged)
                        {
                            int moveAboveRack = activity.scaleHeightPx(35);
                            xPos = cellBounds.left + 0;
                            yPos = cellBounds.top - moveAboveRack;
                        }
                        else
                        {
                            int xOffset = cellBounds.width() / 2;
                            int yOffset = cellBounds.height() / 2;
                            xPos = cellBounds.left - xOffset;
                            yPos = cellBounds.top - yOffset;
                        }

                        if(dragging)
                        {
                            xPos = this.dragX;
                            yPos = this.dragY;
                        }
                    }
                    else
                    {
                        xPos = cellBounds.left;
                        yPos = cellBounds.top;

                        if(dragging)
                        {
                            xPos = this.dragX;
                            yPos = this.dragY;
                        }
                    }
                }
            }

            // These calls add to the current edges rather than set them, so xPos and yPos are
            // shifts applied to the position the parent assigned.
            this.offsetLeftAndRight(xPos);
            this.offsetTopAndBottom(yPos);
        }
        }
        catch(Exception ex)
        {
            MainActivity.logException(ex);
        }
    }

    /**
     * Sizes the tile for its location, the zoom level and whether it is held.
     *
     */
    @Override
    public void onMeasure(int w, int h)
    {
        // The view is always square. The zoomed size applies only when bit 2 of flags is set.
        int size = GameConstants.maxWordLength;

        if(!disabled)
        {
            if(onBoard == true)
            {
                if(location != BoardView.GAMEBOARD)
                {
                    if((flags & 2) != 2)
                    {
                        size = GameConstants.maxNameLength;
                    }
                    else
                    {
                        size = GameConstants.maxNameLength * activity.getZoomLevel();
                    }
                }
                else
                {
                    size = GameConstants.maxWordLength;

                    if(pressed)
                    {
                        if(enlarged)
                        {
                            size = GameConstants.maxWordLength * 2;
                        }
                        else
                        {
                            // Integer division: with maxWordLength 40 this is 40 + 10 = 50, a
                            // quarter larger.
                            size = GameConstants.maxWordLength + (GameConstants.maxWordLength / 4);
                        }
                    }
                }
            }
            else
            {
                // An idle rack tile is two scaled pixels smaller than maxWordLength.
                size = GameConstants.maxWordLength - activity.scaleWidthPx(2);

                if(pressed || dragging)
                {
                    if(enlarged)
                    {
                        size = GameConstants.maxWordLength * 2;
                    }
                    else
                    {
                        size = GameConstants.maxWordLength + (GameConstants.maxWordLength / 4);
                    }
                }
            }
        }
        else if((flags & 2) != 2)
        {
            size = GameConstants.maxNameLength;
        }
        else
        {
            size = GameConstants.maxNameLength * activity.getZoomLevel();
        }

        this.setMeasuredDimension(size, size);
    }

    /**
     * Handles detecting the users touch on a tile, and taking the right
     * action for the location the tile is at.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // On a finished game every event is consumed and nothing happens.
        if(!activity.isFinishedGame())
        {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            dragging = false;

            if(!this.disabled)
            {
                activity.prefs.playSound(GameConstants.playerRating);

                if(onBoard == false)
                {
                    if(activity.prefs.isAutoTilePlaceOn())
                    {
                        // Returning false from ACTION_DOWN means this view gets no MOVE or UP
                        // events for the rest of the gesture. isLoading stays true, so drags and
                        // drops are ignored until the next press clears it.
                        if(activity.findOpenCellInLine())
                        {
                            activity.isLoading = true;
                            activity.placeTileOnBoard(row);
                            activity.prefs.playSound(GameConstants.scoreTotal);
                            return false;
                        }
                    }
                }

                activity.setBoardScrollEnabled(false);
                activity.isLoading = false;
                pressed = true;
                lift(event);

                if(column != 15)
                {
                    // A tile lifted from the board is removed from the pending move before it can
                    // be placed again.
                    activity.removePendingTile(row, column);
                    activity.resetRackTiles();

                }
            }
            else
            {
                // A disabled tile declines the gesture, so it receives no MOVE or UP events.
                return false;
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            dragging = true;

            if(!this.disabled)
            {
                if(!activity.isLoading)
                {
                    drag(event);
                    pressed = true;
                }
            }
            else
            {
                return false;
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_UP)
        {
            dragging = false;
            activity.setBoardScrollEnabled(true);

            if(!disabled)
            {
                if(!activity.isLoading)
                {
                    pressed = false;
                    drop(event);

                    // A column other than 15 after drop means the tile ended on the board,
                    // including when it was sent back to its own cell.
                    if(column != 15)
                    {
                        // It has been dropped on the board: record the
                        // placement and show the move score.
                        activity.placedTiles.add(new Coordinate(row, column, getValue()));
                        int value = activity.computeMoveScore(row, this.column, getValue(), 0);
                        activity.showMoveScore(value);
                        activity.initBoardHelper();
                    }
                    else
                    {
                        activity.updateSelectionState();
                    }
                }
            }
            else
            {
                return false;
            }
        }
        }

        return true;
    }

    /**
     * Return the rack slot that surrounds an on-screen Point.
     * 
     * Take the x/y coordinate and return the rack slot the coordinates
     * fall inside of.
     * 
     * @param xPos
     *            The onscreen x location.
     * @param yPos
     *            The onscreen y location.
     * 
     * @return int[] The rack slot and 15, or -1,-1 if no slot contains the Point.
     */
    public int[] findRackSlot(int xPos, int yPos)
    {
        int[] gridPos = {-1,-1};

        try
        {
            for(int x = 0;x < 8;x++)
            {
                // Eight rack slots; the first slot containing the point wins.
                if(board.rackBounds[x].contains(xPos, yPos))
                {
                    gridPos[0] = x;
                    gridPos[1] = 15;
                    break;
                }
            }
        }
        catch(Exception ex)
        {
           MainActivity.logException(ex);
        }

        return gridPos;
    }

    /**
     * Set the chosen letter for this blank tile.
     *
     * If this tile has already been placed on the board, the tile in its
     * board cell is updated as well.
     * 
     * @param letter The letter chosen for the blank.
     */
    public void setBlankLetter(char letter)
    {
        // The flag and letter are set before the cache is rebuilt below, so the chosen letter is
        // drawn in red.
        this.blankLetterSet = true;
        this.blankLetter = letter;
        // row and column must address a board cell. The cell's tile receives the chosen letter,
        // while this tile keeps its own letter field.
        placedTile = board.cells[row][column].getTile();

        if(placedTile != null)
        {
            // Update the placed tile with the chosen letter.
            placedTile.update(this.letter, placedTile.slot, placedTile.position, false, false, this.blankLetter,
                    this.blankLetterSet);
            board.cells[row][column].setTile(placedTile);
        }

        this.invalidateCache();
        blankDialog = null;

        if(activity.prefs.isMoveCheckEnabled())
        {
            activity.updatePlayButtonState();
        }
    }

    /**
     * This changes state only; unlike placeAt, it does not move the view between layouts.
     */
    public void placeOnBoard(int row, int column)
    {
        this.column = column;
        this.row = row;
        this.onBoard = true;

        if(activity.getZoomLevel() == 2)
        {
            flags |= 2;
            flags |= 1;
        }

        location = BoardView.BOARD;
        this.requestFocus();

        // The dialog opens before the cache refresh.
        if(isBlank)
        {
            if(!blankLetterSet)
            {
                showBlankDialog();
            }
        }

        this.invalidateCache();
    }

    public void returnToRack(int row, int column)
    {
        // flags is cleared so that a tile back in the rack lays out and measures without the zoom.
        flags = 0;
        this.column = column;
        this.row = row;
        onBoard = false;
        location = BoardView.RACK;

        if(isBlank)
        {
            // blankLetter keeps its old value. With blankLetterSet false it is no longer drawn,
            // and the dialog opens again on the next board placement.
            letter = '*';
            blankLetterSet = false;
            this.invalidateCache();
        }
    }

    public void setAnalizeGame(boolean state)
    {
        this.analyzing = state;
    }

    public void showBlankDialog()
    {
        // Each call creates a new dialog.
        blankDialog = new TileRackDialog(activity, this);
        blankDialog.show();
    }

    public void animateSlide()
    {
        this.setVisibility(View.GONE);
        this.setVisibility(View.VISIBLE);
        // Clearing bit 2 makes onMeasure use the unzoomed size, so at zoom level 2 the scale
        // animation grows the tile from 1x to 2x. SlideEndListener sets the bit again when the
        // slide ends.
        this.flags &= ~2;
        // false gives each child its own accelerating interpolator. fillAfter holds the final
        // frame until SlideEndListener replaces it.
        AnimationSet slide = new AnimationSet(false);
        slide.setFillEnabled(true);
        slide.setFillAfter(true);
        slide.addAnimation(this.createScaleAnimation(500));
        slide.addAnimation(this.getTileTranslationAnimation());
        this.startAnimation(slide);
    }

    public class SlideEndListener implements Animation.AnimationListener
    {

        @Override
        public void onAnimationEnd(Animation animation)
        {
            BoardTile.this.requestLayout();

            // At zoom 1 both bits are cleared, so the tile lays out at the unzoomed cell position
            // and size.
            if(activity.getZoomLevel() == 1)
            {
                flags &= ~2;
                flags &= ~1;
            }

            if(onBoard && activity.getZoomLevel() == 2)
            {
                flags |= 2;
                flags |= 1;
                BoardTile.this.setVisibility(View.GONE);
                // startAnimation replaces the finished slide set, whose fillAfter would otherwise
                // keep drawing the tile scaled and shifted on top of its new layout position. This
                // zero-length identity translation leaves no transform.
                Animation scaleDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, (float)0.0,
                        TranslateAnimation.RELATIVE_TO_SELF, (float)0.0, TranslateAnimation.RELATIVE_TO_SELF,
                        (float)0.0, TranslateAnimation.RELATIVE_TO_SELF, (float)0.0);

                scaleDown.setFillEnabled(true);
                scaleDown.setFillAfter(true);
                scaleDown.setDuration(0);
                BoardTile.this.startAnimation(scaleDown);
                BoardTile.this.setVisibility(View.VISIBLE);


                if(BoardTile.this.isBlank && !BoardTile.this.disabled)
                {
                	BoardTile.this.requestFocus();
                }

            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {}

        @Override
        public void onAnimationStart(Animation animation)
        {}
    }

    public class ResetAnimationListener implements Animation.AnimationListener
    {
        private int index;

        public ResetAnimationListener(int index)
        {
            this.index = index;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            BoardTile.this.setVisibility(View.GONE);
            // index must be 0 to 7, the size of resetAnimations. A 1 ms identity translation
            // replaces the animation that just ended.
            resetAnimations[index] = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, (float)0.0,
                    TranslateAnimation.RELATIVE_TO_SELF, (float)0.0, TranslateAnimation.RELATIVE_TO_SELF,
                    (float)0.0, TranslateAnimation.RELATIVE_TO_SELF, (float)0.0);
            resetAnimations[index].setDuration(1L);
            BoardTile.this.startAnimation(resetAnimations[index]);
            BoardTile.this.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {}

        @Override
        public void onAnimationStart(Animation animation)
        {}
    }
}
