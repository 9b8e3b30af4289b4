package com.gartetor.scholarship.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens and closes the soft keyboard; both may be called from any thread.
 */
public class InputMethodManagerUtil {

	/**
	 * Shows the keyboard for the view after delayMs, once its window is up. Without a view the
	 * keyboard is shown for the window that has the focus.
	 */
	public static void openInputMethodManager(final Context context, final View view, int delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (view != null) {
					view.requestFocus();
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				} else {
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}
		}, delayMs);
	}

	public static void closeWindowSoftInput(final Context context, final View view) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
	}
}
