/*
 * The bar is inflated lazily, the first time show(true) runs, and then kept and shown or hidden; a
 * click on its action button and the keyboard's search key both hand the typed text to the
 * listener.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.R;

/**
 * The search bar of a screen (layout bookshelf_search_bar, inflated from its stub when first
 * shown): the keyword goes to the listener when the user searches.
 */
public class SearchBarControl implements View.OnClickListener, TextView.OnEditorActionListener {

	public interface SearchBarActionListener {
		void doAction(SearchBarControl control, String kw);
	}

	private final ViewStub stub;
	private final SearchBarActionListener listener;
	private View bar;
	private EditText keyword;

	public SearchBarControl(ViewStub stub, SearchBarActionListener listener) {
		this.stub = stub;
		this.listener = listener;
	}

	public void show(boolean show) {
		// A ViewStub can be inflated only once, so the bar and its views are kept; hiding before
		// the first show returns without inflating anything.
		if (bar == null) {
			if (!show) {
				return;
			}
			bar = stub.inflate();
			keyword = (EditText) bar.findViewById(R.id.keyword);
			keyword.setOnEditorActionListener(this);
			bar.findViewById(R.id.action).setOnClickListener(this);
		}
		bar.setVisibility(show ? View.VISIBLE : View.GONE);
		// The soft keyboard follows the bar: showing focuses the keyword field and opens the
		// keyboard for it, hiding closes the keyboard for its window.
		InputMethodManager imm = (InputMethodManager) bar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			keyword.requestFocus();
			imm.showSoftInput(keyword, 0);
		} else {
			imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		// The text goes out as typed, untrimmed and possibly empty; this class does not hide the
		// bar after a search.
		listener.doAction(this, keyword.getText().toString());
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action counts; true consumes it, any other action returns false and gets
		// its default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			onClick(v);
			return true;
		}
		return false;
	}
}
