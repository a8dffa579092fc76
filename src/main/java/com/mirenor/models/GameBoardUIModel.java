/*
 * Holds screen rectangles for a 15 by 15 board and an 8-slot rack, plus the tiles on each.
 */
package com.mirenor.models;

import android.graphics.Rect;

import com.mirenor.base.Constants;

public class GameBoardUIModel {
	
	public Rect[][] __boardTileRect = new Rect[15][15];
	public BoardBlock[][] __boardBlockRect = new BoardBlock[15][15];
	public Rect[] __rackTileRect = new Rect[8];
	
	public Tile[][] __tilesOnBoard = new Tile[15][15];
	public Tile[] __tilesOnRack = new Tile[15];
	
	/**
	 * __boardBlockRect must be filled before this call, since each board rect copies a block's
	 * bounds; placed tiles are cleared. Rack slots run left to right: with size 40 and spacing 5,
	 * the lefts are 0, 45 and 90.
	 */
	public void GameBoardConfig(int spacing){
		int left = 0;
		for(int i=0; i<15; i++){
			for(int j=0; j<15; j++){
				__boardTileRect[i][j] = new Rect(__boardBlockRect[i][j].nleft, __boardBlockRect[i][j].ntop,
						__boardBlockRect[i][j].nright, __boardBlockRect[i][j].nbottom);
				__tilesOnBoard[i][j] = null;
			}
		}
		for(int i=0; i<8; i++){
			int right = left + Constants.RACK_TILE_SIZE;
			__rackTileRect[i] = new Rect(left,0, right,Constants.RACK_TILE_SIZE);
			left += (Constants.RACK_TILE_SIZE + spacing);
		}
	}
}
