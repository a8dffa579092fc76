package com.mirenor.playlive;

import app.playlive.board.BoardGraphics;
import app.playlive.board.BoardSquare;
import app.playlive.board.Coordinate;
import app.playlive.board.RackTile;
import app.dialog.TutorialTip;
import app.game.Dictionary;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class GameBoardLiveActivity extends MainActivity {

	private String statusText = null;
	
	private TextView hiddenLabel = null;
	
	private Vector<RackTile> effectViews = null;
	
	private TutorialTip chatWindow = null;
	
	private boolean isChatOpen = false;
	
	public RelativeLayout boardLayout = null;
	public RelativeLayout rackLayout = null;
	public RelativeLayout topPanel = null;
	public ViewGroup boardContainer = null;
	
	private LinearLayout playMoveButton = null;
	private LinearLayout preMoveButton = null;
	private LinearLayout passButton = null;
	private LinearLayout recallButton = null;
	private LinearLayout rowLayout7 = null;
	private LinearLayout rowLayout9 = null;
	private LinearLayout hiddenLayout = null;
	private LinearLayout boardButtonContainer=null;
	private LockableScrollView boardScroll = null;
	public Bitmap boardBitmap = null;
	public Bitmap altBoardBitmap = null;
	private boolean isLandscape = false;
	
	private StringBuilder messageBuilder = null;
	public boolean boardDirty = false;
	private Animation fadeAnimation = null;
	private ImageView boardImage = null;
	private ImageView recallIcon = null;
	private ImageView playMoveIcon = null;
	private ImageView playButtonImage = null;
	
	public Vector<Coordinate> placedTiles = null;
	public int[] boardOffset = new int[2];

	private int dragOffsetY = 0;
	private int dragSlot = 0;
	private float pinchFocusX;
	private float cellSize;
	
	private TextView hintText1 = null;
	private TextView preMoveText = null;
	private Timer refreshTimer = null;
	public boolean isActive = true;
	
	private ScaleGestureDetector gestureScaleDetector = null;
	private int activePointerId = -1;
	private boolean isPaused = false;
	
	/**
	 * Checks whether the placed tiles lie connected along one row,
	 * or else along one column.
	 * 
	 * @return boolean isPlayable
	 */
	public boolean isPlayableMove() {
		boolean isPlayable = false;
		boolean isFirst = true;
		int curColumn = 0;
		int curRow = 0;
		// Sorting a copy leaves placedTiles in the order the tiles were placed.
		Vector<Coordinate> sortedPlay = new Vector<Coordinate>();
		for(int i = 0; i < placedTiles.size(); i++) sortedPlay.add(placedTiles.get(i));
		// Sort along the row first
		Collections.sort(sortedPlay, new ColumnComparator());
		// The first pass needs every tile in one row X, sorted by Y. n reaches the list size only
		// if no check breaks out, so an empty list or a single tile counts as playable.
		int n = 0;
		while(n < sortedPlay.size()) {
			Coordinate sortedTile = sortedPlay.get(n);
			if(isFirst) {
				isFirst = false;
				curRow = sortedTile.getX();
				// With more than one tile, the cell at Y+1 after the first tile must hold a tile,
				// placed or existing. On Y 14 there is no such cell and the check is skipped.
				if ((sortedTile.getY() + 1 < 15) && appStorage.getBoardGraphics().cells[sortedTile.getX()][sortedTile.getY()+1].getTile() == null) {
					if (sortedPlay.size() > 1) {
						break;
					}
				}
			} else {
				if(curRow == sortedTile.getX()) {
					// Each later tile needs a tile in its Y-1 neighbour. A tile at Y 0 has no
					// neighbour to check and passes.
					if(sortedTile.getY() - 1 > -1) {
						// We only check the piece to the left of the placed piece if it's empty
						// If there is a tile to the left, then sortedTile is in a word position
						if ((appStorage.getBoardGraphics().cells[sortedTile.getX()][sortedTile.getY()-1].getTile() != null)) {
							curRow = sortedTile.getX();
						} else {
							break;
						}
					}
				} else {
					break;
				}
			}
			n++;
		}
		if (n == sortedPlay.size()) {
			isPlayable = true;
		}
		
		if(!isPlayable) {
			// Try again along a column
			Collections.sort(sortedPlay, new RowComparator());
			isFirst = true;
			n = 0;
			while(n < sortedPlay.size()) {
				Coordinate sortedTile = sortedPlay.get(n);
				if(isFirst) {
					isFirst = false;
					curColumn = sortedTile.getY();
					if ((sortedTile.getX() + 1 < 15) && appStorage.getBoardGraphics().cells[sortedTile.getX()+1][sortedTile.getY()].getTile() == null) {
						if ((sortedPlay.size() > 1)) {
							break;
						}
					}
				} else {
					if(curColumn == sortedTile.getY()) {
						if(sortedTile.getX() - 1 > -1) {
							if ((appStorage.getBoardGraphics().cells[sortedTile.getX()-1][sortedTile.getY()].getTile() != null)) {
								curColumn = sortedTile.getY();
							} else {
								break;
							}
						}
					} else {
						break;
					}
				}
				n++;
				// isPlayable is set inside this loop, so it becomes true only after the last tile
				// passes.
				if(n == sortedPlay.size()) {
					isPlayable = true;
				}
			}
		}
		return isPlayable;
	}
	
	/**
	 * Moves a tile from the board back into the first free rack slot.
	 * 
	 * @param column
	 * @param row
	 */
	public void replaceWithRackTile(int column, int row) {
		BoardGraphics spc = appStorage.getBoardGraphics();
		GameTileView tView = spc.placedTiles[column][row];
		if (tView != null) {
			// The rack has 8 slots. If none is free, the tile stays on the board unchanged.
			for (int i = 0; i < 8; ++i) {
				if (spc.rackTiles[i] == null) {
					// The board view, placedTiles entry and cell are all cleared before the rack
					// tile is made, so later move checks see the cell as empty.
					boardLayout.removeView(tView);
					spc.placedTiles[column][row] = null;
					spc.cells[column][row].setTile(null);
					tView.recycleCache();
					GameTileView gtView = new GameTileView(this, tView.letter, i, 15, false, false, isLandscape);
					rackLayout.addView(gtView);
					spc.rackTiles[i] = gtView;
					break;
				}
			}
		} 
	}

	/**
	 * Simply an invalidate on the board container.
	 */
	public void refreshBoard2() {
		boardContainer.invalidate();
	}
	
	/**
	 * Returns true if any tile on the board is not yet locked.
	 * 
	 * @return
	 */
	public boolean hasUnlockedTiles() {
		for(int row=0; row<15; row++)
			for(int col=0; col<15; col++)
			{
				GameTileView modView = appStorage.getBoardGraphics().placedTiles[row][col];
				if(modView != null)
				{
					// Only views with disabled false count. Locked views are skipped.
					if(modView.disabled == false)
						return true;
				}
			}
		return false;
	}
	
	/**
	 * Shows or hides the move buttons depending on the game state.
	 */
	public void updateControlVisibility() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				// Every control starts from this baseline, so each branch only sets what differs
				// from it.
				rowLayout7.setVisibility(View.VISIBLE);
				recallButton.setVisibility(View.GONE);
				playMoveButton.setVisibility(View.GONE);
				preMoveButton.setVisibility(View.GONE);
				hiddenLabel.setVisibility(View.GONE);

				// Status "F", in any letter case, hides the move controls whoever's turn it is.
				if (appStorage.getReporter().status.equalsIgnoreCase("F")) {
					passButton.setVisibility(View.GONE);
					rowLayout9.setVisibility(View.GONE);
					rowLayout7.setVisibility(View.GONE);
					hiddenLayout.setVisibility(View.VISIBLE);
					recallIcon.setVisibility(View.VISIBLE);
				} else if (appStorage.getReporter().isMyTurn) {

					if (hasUnlockedTiles()) {
					
						playMoveButton.setVisibility(View.VISIBLE);
						recallButton.setVisibility(View.VISIBLE);
						rowLayout7.setVisibility(View.GONE);

						initBoardHelper();
						if (prefs.isMoveCheckEnabled())
							updatePlayButtonState();
					} else {
						passButton.setVisibility(View.VISIBLE);
						rowLayout7.setVisibility(View.VISIBLE);
					}
					rowLayout9.setVisibility(View.VISIBLE);
					recallIcon.setVisibility(View.VISIBLE);
					hiddenLayout.setVisibility(View.GONE);
				} else {
					passButton.setVisibility(View.GONE);
					rowLayout9.setVisibility(View.GONE);
					recallIcon.setVisibility(View.VISIBLE);
					hiddenLayout.setVisibility(View.GONE);
				}
				// The shown move score is reset to 0 in every branch.
				showMoveScore(0);
			}
		});
	}
	
	/**
	 * Switches the board between zoom levels 1 and 2 with a scale animation.
	 * Called from the double tap and pinch listeners.
	 */

	public void toggleZoom() {

		// The zoom level only ever takes the values 1 or 2.
		int newZoom =  (getZoomLevel() == 1) ? 2 : 1; //zoom = 1 or 2
		setScaleStep(newZoom);

		if (getZoomLevel() == 1) {
			// The board scales from the old zoom to the new one. The pivot is the fraction stored
			// by setBoardScale and setTileOffset before the toggle.
			fadeAnimation = new ScaleAnimation(2, getZoomLevel(), 2, getZoomLevel(), Animation.RELATIVE_TO_SELF, getTouchStartX(), Animation.RELATIVE_TO_SELF,
					getTileOffset());
			// boardScroll is changed only while chat is closed. It is enabled at zoom 1 and
			// disabled at zoom 2.
			if(!isChatOpen)
				boardScroll.setScrollingEnabled(true);
		} else {
			fadeAnimation = new ScaleAnimation(1, getZoomLevel(), 1, getZoomLevel(), Animation.RELATIVE_TO_SELF, getTouchStartX(), Animation.RELATIVE_TO_SELF,
					getTileOffset());
			if(!isChatOpen)
				boardScroll.setScrollingEnabled(false);
			if(chatWindow != null)
				chatWindow.hide();
		}
		fadeAnimation.setDuration(500);
		fadeAnimation.setFillEnabled(true);
		// fillAfter keeps the final scale after the 500 ms run. The bitmap is swapped in
		// ZoomAnimationListener when the run ends.
		fadeAnimation.setFillAfter(true);
		AccelerateInterpolator acc = new AccelerateInterpolator();
		fadeAnimation.setInterpolator(acc);
		fadeAnimation.setAnimationListener(new ZoomAnimationListener());
		boardImage.startAnimation(fadeAnimation);
		// Cell rects and tiles are updated at once, without waiting for the animation.
		updateTileRects(getZoomLevel());
		refreshTiles();
	}
	
	/**
	 * Scales the screen rectangle of every board cell by the given zoom level.
	 * 
	 * @param zoom
	 */
	public void updateTileRects(int zoom) {
		BoardGraphics spc = appStorage.getBoardGraphics();
		for (int row = 0; row < 15; ++row) {
			for (int col = 0; col < 15; ++col) {
				BoardSquare square = spc.cells[row][col];
				// Always scaled from the unscaled BoardSquare bounds, so repeated calls never
				// compound: left 20 becomes 40 at zoom 2 and 20 again at zoom 1.
				spc.tileRects[row][col] = new Rect(square.left * zoom, square.top * zoom, square.right * zoom, square.bottom * zoom);
			}
		}
	}
	
	/**
	 * Tracks the pointer used as the pinch focus and passes touches on
	 * to the gesture detector.
	 */

	public class BoardTouchListener implements View.OnTouchListener {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				if (supportsAds()) {
					// The scale detector sees events only when supportsAds() holds and it exists.
					// The gesture detector below always gets them.
					if (gestureScaleDetector != null) {
						gestureScaleDetector.onTouchEvent(event);
						int action = (event.getAction() & MotionEvent.ACTION_MASK);
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							final float x = event.getX();
							final float y = event.getY();
							// pinchFocusX and cellSize keep the last x and y of the active
							// pointer. onScale uses them as the zoom pivot.
							pinchFocusX = x;
							cellSize = y;
							activePointerId = event.getPointerId(0);
							break;
						case MotionEvent.ACTION_MOVE:
							// Find the index of the active pointer and fetch
							// its position
							final int pointerIndex = event.findPointerIndex(activePointerId);
							final float moveX = event.getX(pointerIndex);
							final float moveY = event.getY(pointerIndex);

							pinchFocusX = moveX;
							cellSize = moveY;
							break;

						case MotionEvent.ACTION_POINTER_UP:
							final int ppointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
							final int pointerId = event.getPointerId(ppointerIndex);
							if (pointerId == activePointerId) {
								// This was our active pointer going up. Choose
								// a new
								// active pointer and adjust accordingly.
								final int newPointerIndex = ppointerIndex == 0 ? 1 : 0;
								pinchFocusX = event.getX(newPointerIndex);
								cellSize = event.getY(newPointerIndex);
								activePointerId = event.getPointerId(newPointerIndex);
							}
							break;
						// CANCEL falls through to UP, and both clear the active pointer.
						case MotionEvent.ACTION_CANCEL:
							activePointerId = -1;
						case MotionEvent.ACTION_UP:
							activePointerId = -1;
							break;
						}
					}
				}
				return getGestureDetector().onTouchEvent(event);
			} catch (Exception e) {
				// Any exception is logged, and the touch is reported as not handled.
				MainActivity.logException(e);
				return false;
			}
		}
	}
	
	/**
	 * Zooms in on a spreading pinch and out on a closing pinch.
	 */

	private class GameScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			final float scaleFactor = detector.getScaleFactor();
			// Clearing isActive blocks further toggles for the rest of the pinch.
			// GestureReenableTask sets it again 700 ms later, after the 500 ms animation.
			if (isActive) {
				// Only a spreading pinch at zoom 1 or a closing one at zoom 2 toggles. Any other
				// scale is ignored.
				if (getZoomLevel() == 1 && scaleFactor > 1) {
					isActive = false;
					setPendingScore(0);
					setPendingBonus(0);
					// The focus is stored as a fraction of the image size: x 300 on a 600 px wide
					// image gives 0.5.
					setBoardScale(pinchFocusX / boardImage.getWidth()); //x-position of image
					setTileOffset(cellSize / boardImage.getHeight());   //y-position of image
					toggleZoom();  //do the "zoom"
					refreshTimer = new Timer();
					refreshTimer.schedule(new GestureReenableTask(), 700);
				} else if (getZoomLevel() == 2 && scaleFactor < 1) {
					isActive = false;
					boardImage.scrollBy(-dragOffsetY, -dragSlot);
					shiftTileViews(getPendingScore(), getPendingBonus());
					toggleZoom();
					refreshTimer = new Timer();
					refreshTimer.schedule(new GestureReenableTask(), 700);
				}
			}
			return true;
		}
	}

	/**
	 * Toggles the zoom on a double tap and pans the board on a scroll.
	 */

	public class GameGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (isActive) {
				isActive = false;
				if (getZoomLevel() == 1) {
					setPendingScore(0);
					setPendingBonus(0);
					setBoardScale(e.getX() / boardImage.getWidth());
					setTileOffset(e.getY() / boardImage.getHeight());
				} else if (getZoomLevel() == 2) {
					boardImage.scrollBy(-dragOffsetY, -dragSlot);
					shiftTileViews(getPendingScore(), getPendingBonus());
				}

				toggleZoom();
				refreshTimer = new Timer();
				refreshTimer.schedule(new GestureReenableTask(), 700);
			}
			// Returning false leaves the double tap unconsumed.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// onTouch returns the detector's result. Returning true on ACTION_DOWN keeps the rest
			// of the gesture coming to this view.
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// There is no panning while a zoom change is blocking gestures.
			if (isActive)
				return panBoard((int) distanceX, (int) distanceY);

			return false;
		}
	}

    /**
     * Re-enables gestures after a zoom change.
     */
	class GestureReenableTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the Timer thread, not the UI thread.
			isActive = true;
		}
	}
	
	/**
	 * Sets the board bitmap for the new zoom level once the zoom animation ends.
	 */

	public class ZoomAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			boardImage.invalidate();
			// At zoom 2, boardBitmap is used whenever altBoardBitmap is null.
			boardImage.setImageBitmap((getZoomLevel() == 1) ? boardBitmap : ((altBoardBitmap != null) ? altBoardBitmap : boardBitmap));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {}
	}

	/**
	 * Orders coordinates by their y value.
	 */
	public class ColumnComparator implements Comparator<Coordinate> {

		@Override
		public int compare(Coordinate object1, Coordinate object2) {
			return new Integer(object1.getY()).compareTo(object2.getY());
		}

	}
	
	/**
	 * Orders coordinates by their x value.
	 */

	public class RowComparator implements Comparator<Coordinate> {

		@Override
		public int compare(Coordinate object1, Coordinate object2) {
			return new Integer(object1.getX()).compareTo(object2.getX());
		}

	}
	
    /**
     * Lays out the board tiles and effect views again after a zoom change.
     */
	public void refreshTiles() {
		for (int row = 0; row < 15; ++row) {
			for (int col = 0; col < 15; ++col) {
				GameTileView tv = appStorage.getBoardGraphics().placedTiles[row][col];
				if (tv != null) {
					tv.animateSlide();
				}
			}
		}
		if (effectViews != null) {
			for (int q = 0; q < effectViews.size(); ++q) {
				// Effect views without an anchor reposition on their own. Anchored ones follow
				// their anchor.
				if (effectViews.get(q).anchor == null) {
					effectViews.get(q).reposition();
				} else {
					effectViews.get(q).repositionOnAnchor();
				}
			}
		}
	}
	
    /**
     * Update Play Button State based on Board State
     */
	public void updatePlayButtonState() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Placement is checked only when the play button shows and Dictionary.nodes is
				// loaded. Otherwise the pre-move button is coloured by isPaused. If neither button
				// shows, nothing changes.
				if (playMoveButton.getVisibility() == View.VISIBLE && Dictionary.nodes != null) {
					if (isValidPlacement()) {
						playMoveIcon.setImageResource(R.xml.select_play_btn_green);
						hintText1.setTextColor(Color.parseColor("#25ae5f"));

					} else {
						playMoveIcon.setImageResource(R.xml.select_play_btn_red);
						hintText1.setTextColor(Color.parseColor("#ec8a8b"));
					}
				} else if (preMoveButton.getVisibility() == View.VISIBLE) {
					if (isPaused) {
						playButtonImage.setImageResource(R.xml.select_play_btn_green);
						preMoveText.setTextColor(Color.parseColor("#25ae5f"));
					} else {
						playButtonImage.setImageResource(R.xml.select_play_btn_normal);
						preMoveText.setTextColor(Color.parseColor("#69717e"));
					}
				}
			}
		});
	}
	
    private enum SortMode { SHUFFLE, SPECIAL_SORT, ATOZ_SORT };
    
}
