/*
 * Throws an Error whenever the checked condition is false.
 */
package com.mirenor.robot;

public class Assert {
	
	public static void aassert(boolean e) {
		if (!e)
			throw new Error("assert");
	}
}
