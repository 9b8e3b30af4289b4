package com.elnoren.core.util;

/**
 * The reader modules' name for com.gartetor.util.StringUtil.
 */
public class StringUtil extends com.gartetor.util.StringUtil {

	/** The decimal number in the text, or 0 when there is none. */
	public static int parseInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
