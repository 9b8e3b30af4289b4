package com.gartetor.scholarship.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard; both run on the view's UI thread, whatever thread calls.
 */
public class InputMethodManagerUtil {

	/** Shows the keyboard for view after delay ms; a null view shows nothing. */
	public static void openInputMethodManager(final Context context, final View view, int delay) {
		if (view == null) {
			return;
		}
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		}, delay);
	}

	public static void closeWindowSoftInput(final Context context, final View view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
	}
}
