package com.elnoren.other.document;

/**
 * The installed version and the server's, set at start-up.
 */
public class Global {
	public static int localVersion;
	public static String localVerName;
	public static int serverVersion;
}
