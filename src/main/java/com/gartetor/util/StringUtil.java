package com.gartetor.util;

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

	/**
	 * The same rule as RegexUtils.checkEmail: name@domain with a 2 to 4 letter top level.
	 */
	public static boolean checkEmail(String email) {
		return email != null && email.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
	}
}
