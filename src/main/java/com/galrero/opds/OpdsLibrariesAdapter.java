/*
 * Backs the catalogue ListView with an in-memory list of OpdsLibraryInfo. The owner refreshes it
 * by calling clear, then setLibraryList, then notifyDataSetChanged. Rows reuse the
 * rss_cata_list_item layout with its cover, download-state and second-abstract views hidden.
 */
package com.galrero.opds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.R;
import com.galrero.document.OpdsLibraryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The OPDS catalogues, one row each: the name and the description.
 */
public class OpdsLibrariesAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * The reference never changes; its contents change only through clear and setLibraryList.
	 */
	private final List<OpdsLibraryInfo> libraryList = new ArrayList<OpdsLibraryInfo>();

	public OpdsLibrariesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void clear() {
		libraryList.clear();
	}

	/** Adds the libraries after those shown; the caller notifies. */
	public void setLibraryList(List<OpdsLibraryInfo> libraries) {
		libraryList.addAll(libraries);
	}

	@Override
	public int getCount() {
		return libraryList.size();
	}

	@Override
	public OpdsLibraryInfo getItem(int position) {
		return libraryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id is valid only until the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The three views are hidden only when a row is first inflated. A recycled row stays
		// hidden because nothing here shows them again. Title and summary are rewritten on every
		// call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rss_cata_list_item, parent, false);
			convertView.findViewById(R.id.iCover).setVisibility(View.GONE);
			convertView.findViewById(R.id.ivDownloadState).setVisibility(View.GONE);
			convertView.findViewById(R.id.tvRssCataItemAbstract2).setVisibility(View.GONE);
		}
		OpdsLibraryInfo library = getItem(position);
		((TextView) convertView.findViewById(R.id.tvRssCataItemName)).setText(library.getTitle());
		((TextView) convertView.findViewById(R.id.tvRssCataItemAbstract)).setText(library.getSummary());
		return convertView;
	}
}
