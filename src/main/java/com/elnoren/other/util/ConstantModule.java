/*
 * Holds process-wide settings as mutable static fields with no initialisers, so each is null,
 * false or 0 until assigned. UtilBookFileCover and HttpAsyncClientProvider read them, so the
 * fields must be set before either is used.
 */
package com.elnoren.other.util;

import android.net.Uri;

import java.io.File;

/**
 * Process-wide settings of the reader modules, written by the application at start-up.
 */
public class ConstantModule {
	public static boolean isLibrary;
	/**
	 * Parent of each book's folder, named by ssid, where Cover.jpg is kept.
	 */
	public static File homeFolder;
	public static String USER_AGENT;
	public static String SS_VER;
	public static String USER_ROOT_DIR;
	public static String packageName;
	public static String provider_package_name;
	public static String BookShelfAction;
	public static String ReaderExAction;
	public static String BookDownloadManagerAction;
	/**
	 * Returned as the service action by HttpAsyncClientProvider.
	 */
	public static String HttpServerAction;
	public static String HostActivityAction;
	public static String PathRequestActivityAction;
	public static String SettingsActivityAction;
	public static int SettingsActivityItemAccount;
	public static String LoginName;
	public static String LoginPw;

	public static Uri BooksProviderModel_ALL_BOOKS_URI;
	public static Uri BooksProviderModel_BOOK_BY_ID_URI;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI_S;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI_S;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI;
}
