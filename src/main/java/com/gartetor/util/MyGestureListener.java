package com.gartetor.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a mostly horizontal fling to the right, or a mostly vertical one downwards, into
 * onFling2RightDetected or onFling2Down.
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final int minDistance;

	public MyGestureListener(Context context) {
		// Screens build it in field initialisers, before their context is ready (a fragment's
		// getActivity() is still null there), so the distance comes from the system's metrics.
		minDistance = (int) (80f * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (dx > minDistance && Math.abs(dx) > 2 * Math.abs(dy)) {
			onFling2RightDetected();
			return true;
		}
		if (dy > minDistance && Math.abs(dy) > 2 * Math.abs(dx)) {
			return onFling2Down();
		}
		return false;
	}

	public void onFling2RightDetected() {
	}

	public boolean onFling2Down() {
		return false;
	}
}
