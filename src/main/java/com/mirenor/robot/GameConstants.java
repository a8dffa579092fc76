/*
 * Game limits: up to four players, an eight-tile rack and a 15 by 15 board, plus arrow direction
 * codes 1 and 2 and nine indices from 0 to 8 named W1 to W5 and L2 to L5.
 */
package com.mirenor.robot;

public final class GameConstants {
	
	static public final int MAX_PLAYER  = 4;
	public final static byte RACK_SIZE = 8;
	public final static byte ROW = 15;
	public final static byte COL = 15;
	
	public final static  byte HARROW = 1;
	public final static byte VARROW = 2;
	
	public final static byte W1_INDEX = 0;
	public final static byte W2_INDEX = 1;
	public final static byte W3_INDEX = 2;
	public final static byte W4_INDEX = 3;
	public final static byte W5_INDEX = 4;
	public final static byte L2_INDEX = 5;
	public final static byte L3_INDEX = 6;
	public final static byte L4_INDEX = 7;
	public final static byte L5_INDEX = 8;
	
	
}
