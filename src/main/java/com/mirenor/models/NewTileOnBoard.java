/*
 * Records one tile placed on the board: row, column, value and whether it came from the rack. The
 * "row|col" id, e.g. "7|8", is built once in the constructor and lets matchGenId find a tile by
 * its position.
 */
package com.mirenor.models;

public class NewTileOnBoard {

	// PRIVATE MEMBERS
	private int __row                               = 0;
	private int __col                               = 0;
	private int __value                             = 0;
	private String __genId                          = null;
	
	//PUBLIC MEMBERS
	public boolean __isRackTile                     = true;
	
	public NewTileOnBoard(int row, int col, boolean isRackTile, int val){
		__row = row;
		__col = col;
		__value = val;
		__isRackTile = isRackTile;
		__genId = __row + "|" + __col;
	}

	public int getRow() {
		return __row;
	}

	public int getCol() {
		return __col;
	}
        
    public String getGenId(){
    	return __genId;
    }

	public int getValue() {
	    return __value;
	}

	public boolean matchGenId(int r, int c) {
		return __genId.equalsIgnoreCase((r + "|" + c));
	}
	
}
