package com.elnoren.core.util;

import android.app.AlertDialog;
import android.content.Context;

import com.galrero.R;

/**
 * Plain alerts: a message and a button that closes it.
 */
public class AlertDialogUtil {

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}
}
