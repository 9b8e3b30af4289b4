/*
 * Binds a list of SearchHistory entries to rows that show the keyword and a delete button, which
 * reports the row's entry to a listener. The adapter keeps the caller's list object and does not
 * remove anything itself; after the list changes, notifyDataSetChanged must be called for the rows
 * to follow.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.R;
import com.gartetor.scholarship.document.SearchHistory;

import java.util.List;

/**
 * 搜索历史列表：每行一个关键词和一个删除按钮
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SearchHistory> list;
	/**
	 * May stay null; delete taps then do nothing.
	 */
	private OnDeleteItemListener mOnDeleteItemListener;

	public SearchHistoryAdapter(Context context, List<SearchHistory> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setOnDeleteItemListener(OnDeleteItemListener listener) {
		mOnDeleteItemListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as id, so ids shift when entries are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_history_keyword_item, parent, false);
		}
		final SearchHistory item = list.get(position);
		((TextView) convertView.findViewById(R.id.tvKeyword)).setText(item.getKeyword());
		// The listener is set anew on every bind, so a recycled row deletes the entry it now
		// shows, not the one it was first built for.
		convertView.findViewById(R.id.btnDel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteItemListener != null) {
					mOnDeleteItemListener.onDeleteItem(item);
				}
			}
		});
		return convertView;
	}

	/**
	 * 删除一条历史
	 */
	public interface OnDeleteItemListener {
		void onDeleteItem(SearchHistory item);
	}
}
