package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * A toggle button whose listener is asked before a click changes it, and may refuse the change.
 * setChecked changes it without asking.
 */
public class XToggleButton extends ToggleButton {

	public interface BeforeCheckedChangeListener {
		/** False keeps the button as it is. */
		boolean beforeCheckedChanged(CompoundButton buttonView, boolean isChecked);
	}

	private BeforeCheckedChangeListener beforeCheckedChangeListener;

	public XToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBeforeCheckedChangeListener(BeforeCheckedChangeListener listener) {
		this.beforeCheckedChangeListener = listener;
	}

	@Override
	public void toggle() {
		if (beforeCheckedChangeListener == null || beforeCheckedChangeListener.beforeCheckedChanged(this, !isChecked())) {
			super.toggle();
		}
	}
}
