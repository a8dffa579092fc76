package com.mirenor.models;

/**
 * Every player's running total as it stood after one move.
 */
public class ScoreInfo {
	// PUBLIC MEMBERS
	public int __p1Score = 0; //P1 Score, at this move , when accumulated.
	public int __p2Score = 0; //P2 Score, at this move , when accumulated.
	public int __p3Score = 0; //P3 Score, at this move , when accumulated.
	public int __p4Score = 0; //P4 Score, at this move , when accumulated.
	
	// PUBLIC METHODS
	public ScoreInfo(int p1Score, int p2Score, int p3Score, int p4Score){
		__p1Score = p1Score;
		__p2Score = p2Score;
		__p3Score = p3Score;
		__p4Score = p4Score;
	}
	
	/**
	 * p is zero-based: 0 gives p1's score. Values outside 0 to 3 give "0".
	 */
	public String getScore(int p){
		int pt = 0;
		int tp = p + 1;
		
		if(tp == 1)
			pt = __p1Score;
		else if(tp == 2)
			pt = __p2Score;
		else if(tp == 3)
			pt = __p3Score;
		else if(tp == 4)
			pt = __p4Score;
		
		return Integer.toString(pt);
	}
}
