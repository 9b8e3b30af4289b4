/*
 * Lists CateInfo names in one-text rows, reusing recycled rows through a ListItemView kept in the
 * view tag; getItemId returns 0 for every row.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.CateInfo;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private List<CateInfo> list;
	private LayoutInflater  listContainer;
	private int layoutRes;
	
	public CategoryAdapter(Context context, List<CateInfo> list) {
		this.list = list;
		this.listContainer = LayoutInflater.from(context);
		layoutRes = R.layout.list_item_only_text;
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ListItemView listItemView = null;
		if(view == null){
			listItemView = new ListItemView();
			view = listContainer.inflate(layoutRes, null);
			listItemView.tvName = (TextView) view.findViewById(R.id.tvName);
			view.setTag(listItemView);
		}else{
			listItemView = (ListItemView) view.getTag();
		}
		
		CateInfo cateInfo = list.get(position);
		// Any name containing this marker is shown without its first character, so "c重庆" is shown
		// as "重庆".
		if(cateInfo.getName().contains("c重庆")){
			listItemView.tvName.setText(cateInfo.getName().substring(1));
		}else{
			listItemView.tvName.setText(cateInfo.getName());
		}
		
		return view;
	}

    public final class ListItemView{
        public TextView tvName;
    }
}
