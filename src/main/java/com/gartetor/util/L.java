/*
 * Shorthand for android.util.Log. The one-argument forms log under the tag L.
 */
package com.gartetor.util;

import android.util.Log;

public class L {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String msg) {
		// A null message becomes the text null here; e passes it on as given.
		Log.i("L", String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String msg) {
		Log.e("L", msg);
	}

	/**
	 * Logs msg as an error when o is null.
	 */
	public static void assertNull(String msg, Object o) {
		if (o == null) {
			Log.e("L", msg);
		}
	}
}
