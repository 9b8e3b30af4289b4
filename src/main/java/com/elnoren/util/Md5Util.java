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

	/** The MD5 of the text, as strToMd5_32 gives it: a catalogue's key is that of its address. */
	public static String strToMd5(String str) {
		return strToMd5_32(str);
	}

	/**
	 * The ssid of a catalogue book: a positive number from the MD5 of its cover and file URLs, so
	 * that the same book always gets the same ssid (and cover file).
	 */
	public static int buildSsidByUrl(String coverUrl, String bookUrl) {
		String md5 = strToMd5_32(coverUrl + bookUrl);
		int ssid = (int) (Long.parseLong(md5.substring(0, 8), 16) & 0x7fffffff);
		return ssid == 0 ? 1 : ssid;
	}
}
