/*
 * Pairs a column and a score with a letter bit mask, which toString prints through
 * Dictionary.maskToString.
 */
package com.mirenor.robot;

class Mask {
	byte col;
    byte score;
   int mask;
   
    Mask(byte col, byte score, int mask) {
    	this.col = col;
    	this.score = score;
    	this.mask = mask;
    }
    public String toString() {
        return "Mask: " + col + "," + score
            + "," + Dictionary.maskToString(mask);
    }
 
}
