package com.gartetor.util;

import android.content.Context;

/**
 * Stand-in for the analytics service the app reports its events to: it records nothing.
 */
public class StatWrapper {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onAppUpdate(Context context) {
	}

	public static void onOpenBookShelf(Context context) {
	}

	public static void onDownloadBook(Context context) {
	}

	public static void onBsReadBook(Context context) {
	}

	public static void onBsMoveBook(Context context) {
	}
}
