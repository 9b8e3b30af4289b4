/*
 * Lets a GestureDetector see every touch aimed at this layout or its children before they do.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows the touches on it and its children to a GestureDetector.
 */
public class GestureRelativeLayout extends RelativeLayout {

	private GestureDetector gestureDetector;

	public GestureRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector's listener handles an event, the event stops here and the children
		// never get it; otherwise it is dispatched normally. With no detector set, the layout acts
		// as a plain RelativeLayout.
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
