package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Switches between the views it is given: the one shown is added when new, the others are
 * hidden. The reader engine's OpenGL page-turn between them is not drawn here, so there is no GL
 * surface to resume or pause.
 */
public class GLViewSwitcher extends FrameLayout {

	public GLViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public boolean showNext(View view) {
		return show(view);
	}

	public boolean showPrevious(View view) {
		return show(view);
	}

	private boolean show(View view) {
		if (view.getParent() == null) {
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(getChildAt(i) == view ? View.VISIBLE : View.GONE);
		}
		return true;
	}
}
