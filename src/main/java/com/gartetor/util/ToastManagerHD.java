package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The toast of the HD layout: the platform's own.
 */
public class ToastManagerHD {

	public static void showTextToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
