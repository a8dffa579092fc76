/*
 * Renders one letter tile as a view that moves between the rack layout, the board layout and a
 * drag layer on the activity, and keeps the shared UI model's rack and board arrays matched to
 * where it sits. A touch press lifts the tile into the drag layer, moves make it follow the
 * finger, and the release maps the tile's centre to a board cell or rack slot and calls
 * placeTileAt. Measuring and layout derive size and position from the owner, the zoom level and
 * the flag bits. onDraw paints the face once into a bitmap that later draws reuse, and a blank
 * gets its letter through a dialog that calls back sendNextBlankTile.
 */
package com.mirenor.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.base.Constants;
import com.mirenor.part.BlankTileDialog;

/** Class for creating board and rack tiles */
public class Tile extends View {

	public Bitmap __tileImage = null;
	
	/**
	 * Activity supplying the drag layer (absgboard), the board (rltboard) and rack (rltrack)
	 * layouts, zoom level, scroll offsets, scoring and sounds.
	 */
	GameBoardActivity __context = null;
	/**
	 * Shared model holding the cell and slot rectangles read for layout and hit tests, and the
	 * tile arrays that every move here rewrites.
	 */
	private GameBoardUIModel __uiModel = null;
	/**
	 * Bitmap twice the board tile size, used as the tile's only rendering once __cacheCreated is
	 * true.
	 */
	private Bitmap __cacheImage = null;	
	private volatile boolean __cacheCreated = false; 
	
	private final Paint __paint = new Paint();
	/**
	 * Flags 0 are cleared and bitmap filtering is set, so the cached bitmap is smoothed when
	 * scaled into a smaller view.
	 */
	private final PaintFlagsDrawFilter __setfill = 
		new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
	
	// bit 1: first time zoomed, bit 2: view is zoomable
	int __flags = 0;
	
	/**
	 * RACK or BOARD while resting in those layouts, GAMEBOARD while the tile is a child of the
	 * drag layer.
	 */
	public Constants.TileOwner __currentOwner = Constants.TileOwner.RACK;
	
	public char __tileVal;
	public boolean __isOldTile;
	public boolean __isBlank;
	public boolean __isBlankSet;
	/**
	 * Only changes the fill colour of old tiles.
	 */
	public boolean __isNewlyPlaced = false;
	public char __blankVal;
	public boolean __placedOnBoard;
	public int __tile_row;
	// column 15 means the tile sits on the rack
	public int __tile_col;
	
	private BlankTileDialog mBlankTileDialog = null;
	private Animation animation2 = null;
	private TranslateAnimation[] mShuffleTileTranslateAnimation = 
		new TranslateAnimation[8];
	
	/**
	 * atX becomes the row and atY the column. An uppercase descriptor is a plain tile. A lowercase
	 * one is a blank already set to that letter: 'e' gives __blankVal 'e' and __tileVal '*'. Any
	 * non-letter is a blank with no letter yet.
	 */
	public Tile(GameBoardActivity context, char tiledescriptor, int atX, int atY, boolean isold, boolean isboardtile){
	    super(context);
	    
	    __context = context;
	    
	    // for keypad and trackball events
	    setFocusable(true);
	    setFocusableInTouchMode(true);
	    
	  	// Must be set before the first layout, because onLayout reads the model's rectangle
	  	// arrays.
	  	__uiModel = __context.app.getGameBoardUIModel();
	    
	  	__isOldTile = isold;
	  	__placedOnBoard = isboardtile;
	  	
	  	if(__placedOnBoard){
	  		__currentOwner = Constants.TileOwner.BOARD;
	  	}
	  	
	    __tile_col = atY;
	    __tile_row = atX;
	    
	    __tileVal = tiledescriptor;
	    __paint.setAntiAlias(true);
	    __paint.setFakeBoldText(true);
	    
	    // for blank tiles
	    if(Character.isLetter(__tileVal)){
	    	if(Character.isLowerCase(__tileVal)){
	    		__blankVal = __tileVal;
	    		__tileVal = '*';
	    		__isBlankSet = true;
	    		__isBlank = true;
	    	} else {
	    		__isBlank = false;
	    	}
	    } else {
	    	__isBlank = true;
	    }
	    
	    // disable drawing cache
	    setDrawingCacheEnabled(false);
    }
	
	/**
	 * Does nothing once a bitmap exists. The bitmap is assigned before draw(c) so that the
	 * createImageCache call at the end of onDraw sees it and returns without recursing. The flag
	 * stays false during that draw, so onDraw paints the face at the full bitmap size. After that,
	 * invalidate makes the next draw use the bitmap.
	 */
	public void createImageCache(){
		if(__cacheImage == null){
			__cacheCreated = false;
			__cacheImage = Bitmap.createBitmap(Constants.BOARD_TILE_SIZE * 2, 
					Constants.BOARD_TILE_SIZE * 2, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(__cacheImage);
			draw(c);
			__cacheCreated = true;
			invalidate();   
		}
	}
	
	public void freeCacheImages(){
		// The flag is cleared before recycling, so a draw in between never paints a recycled
		// bitmap.
		__cacheCreated = false;
		if(__cacheImage != null){
			__cacheImage.recycle();
			__cacheImage = null;
		}
	}
	
	/**
	 * Rebuilds the bitmap after the letter or blank state changes, because onDraw alone would keep
	 * showing the old bitmap.
	 */
	public void refreshImageCache(){
		__cacheCreated = false;
		if(__cacheImage != null){
			__cacheImage.recycle();
			__cacheImage = null;
		}
		createImageCache();
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.setDrawFilter(__setfill);
    	// While the cache is being built the rect is the full bitmap size. Afterwards it is the
    	// measured size, so a 2×20 bitmap would be drawn halved into a 20-pixel view.
    	Rect rr = new Rect(0, 0, 
    			!__cacheCreated?Constants.BOARD_TILE_SIZE * 2:getMeasuredWidth(), 
    			!__cacheCreated?Constants.BOARD_TILE_SIZE * 2:getMeasuredHeight());
    	if(__cacheCreated && __cacheImage != null){
    		canvas.drawBitmap(__cacheImage, null, rr, __paint);
    	} else {
    	    // Old tiles use one of two fills depending on __isNewlyPlaced; tiles still in play use
    	    // a grey fill.
    	    if(__isOldTile){
    		    if(__isNewlyPlaced){
    			    __paint.setARGB(255, 251, 177, 23);
    		    } else {
    			    __paint.setARGB(255, 255, 245, 143);
    		    }
    	    } else {
    		    __paint.setARGB(255, 148, 148, 148);
    	    }
    	    canvas.drawRect(rr, __paint);
    	    
    	    __paint.setARGB(255, 0, 0, 0);
		    
		    // Text size follows the rack tile size even when drawing into the board-sized bitmap.
		    __paint.setTextSize(0.6f * (float)Constants.RACK_TILE_SIZE);
		    String todraw = null;
		    if(__isBlank){
		    	// An unassigned blank caches only its background and shows no letter.
		    	if(!__isBlankSet){
			    	createImageCache();
			    	return;
		    	}
		    	// An assigned blank draws its chosen letter in red.
		    	__paint.setARGB(255, 255, 0, 0);
		    	todraw = Character.toString(__blankVal).toUpperCase();
		    } else {
		    	todraw = Character.toString(__tileVal).toUpperCase();
		    }
		    
		    Rect bounds = new Rect();
		    __paint.getTextBounds(todraw, 0, 1, bounds);
		    // Centres the glyph on one third of the width, with the baseline at two thirds of the
		    // height. With a rect 40 wide the glyph centre sits at x 13 and the baseline at y 26.
		    canvas.drawText(todraw, 
		    		(rr.right*2)/6 - bounds.width()/2,
		    		rr.bottom*2/3, __paint);
		    
		    // Uses the same scoring lookup as getValue. A value of zero or less draws no number.
		    int i = __context.get__lexScoring().getTileValInt(this);
		    if(i > 0){
			    __paint.setTextSize(0.4f * (float)Constants.RACK_TILE_SIZE);
			    Rect bounds1 = new Rect();
			    __paint.getTextBounds(Integer.toString(i), 0, 1, bounds1);
			    // Two-digit values start at 3/7 of the width instead of 4/7, leaving room for the
			    // second digit. Only the first digit is measured for the offset.
			    if(i > 9){
			    	canvas.drawText(Integer.toString(i), 
		        			(rr.right*3)/7 + bounds1.width()/2,
		    		    		(rr.bottom*4)/5, __paint);
			    } else {
			    	canvas.drawText(Integer.toString(i), 
		        			(rr.right*4)/7 + bounds1.width()/2,
		    		    		(rr.bottom*4)/5, __paint);
			    }
		    }
		    createImageCache();
      }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Always square. New tiles on the rack, and new tiles lifted from the board into the drag
    	// layer, use the rack size. Every other board tile uses the board size, multiplied by the
    	// zoom level only while flag bit 2 is set: at zoom 2 that gives twice the board size.
    	int width = Constants.RACK_TILE_SIZE;
    	if(!__isOldTile){
    		if(__placedOnBoard){
    			if(__currentOwner == Constants.TileOwner.GAMEBOARD){
    				width = Constants.RACK_TILE_SIZE;
    			} else {
    				if((__flags & 2) == 2){
        				width = Constants.BOARD_TILE_SIZE * __context.get__currentZoomLevel();	
        			} else {
        				// by default in case of onboard tiles zoom level is 1
        				width = Constants.BOARD_TILE_SIZE;
        			}
    			}
    		}
    	} // for old board tiles
    	else {
    		if((__flags & 2) == 2){
				width = Constants.BOARD_TILE_SIZE * __context.get__currentZoomLevel();	
			} else {
				// by default in case of old board tiles zoom level is 1
				width = Constants.BOARD_TILE_SIZE;
			}
    	}
        setMeasuredDimension(width, width);	
        
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	// Shifts the view by l and t from where the parent placed it; it does not set absolute
    	// coordinates.
    	int l = 0, t = 0;
    	if(__placedOnBoard){
    		// Copies the rectangle so the offset conversion below leaves the model's rectangle
    		// unchanged.
    		Rect trect = new Rect(__uiModel.__boardTileRect[__tile_row][__tile_col]);
    		float zoomlevel = (float)__context.get__currentZoomLevel();
    		float offx = (float)__context.get__offsetX();
    		float offy = (float)__context.get__offsetY();
    		if(__currentOwner == Constants.TileOwner.GAMEBOARD){
    			__context.absgboard.offsetDescendantRectToMyCoords(__context.rltboard, trect);
    			// Converts the cell to drag-layer coordinates and subtracts the scroll shift,
    			// width × (zoom − 1) × offset. For example, at zoom 2, width 600 and offset 0.5
    			// that is 300 pixels. The tile is also raised by its own height.
    			l = (int)(trect.left - (__context.rltboard.getWidth()*
    					(zoomlevel - 1))*offx);
    			t = (int)(trect.top - getMeasuredHeight() -
    					(__context.rltboard.getHeight()*(zoomlevel - 1))*offy);
    			
    		} else if(__currentOwner == Constants.TileOwner.BOARD){
    			// At zoom 1 the cell rect is used as is. At zoom 2 the tile uses the
    			// scroll-shifted rect when bit 1 is set, and halves the coordinates otherwise. Any
    			// other zoom level leaves the offsets at 0.
    			if(zoomlevel == 1){
    				l = trect.left;
    				t = trect.top;
    			} else if(zoomlevel == 2){
    				if((__flags & 1) == 1){
    					l = (int)(trect.left - (__context.rltboard.getWidth()*
    							(zoomlevel - 1))*offx);
    					t = (int)(trect.top - (__context.rltboard.getHeight()*
    							(zoomlevel - 1))*offy);
    				} else {
    					l = (int)(trect.left/zoomlevel);
        				t = (int)(trect.top/zoomlevel);	
    				}
    			}
    		}
    	} // for board tiles
    	else {
    		// For rack tiles the row indexes the rack slot. While dragging, the slot is converted
    		// to drag-layer coordinates and raised by one tile width.
    		Rect trect = new Rect(__uiModel.__rackTileRect[__tile_row]);
    		if(__currentOwner == Constants.TileOwner.GAMEBOARD){
    			__context.absgboard.offsetDescendantRectToMyCoords(__context.rltrack, trect);
    			l = trect.left;
    			t = trect.top - getMeasuredWidth();
    		} 
    		else {
    			l = trect.left;
    			t = trect.top;	
    		}
    	} // for rack tiles
    	offsetLeftAndRight(l);
	    offsetTopAndBottom(t);
  }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Old tiles return false on every action, so they never take the gesture. Every other
    	// handled case returns true so the view keeps receiving the move and up events.
    	if(event.getAction() == MotionEvent.ACTION_DOWN){
    		if(__isOldTile){
    			return false;
    		}
    		__context.mSettings.playGameSound(Constants.__TSEL_SND);
    		if(__placedOnBoard){
    			//equivalent to (!__placedOnRack)
    			__context.tTouch = false;
    			onTouchesBegan(event);
    			// Board column 15 means a rack slot, which the activity has no board entry for.
    			if(__tile_col != 15){
    			    __context.removeNewTileFromBoard(__tile_row, __tile_col);
    		    }
    		}
    		else {
    			// When the activity accepts an automatic placement, tTouch marks the gesture as
    			// consumed, so the later move and up events skip dragging.
    			if(__context.isPossibleSequence()){
    				__context.tTouch = true;
    				__context.autoTilePlace(__tile_row);
    				__context.mSettings.playGameSound(Constants.__TPLC_SND);
    				return false;
    			} else {
    				__context.tTouch = false;
    				onTouchesBegan(event);
    				if(__tile_col != 15){
        			    __context.removeNewTileFromBoard(__tile_row, __tile_col);
        		    }
    			}
    		}
    	}
    	else if(event.getAction() == MotionEvent.ACTION_MOVE){
    		if(__isOldTile){
    			return false;
    		}
    		if(!__context.tTouch){
    			onTouchesMoved(event);
    		}
    	} 
    	else if(event.getAction() == MotionEvent.ACTION_UP){
    		if(__isOldTile){
    			return false;
    		}
    		if(!__context.tTouch){
    			onTouchesEnded(event);
	    		if(__tile_col != 15){
	    			// Runs after onTouchesEnded has placed the tile. A tile that landed on the
	    			// board is registered with the activity and the move score is recomputed.
	    			__context.addNewTileonBoard(__tile_row, __tile_col, true, getValue());
	    			__context.setCurrentMoveScore(__context.getScore(__tile_row, 
	    					__tile_col, getValue(), 0));
	    		}
    		}
    	}
    	return true;
    }

	/**
	 * The view is removed from its current layout before being added to the drag layer, because
	 * Android refuses to add a child that still has a parent.
	 */
	public void onTouchesBegan(MotionEvent event) {
		if(__placedOnBoard){
			__context.rltboard.removeView(this);
		} else {
			__context.rltrack.removeView(this);
		}
		__currentOwner = Constants.TileOwner.GAMEBOARD;
		__context.absgboard.addView(this);
		__context.absgboard.bringChildToFront(this);
		this.getParent().bringChildToFront(this);
		__context.viewLayerInvalidate();
	}

	/**
	 * Places the tile's horizontal centre under the finger and its top two heights above it. For
	 * example, with the finger at x 200 and a tile with left 150 and width 40, the offset is 30,
	 * which puts the centre at 200.
	 */
	public void onTouchesMoved(MotionEvent event) {
		offsetLeftAndRight((int)event.getRawX() - getLeft() - getMeasuredWidth()/2);
	    offsetTopAndBottom((int)event.getRawY() - getTop() - getMeasuredHeight()*2);
	    __context.viewLayerInvalidate();
	}
	
	public void onTouchesEnded(MotionEvent event) {
		__context.mSettings.playGameSound(Constants.__TPLC_SND);
		// Drops the tile back into its previous slot when no cell or slot contains its centre, or
		// when the target is occupied. The tile's own old slot still references it in the model,
		// so it counts as occupied and yields the same slot.
		int[] position = getTilePositionIndex();
		if(position[0] != -1){
			// an occupied target sends the tile back to its previous slot
			if(containsTileAtPosition(position)){
				position[0] = __tile_row;
				position[1] = __tile_col;
			}
		}
		else {
			position[0] = __tile_row;
			position[1] = __tile_col;
		}
		placeTileAt(position[0], position[1]);
		__context.viewLayerInvalidate();
	}
	
	/**
	 * fl selects board placement; otherwise the tile goes to a rack slot.
	 */
	public void onSystemPlaced(boolean fl, int r, int c){
		if(fl){
			systemPlaceTileAtBoard(r, c);
		} else {
			systemPlaceTileAtRack(r, c);
		}	
	}
	
	/**
	 * Updates only the tile's own fields and focus; the model arrays and layouts are left to the
	 * caller. At zoom 2 it sets both flag bits so measure scales the tile and layout takes the
	 * scroll-shifted path. An unassigned blank opens the letter dialog.
	 */
	public void systemPlaceTileAtBoard(int row, int col){
		__tile_col = col;
		__tile_row = row;
		__placedOnBoard = true;
		if(__context.get__currentZoomLevel() == 2){
			__flags |= 1;
			__flags |= 2;
		}
		__currentOwner = Constants.TileOwner.BOARD;
		requestFocus();
		if(__isBlank && !__isBlankSet){
			takeBlankOption();
		}
	}
	
	/**
	 * Same as systemPlaceTileAtBoard, but the blank's letter is known, so the tile rebuilds its
	 * bitmap instead of asking.
	 */
	public void systemPlaceBlankTileAtBoard(char val, int row, int col){
		__tile_col = col;
		__tile_row = row;
		__placedOnBoard = true;
		if(__context.get__currentZoomLevel() == 2){
			__flags |= 1;
			__flags |= 2;
		}
		__currentOwner = Constants.TileOwner.BOARD;
		__blankVal = val;
		__tileVal = '*';
		__isBlankSet = true;
		__isBlank = true;
		refreshImageCache();
	}
	
	/**
	 * Returns {row, col}, with col 15 for a rack slot, or {-1, -1}. The tile's centre is tested
	 * first against the layout it came from. If the centre lies outside that layout it is tested
	 * against the other one. Board centres get the scroll shift added so they match the model's
	 * rectangles; at zoom 1 that shift is 0.
	 */
	public int[] getTilePositionIndex(){
		// the array to return, contains the tile position on board
		int[] is = new int[2];
		is[0] = is[1] = -1;
		
		// local variables
		int cmx, cmy;
		int zoomlevel = __context.get__currentZoomLevel();
		float offx = (float)__context.get__offsetX();
		float offy = (float)__context.get__offsetY(); 
			
		if(__tile_col == 15){
			// case for rack tiles
			Rect tt = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
			__context.absgboard.offsetRectIntoDescendantCoords(__context.rltrack, tt);
			cmx = tt.left + getMeasuredWidth()/2;
			cmy = tt.top + getMeasuredHeight()/2;
			Rect ppr = new Rect(0, 0, __context.rltrack.getWidth(), __context.rltrack.getHeight());
			if(!ppr.contains(cmx, cmy)){
				Rect pptt = new Rect(this.getLeft(), this.getTop(), 
						this.getRight(), this.getBottom());
				__context.absgboard.offsetRectIntoDescendantCoords(__context.rltboard, pptt);
				cmx = (int)(pptt.left + getMeasuredWidth()/2 + __context.rltboard.getWidth()*
						(zoomlevel - 1)*offx);
				cmy = (int)(pptt.top + getMeasuredHeight()/2 + __context.rltboard.getHeight()*
						(zoomlevel - 1)*offy);
				is = searchTileIndexOnBoard(cmx, cmy);
			} else {
				is = searchTileIndexOnRack(cmx, cmy);
			}
		} else {
			// case for board tiles
			Rect tt = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
			__context.absgboard.offsetRectIntoDescendantCoords(__context.rltboard, tt);
			cmx = tt.left + getMeasuredWidth()/2;
			cmy = tt.top + getMeasuredHeight()/2;
			Rect ppr = new Rect(0, 0, __context.rltboard.getWidth(), __context.rltboard.getHeight());
			if(!ppr.contains(cmx, cmy)){
				Rect pptt = new Rect(this.getLeft(), this.getTop(), 
						this.getRight(), this.getBottom());
				__context.absgboard.offsetRectIntoDescendantCoords(__context.rltrack, pptt);
				cmx = pptt.left + getMeasuredWidth()/2;
				cmy = pptt.top + getMeasuredHeight()/2;
				is = searchTileIndexOnRack(cmx, cmy);
			} else {
				cmx = (int)(cmx + __context.rltboard.getWidth()*(zoomlevel - 1)*offx);
				cmy = (int)(cmy + __context.rltboard.getHeight()*(zoomlevel - 1)*offy);
				is = searchTileIndexOnBoard(cmx, cmy);
			}
		}
		return is;
	}
	
	public int[] searchTileIndexOnBoard(int cmx, int cmy){
		int[] is = new int[2];
		is[0] = is[1] = -1;
		// break ends only the column loop, so later rows are still scanned, and the last row
		// holding the point decides the result.
		for(int i=0; i<15; i++){
			for(int j=0; j<15; j++){
				if(__uiModel.__boardTileRect[i][j].contains(cmx, cmy)){
					is[0] = i;
					is[1] = j;
					break;
				}
			}
		}
		return is;
	}
	
	/**
	 * Checks the 8 rack slots in order and returns the first match with column 15.
	 */
	public int[] searchTileIndexOnRack(int cmx, int cmy){
		int[] is = new int[2];
		is[0] = is[1] = -1;
		for(int i=0; i<8; i++){
			if(__uiModel.__rackTileRect[i].contains(cmx, cmy)){
				is[0] = i;
				is[1] = 15;
				return is;
			}
		}
		return is;
	}
	
	/**
	 * Expects valid indices: column 15 reads the rack array, and any other column reads the board
	 * array.
	 */
	public boolean containsTileAtPosition(int[] position){
		boolean result = false;
		if(position[1] != 15){
			if(__uiModel.__tilesOnBoard[position[0]][position[1]] != null){
				result = true;
			}
		} else {
			if(__uiModel.__tilesOnRack[position[0]] != null){
				result = true;
			}
		}
		return result;
	}

	/**
	 * The old slot is cleared with the old indices before they are overwritten, so this order must
	 * hold. Dropping a tile back on its own slot clears and then refills that slot.
	 */
	public void placeTileAt(int row, int col) {
		// set reference to null at previous position index
		if(__tile_col == 15){
			__uiModel.__tilesOnRack[__tile_row] = null;
		} else {
			__uiModel.__tilesOnBoard[__tile_row][__tile_col] = null;
		}
		//set current position index
		__tile_col = col;
		__tile_row = row;
		
		// reset container references and add the tile to new container calling view's add method
		__context.absgboard.removeView(this);
		// A rack drop restores the score from getBackScore. A board drop sets the zoom-2 flags and
		// lets the activity auto-zoom around the tile.
		if(col == 15){
			__uiModel.__tilesOnRack[row] = this;
			__placedOnBoard = false;
			__currentOwner = Constants.TileOwner.RACK;
			__context.rltrack.addView(this);
			__context.subButtonConfigure(Constants.ButtonConfig.MODE_PLACE_ON_RACK);
			__context.setCurrentMoveScore(__context.getBackScore());
		} else {
			__uiModel.__tilesOnBoard[row][col] = this;
			__placedOnBoard = true;
			if(__context.get__currentZoomLevel() == 2){
				__flags |= 1;
				__flags |= 2;
			}
			__currentOwner = Constants.TileOwner.BOARD;
			__context.rltboard.addView(this);
			__context.subButtonConfigure(Constants.ButtonConfig.MODE_PLACE_ON_BOARD);
			__context.autoZoom(this);
		}
		
		// for blank tiles
		if(col == 15){
			// on the rack
			if(__isBlank){
				__isBlankSet = false;
				refreshImageCache();
			}
		} else {
			if(__isBlank && !__isBlankSet){
				takeBlankOption();
			}
		}
	}
	
	/**
	 * Called by the dialog with the chosen letter. The bitmap is rebuilt so the red letter
	 * appears.
	 */
	public void sendNextBlankTile(char ch) {
		// called from blankdialog to complete systemPlaceBlankTileAtBoard() process
		__isBlankSet = true;
		__blankVal = ch;
		refreshImageCache();
		mBlankTileDialog = null;
	}

	public void takeBlankOption() {
		// The dialog receives this tile so it can call sendNextBlankTile.
		mBlankTileDialog = new BlankTileDialog(__context, this);
		mBlankTileDialog.show();
	}
	
	public void zoomBoardTiles(){
		// Hides and reshows the view, then clears bit 2 so measuring uses the unscaled size while
		// the combined 500 ms scale and translation run with fill-after.
		setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
		__flags &= ~2;
		AnimationSet set = new AnimationSet(false);
		set.setFillEnabled(true);
		set.setFillAfter(true);
		set.addAnimation(getZoomTileAnimation(500));
		set.addAnimation(getTileTranslationAnimation());
		startAnimation(set);
	}
	
	public Animation getZoomTileAnimation(int duration){
		float pvx = 0.0f, pvy = 0.0f;
		Animation animation1 = null;
		int __currentZoomLevel = __context.get__currentZoomLevel();
		// At zoom 1 the tile shrinks from 2× to 1× about the parent's top-left corner. At zoom 2
		// it grows from 1× to 2× about its own top-left corner.
		if(__currentZoomLevel == 1){
			animation1 = new ScaleAnimation(2.0f, __currentZoomLevel, 2.0f, 
					__currentZoomLevel, Animation.RELATIVE_TO_PARENT, pvx, Animation.RELATIVE_TO_PARENT, pvy);
		} else if (__currentZoomLevel == 2) {
			animation1 = new ScaleAnimation(1.0f, __currentZoomLevel, 1.0f, 
					__currentZoomLevel, Animation.RELATIVE_TO_SELF, pvx, Animation.RELATIVE_TO_SELF, pvy);
		}
		animation1.setDuration(duration);
		return animation1;
	}
	
	public Animation getTileTranslationAnimation(){
		RelativeLayout rlt = __context.rltboard;
		int __currentZoomLevel = __context.get__currentZoomLevel();
		float __offsetX = (float)__context.get__offsetX();
		float __offsetY = (float)__context.get__offsetY();
		Rect tt = new Rect(__context.app.getGameBoardUIModel().__boardTileRect
				[__tile_row][__tile_col]);
		// Values are fractions of the board size. At zoom 2 the tile moves from its current place
		// to half the cell position minus the scroll shift. Otherwise it moves from the cell
		// shifted by width × offset back to the unshifted cell.
		if(__currentZoomLevel == 2){
			float fromxvalue = getLeft()/rlt.getWidth();
			float toxvalue = (tt.left/2 - rlt.getWidth()*(__currentZoomLevel - 1)
					*__offsetX)/rlt.getWidth();
			float fromyvalue = getTop()/rlt.getHeight();
			float toyvalue = (float)(tt.top/2 - rlt.getHeight()*(__currentZoomLevel - 1)
					*__offsetY)/rlt.getHeight();
			animation2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, fromxvalue, 
					TranslateAnimation.RELATIVE_TO_PARENT, toxvalue, 
					TranslateAnimation.RELATIVE_TO_PARENT, fromyvalue, 
					TranslateAnimation.RELATIVE_TO_PARENT, toyvalue);
		} else {
			float fromxvalue = (float)(tt.left - rlt.getWidth()*(__offsetX))/rlt.getWidth();
			float toxvalue = (float)tt.left/rlt.getWidth();
			float fromyvalue = (float)(tt.top - rlt.getHeight()*(__offsetY))/rlt.getHeight();
			float toyvalue = (float)tt.top/rlt.getHeight();
			animation2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, fromxvalue, 
					TranslateAnimation.RELATIVE_TO_PARENT, toxvalue, 
					TranslateAnimation.RELATIVE_TO_PARENT, fromyvalue, 
					TranslateAnimation.RELATIVE_TO_PARENT, toyvalue);
		}
		animation2.setDuration(500);
		animation2.setAnimationListener(new ZoomTileAnimation());
		return animation2;
	}

	public class ZoomTileAnimation implements Animation.AnimationListener{

		/**
		 * Relayouts the tile and sets the flags for the new zoom: at zoom 1 both bits are cleared,
		 * and at zoom 2 a board tile gets both bits. For the zoom-2 case, a zero-length identity
		 * translation replaces the filled animation, so the tile's drawn position comes from the
		 * new layout.
		 */
		public void onAnimationEnd(Animation animation) {
			requestLayout();
			if(__context.get__currentZoomLevel() == 1){
				__flags &= ~1;
				// for the case when board is zoomed in to 2x and zooming out 
				// the tile is no longer zoomable.
				__flags &= ~2;
			}
			if(__placedOnBoard && __context.get__currentZoomLevel() == 2){
				__flags |= 1;
				__flags |= 2;
				setVisibility(View.GONE);
				TranslateAnimation a1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 
						0, TranslateAnimation.RELATIVE_TO_SELF, 
						0, TranslateAnimation.RELATIVE_TO_SELF, 
						0, TranslateAnimation.RELATIVE_TO_SELF, 
						0);
				a1.setFillEnabled(true);
				a1.setFillAfter(true);
				a1.setDuration(0);
				startAnimation(a1);
				setVisibility(View.VISIBLE);
				if(__isBlank && !__isOldTile){
					requestFocus();
				}
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {	
		}
		
	}
	
	/**
	 * Moves twice the given distance, so a scroll of (10, 5) shifts the tile by (20, 10).
	 */
	public void scrollTile(int distanceX, int distanceY){
		offsetLeftAndRight(distanceX*2);
	    offsetTopAndBottom(distanceY*2);
	}

	/**
	 * Moves a board tile back to the rack slot whose index is stored as an Integer in the view
	 * tag. After removal from the drag layer the tile must still have a parent to remove it from.
	 * The tag is cleared at the end.
	 */
	public void recallTile() {
		__flags = 0;
		__context.absgboard.clearChildFocus(this);
		__context.absgboard.removeView(this);
		((ViewGroup)this.getParent()).removeView(this);
		__uiModel.__tilesOnBoard[__tile_row][__tile_col] = null;
		__tile_row = (Integer)getTag();
		__tile_col  = 15;
		__uiModel.__tilesOnRack[__tile_row] = this;
		__placedOnBoard = false;
		__currentOwner = Constants.TileOwner.RACK;
		if(__isBlank){
			__isBlankSet = false;
			this.refreshImageCache();
		}
		__context.rltrack.addView(this);
		this.setTag(null);
	}
	
	/**
	 * Only resets the tile's fields and bitmap: flags cleared, position set, blanks back to '*'
	 * with no letter. The model and layouts are left untouched.
	 */
	public void systemPlaceTileAtRack(int row, int col){
		__flags = 0;
		__tile_col = col;
		__tile_row = row;
		__placedOnBoard = false;
		__currentOwner = Constants.TileOwner.RACK;
		if(__isBlank){
			__tileVal = '*';
			__isBlankSet = false;
			this.refreshImageCache();
		}
	}
	
	public int getValue(){
		return __context.get__lexScoring().getTileValInt(this);
	}
	
	/**
	 * index picks one of the 8 entries in mShuffleTileTranslateAnimation. On end the tile is
	 * hidden, given a 1 ms identity translation, and shown again.
	 */
	public class ShuffleAnimationListener implements Animation.AnimationListener{

		private int index = 0;  
		   
		public ShuffleAnimationListener(int pt) {
			index = pt;
		}

		public void onAnimationEnd(Animation animation) {
			setVisibility(View.GONE);
			
			// required to prevent the existing animation from been floating
			mShuffleTileTranslateAnimation[index] = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 
					0, TranslateAnimation.RELATIVE_TO_SELF, 
					0, TranslateAnimation.RELATIVE_TO_SELF, 
					0, TranslateAnimation.RELATIVE_TO_SELF, 
					0);
			mShuffleTileTranslateAnimation[index].setDuration(1);
			startAnimation(mShuffleTileTranslateAnimation[index]);
			
			setVisibility(View.VISIBLE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
		
	}
	
}
