/*
 * Tests whether a string is unsigned digits, optionally followed by a decimal fraction.
 */
package com.fsn.cauly.tracker.util;

public class CaulyUtils {
	
	public static boolean isNumberformat(String str){
		
		// The whole string must fit, so "12.5" passes but "-1", ".5" and "1." fail.
		if ( str.matches("\\d+(?:\\.\\d+)?") ) {
			return true;
		}
		return false;
		
	}

}
