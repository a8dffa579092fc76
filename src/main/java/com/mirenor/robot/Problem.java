/*
 * Carries a message and up to two points, which stay null when omitted; toString returns only the
 * message.
 */
package com.mirenor.robot;

class Problem {
	String message;
	Point p1;
	Point p2;
	Problem(String m) {
	    this(m, null, null);
	}
	Problem(String m, Point p1) {
	    this(m, p1, null);
	}
	Problem(String m, Point p1, Point p2) {
	    message = m;
	    this.p1 = p1;
	    this.p2 = p2;
	}
	public String toString() {
	    return message;
	}
	
}
