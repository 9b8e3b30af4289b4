/*
 * Acts as a drop-down chooser built on a TextView, whose text is the chosen item's toString. A
 * click goes to the click listener when one is set; otherwise it shows the adapter's items in a
 * popup ListView under the view. The popup is built on the first click and reused after that.
 * setAdapter discards it, so the next click rebuilds it over the new adapter.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 下拉选择框：显示选中的一项，点击后在下方弹出列表。设置了 OnClickSpinnerLister 时点击只交给它处理（例如打开另一个页面）。
 */
public class MySpinner extends TextView implements View.OnClickListener {

	private ListAdapter adapter;
	private PopupWindow popup;
	private OnClickSpinnerLister onClickSpinnerLister;
	private OnItemSelectedListener onItemSelectedListener;

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// Dropped so the next click builds a list over the new adapter. An empty adapter leaves
		// the text as it was.
		popup = null;
		if (adapter.getCount() > 0) {
			setText(adapter.getItem(0).toString());
		}
	}

	public void setOnClickSpinnerLister(OnClickSpinnerLister lister) {
		onClickSpinnerLister = lister;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (onClickSpinnerLister != null) {
			onClickSpinnerLister.onClick();
			return;
		}
		if (adapter == null) {
			return;
		}
		if (popup == null) {
			ListView list = new ListView(getContext());
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Closes the popup before updating the text and telling the listener the
					// position.
					popup.dismiss();
					setText(adapter.getItem(position).toString());
					if (onItemSelectedListener != null) {
						onItemSelectedListener.onItemSelected(MySpinner.this, position);
					}
				}
			});
			// Made as wide as the view at the first click, and the reused popup keeps that width.
			// Focusable, so it takes key events such as back while open.
			popup = new PopupWindow(list, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		}
		popup.showAsDropDown(this);
	}

	public interface OnClickSpinnerLister {
		void onClick();
	}

	public interface OnItemSelectedListener {
		void onItemSelected(View v, int position);
	}
}
