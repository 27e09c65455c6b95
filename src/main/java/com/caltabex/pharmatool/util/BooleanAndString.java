/*
 * Mutable holder that pairs a string result with a boolean result.
 */
package com.caltabex.pharmatool.util;

public class BooleanAndString {
	public String res_string;
	public boolean res_boolean;
}
