package com.gartetor.util;

import android.app.Activity;

import com.galrero.R;

public class AnimationHelper {

	/**
	 * Closes the screen, sliding it out to the right.
	 */
	public static void finishWithAnimation(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
