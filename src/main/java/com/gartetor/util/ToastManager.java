package com.gartetor.util;

import android.content.Context;

import com.galrero.R;

/**
 * The name most screens use for their messages: the platform's own toast, which shows a message
 * whole (ToastCenterManager's square is for one letter).
 */
public class ToastManager extends ToastManagerHD {

	public static void showTextToast(Context context, int rsc) {
		showTextToast(context, context.getString(rsc));
	}

	public static void showNoNetWorkMessage(Context context) {
		showTextToast(context, R.string.message_no_network);
	}
}
