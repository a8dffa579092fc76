/*
 * Holds one tile's letter and position, and formats them in quotes as column, row, letter.
 */
package com.mirenor.models;

public class TileInfo{
	public char tval;
	public int row;
	public int col;
	public TileInfo(char ch, int r, int c){
		tval = ch;
		row = r;
		col = c;
	}
	public String getTileString(){
		String s = "";
		s += "\"" + col + "," + row + "," + tval + "\"";
		return s;
	}
}
