/*
 * Rectangle plus a code character; the constructor sets the n-bounds, and the z-bounds stay zero
 * until setZoomRect is called.
 */
package com.mirenor.models;

public class BoardBlock {
     public int nleft,ntop,nright,nbottom;
     public int zleft,ztop,zright,zbottom;	
     public char code;
	
	public BoardBlock(int left, int top, int right , int bottom , char ch) {
		nleft = left;ntop = top;nright = right;nbottom = bottom;
		code = ch;
	}
	public void setZoomRect(int left, int top, int right , int bottom) {
		zleft = left;ztop = top;zright = right;zbottom = bottom;
	}
}
