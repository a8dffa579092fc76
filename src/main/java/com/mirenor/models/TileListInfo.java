/*
 * Keeps an ordered vector of tile records and joins their quoted strings, separated by commas.
 */
package com.mirenor.models;

import java.util.Vector;

public class TileListInfo{
	private Vector<TileInfo> __tileInfo = new Vector<TileInfo>();
	public Vector<TileInfo> getTileInfo(){
		return __tileInfo;
	}
	public int getTileCount(){
		return __tileInfo.size();
	}
	/**
	 * An empty list yields an empty string. Two tiles yield "1,2,A","3,4,B".
	 */
	public String getBoardString(){
		String returntxt = "";
		for(int p=0; p<__tileInfo.size(); p++){
			TileInfo mTileInfo = __tileInfo.get(p);
			if(returntxt.length() > 0){
				returntxt+=",";
			}
			returntxt += mTileInfo.getTileString();
		}
		return returntxt;
	}
}
