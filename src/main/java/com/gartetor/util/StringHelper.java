package com.gartetor.util;

/**
 * Checks on texts.
 */
public class StringHelper {

	/** True for an http, https or ftp address with a host. */
	public static boolean isValidateUrl(String url) {
		return url != null && url.trim().matches("(?i)(https?|ftp)://[^\\s/?#]+([/?#]\\S*)?");
	}
}
