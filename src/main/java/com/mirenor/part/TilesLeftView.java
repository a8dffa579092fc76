/*
 * Builds a grid of the game's initial bag tiles and marks each tile already played on the board.
 * On construction it fills a 10x10 descriptor grid row by row from the initial bag letters, then
 * scans the 15x15 board and, for every old tile, marks the first unused descriptor with the same
 * letter. getView turns the descriptors into rows of fixed-size text cells: played tiles are dark
 * and bold, unplayed ones light. Empty grid slots appear as light cells with no text.
 */
package com.mirenor.part;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.models.GameBoardUIModel;
import com.mirenor.models.GameInfo;
import com.mirenor.models.Tile;

public class TilesLeftView {
	private GameInfo __ginfo = null;
	private GameBoardUIModel __uimodel = null;
	/**
	 * Row-major grid holding at most 100 descriptors; slots past the bag's length stay null.
	 */
	private TileLeftDescriptor[][] __tileDes = new TileLeftDescriptor[10][10];
	private GameBoardActivity __base = null;
	private int __block = 0;
	
	public TilesLeftView(GameBoardActivity obj, int block) {
		__base = obj;
		__ginfo = obj.app.getGameInfo();
		__uimodel = obj.app.getGameBoardUIModel();
		
		initTileDescriptor();
		// Assigned after initTileDescriptor, which does not read it; only getView uses the block
		// size.
		__block = block;
	}
	
	private void initTileDescriptor() {
		boolean alldone = false;
		
		int len  = 0; 
		// Index i*10+j walks the bag string in order, so with a 23-letter bag rows 0 and 1 are
		// full and row 2 holds three tiles; the flag stops both loops at the string's end.
		for(int i=0; i<10 && !alldone; i++) {
			for(int j=0; j<10 && !alldone; j++) {
				len = i*10 + j;
				
				if(len>=__ginfo.__initialTilesInBag.length()) {
					alldone = true;
				} else {
					alldone = false;
				}
				if(alldone) break;
				
				__tileDes[i][j] = new TileLeftDescriptor(__ginfo.__initialTilesInBag.charAt(len));
			}
		}
		
		// Only tiles flagged __isOldTile count as used.
		for(int i=0; i<15; i++) {
			for(int j=0; j<15; j++) {
				Tile tt = __uimodel.__tilesOnBoard[i][j];
				if(tt!=null && tt.__isOldTile) {
					markNext(tt.__tileVal);
				}
			}
		}
	}
	
	/**
	 * Marks exactly one descriptor per call, the first unused one with that letter in row-major
	 * order, so two played E tiles mark the first two E cells. A letter with no unused match
	 * changes nothing.
	 */
	private void markNext(char tval) {
		boolean marked = false;
		
		for(int i=0; i<10; i++) {
			for(int j=0; j<10; j++) {
				TileLeftDescriptor tt = __tileDes[i][j];
				if(tt!=null && tt.__tileval==tval && !tt.__isused) {
					tt.__isused = true;
					marked = true;
					// The break only leaves the column loop; the row-level check below then
					// returns so no second descriptor is marked.
					break;
				}
			}
			if(marked) return;
		}
	}

	public LinearLayout getView() {
		// Every cell is a block-sized square with a 1-pixel right gap.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(__block,__block);
		params.rightMargin = 1;
		
		// Row width is 10 cells plus 11 pixels of gaps, matching the dialog's computed width.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((__block*10) + 11, LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.topMargin = 1;
		params1.leftMargin = 1;
		
		LinearLayout maincontainer = new LinearLayout(__base);
		maincontainer.setOrientation(LinearLayout.VERTICAL);
    	for(int row=0; row<9; row++) {
    		LinearLayout mLinearLayout = new LinearLayout(__base);    		
    		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    		
        	for(int col=0; col<10; col++) {
        		TextView mTextView = new TextView(__base);        		
        		mTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        		mTextView.setTextColor(Color.BLACK);
        		
        		TileLeftDescriptor tt = __tileDes[row][col];
        		if(tt!=null) {
        			// Used tiles get a darker grey and bold text; unused tiles a lighter grey and
        			// normal text.
        			if(tt.__isused) {
        				mTextView.setBackgroundColor(Color.rgb(139, 139, 131));
        				mTextView.setTypeface(null, Typeface.BOLD);
        			} else {
        				mTextView.setBackgroundColor(Color.rgb(205, 205, 193));
        				mTextView.setTypeface(null, Typeface.NORMAL);
        			}
        			
        			mTextView.setText(Character.toString(tt.__tileval));
        		} else {
        			// Empty slots keep the unused colour but no letter, so the grid keeps its full
        			// shape.
        			mTextView.setBackgroundColor(Color.rgb(205, 205, 193));
        		}
        		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, __base.getTextRatio(10));
        		mLinearLayout.addView(mTextView, params);
        	}
        	maincontainer.addView(mLinearLayout, params1);
    	}
    	return maincontainer;
	}
	
	/**
	 * One bag tile: its letter and whether a board tile has been matched to it.
	 */
	public class TileLeftDescriptor{
		char __tileval = 'A';
		boolean __isused = false;
		
		public TileLeftDescriptor(char tval) {
			__tileval = tval;
		}
	}
}
