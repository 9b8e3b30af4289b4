package com.gartetor.util;

import com.gartetor.scholarship.util.RegexUtils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The server marks the words that matched a search with <em>...</em>; they are shown in red
	 * through Html.fromHtml.
	 */
	public static String setColorToTextView(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("<em>", "<font color=\"#cc0000\">").replace("</em>", "</font>");
	}

	public static boolean checkEmail(String email) {
		return RegexUtils.checkEmail(email);
	}
}
