package com.elnoren.bookshelf;

import android.view.View;
import android.view.ViewStub;

import com.elnoren.core.DefaultActivity;
import com.galrero.R;

/**
 * A screen with a search bar (from the stub bookshelf_search_bar_stub of its layout), shown when
 * the user asks to search; the keyword comes back to doAction.
 */
public abstract class AbsSearchActivity extends DefaultActivity implements SearchBarControl.SearchBarActionListener {
	private SearchBarControl searchBar;

	/** Looks up the screen's views, once its layout is set. */
	protected void injectViews() {
	}

	protected View create(int layoutRes) {
		return getLayoutInflater().inflate(layoutRes, null);
	}

	protected View view(View parent, int id) {
		return parent.findViewById(id);
	}

	@Override
	public boolean onSearchRequested() {
		if (searchBar == null) {
			searchBar = new SearchBarControl((ViewStub) view(R.id.bookshelf_search_bar_stub), this);
		}
		searchBar.show(true);
		return true;
	}
}
