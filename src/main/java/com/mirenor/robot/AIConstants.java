package com.mirenor.robot;

public interface AIConstants {
	final static int MAX_RACK_SIZE = 8;
	final static int BOARDSIZE = 15;


	

	/**
	 * loadtrie always reads MAX_SOW_EDGES ints, whichever dictionary is chosen.
	 */
	final static int MAX_SOW_EDGES = 184490;	//SOWPODS
	final static int MAX_TWL_EDGES = 184490;	//TWL06
	
	/*the ISCHAR bit, data bit & last bit treatment requires following constants*/
	final static int CHAR = 31;		/* mask for the letter code in an edge */
	final static int BLANK = 27;		/* in code form for data field*/
	final static int LEN = 17;
	final static int INDEX = 8;		/* shift of the child node index in an edge */
	/**
	 * Edge layout: letter code in bits 0-4, blank flag at bit 5, word end at bit 6, last sibling
	 * at bit 7, child index from bit 8.
	 */
	final static int BLANKBIT = 1 << 5;
	final static int WORD = 1 << 6;
	final static int LAST = 1 << 7;

	final static int ISCHAR = 0;
	final static int ISCOUNT = 1;
	final static int ISMASK = 2;
	
	final static int TERM = WORD;	
	
	final static byte  DIC_SOW = 0;
	final static byte DIC_TWL =1;
	final static int MAX_TILES_PER_MOVE = 8;
	
	
}
