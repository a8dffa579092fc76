/*
 * Holds a move's score, its text, and the tile Vector passed in, keeping that same Vector rather
 * than a copy.
 */
package com.mirenor.models;

import java.util.Vector;

public class MoveInfo {
	public int		moveScore		= 0;
	public String	moveText		= "";
	public Vector<TileInfo> mTileProperty=null;

	public MoveInfo(int pt, Vector<TileInfo> __tilesOnBoard, String mt) {
		this.moveScore = pt;
		this.moveText = mt;
		this.mTileProperty = __tilesOnBoard;
	}
}
