package com.gartetor.util;

import android.view.animation.Animation;

/**
 * No-op animation listener, so users override only the callbacks they need.
 */
public class AnimationListenerImpl implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
