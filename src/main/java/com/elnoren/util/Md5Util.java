package com.elnoren.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * The MD5 of the UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String strToMd5_32(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The ssid of a book known only by its addresses (catalogue and borrow-machine books): from the
	 * MD5 of the cover and book URLs, between 1 and Integer.MAX_VALUE, the same for the same URLs.
	 */
	public static int buildSsidByUrl(String coverUrl, String bookUrl) {
		long hash = Long.parseLong(strToMd5_32(coverUrl + bookUrl).substring(0, 8), 16);
		return (int) (hash % Integer.MAX_VALUE) + 1;
	}

	/** The MD5 of the text, as strToMd5_32 gives it: a catalogue's key is that of its address. */
	public static String strToMd5(String str) {
		return strToMd5_32(str);
	}
}
