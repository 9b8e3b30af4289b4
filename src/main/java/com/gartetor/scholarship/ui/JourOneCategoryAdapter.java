/*
 * Lists book titles, each taken from a BookInfo stored under "hotBook" in one map per row, using
 * either the default text row layout or a layout passed in, with recycled rows reused through a
 * ListItemView kept in the view tag.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.BookInfo;

import java.util.List;
import java.util.Map;

public class JourOneCategoryAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> list;
	private LayoutInflater  listContainer;
	private int layoutRes;
	
	public JourOneCategoryAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		this.listContainer = LayoutInflater.from(context);
		layoutRes = R.layout.list_item_only_text;
	}
	
	/**
	 * Any layout passed here must define ivCateImg, tvName and ivRight, because getView sets all
	 * three on every bind.
	 */
	public JourOneCategoryAdapter(Context context, List<Map<String, Object>> list, int resId) {
		this.list = list;
		this.listContainer = LayoutInflater.from(context);
		this.layoutRes = resId;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ListItemView listItemView = null;
		if(view == null){
			listItemView = new ListItemView();
			view = listContainer.inflate(layoutRes, null);
			
			listItemView.ivCateImg = (ImageView) view.findViewById(R.id.ivCateImg);
			listItemView.tvName = (TextView) view.findViewById(R.id.tvName);
			listItemView.ivRight = (ImageView) view.findViewById(R.id.ivRight);
			
			view.setTag(listItemView);
		}else{
			listItemView = (ListItemView) view.getTag();
		}
		
		// Visibility is reset on every bind because a recycled row keeps whatever state it was
		// last given.
		listItemView.ivCateImg.setVisibility(View.VISIBLE);
		listItemView.ivRight.setVisibility(View.GONE);
		Map<String, Object> map = list.get(position);
		// Each map must hold a BookInfo under "hotBook"; any other type stored there fails the
		// cast.
		BookInfo bookInfo =(BookInfo) map.get("hotBook");
		listItemView.tvName.setText(bookInfo.getTitle());
		
		return view;
	}

    public final class ListItemView{
        public ImageView ivCateImg;
        public TextView tvName;
        public ImageView ivRight;
    }
	
}
