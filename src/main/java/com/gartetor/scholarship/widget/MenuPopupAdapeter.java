/*
 * List adapter for a popup menu built from two parallel lists of resource ids, one for icons and
 * one for titles, with the same index meaning the same item. getView turns each pair into a row,
 * and entry 0 of the title list is the login/logout slot, which editLoginText rewrites in place.
 * checkLoginState compares the global login state with the cached isLogined flag and calls
 * editLoginText only when they differ.
 */
package com.gartetor.scholarship.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.util.LoginHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays") 
public class MenuPopupAdapeter extends BaseAdapter{
	private List<Integer> mIconList;
	private List<Integer> mTitleList;
	private LayoutInflater inflate;
	private Context context;
	/**
	 * Last login state shown in entry 0; lets checkLoginState skip refreshes when nothing changed.
	 */
	private boolean isLogined = false;

	public MenuPopupAdapeter(Context mcontext, ArrayList<Integer> mIconList, ArrayList<Integer> mTitleList) {
		context = mcontext;
		inflate = LayoutInflater.from(mcontext);
		this.mIconList = mIconList;
		this.mTitleList = mTitleList;
	}

	@Override
	public int getCount() {
		// The count follows the icon list only, so the title list must be at least as long.
		return mIconList == null ? 0 : mIconList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the icon resource id at that position, not a view or a title.
		return mIconList.get(position);
	}
	
	public void clear() {
		// Only the icon list is emptied; because the count follows that list, the menu shows no
		// rows while the titles stay in place.
		mIconList.clear();
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflate.inflate(R.layout.menu_item, null);
			ImageView ivItem = (ImageView) convertView.findViewById(R.id.iv_menu_item);
			TextView tvItem = (TextView) convertView.findViewById(R.id.tv_menu_item);
			LinearLayout rlItem=(LinearLayout) convertView.findViewById(R.id.rl_menu_item);
			holder.ivItem = ivItem;
			holder.tvItem = tvItem;
			holder.rlItem=rlItem;
			// The holder is stored under a resource-id tag key, leaving the same view's other tag
			// slot free for the item text below.
			convertView.setTag(R.string.tag_holder, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.tag_holder);
		}
		
		int txtResId = mTitleList.get(position);
		int imgResId = mIconList.get(position);
		
		String text = context.getResources().getString(txtResId);
		Drawable drawable = context.getResources().getDrawable(imgResId);
		holder.ivItem.setImageDrawable(drawable);
		holder.tvItem.setText(text);
		
		//为每一个MenuItem添加标签
		convertView.setTag(R.string.tag_item, text);
		return convertView;
	}
	
	private class ViewHolder {
		ImageView ivItem;
		TextView tvItem;
		LinearLayout rlItem;
	}
	
	
	public void editLoginText(boolean isLogin){
		if(isLogin){
			// The list passed to the constructor is changed in place, so the caller's list sees
			// the new title too.
			mTitleList.set(0, R.string.menu_logout);
		}else{
			//login
			mTitleList.set(0, R.string.menu_login);
		}
		isLogined = isLogin;
		notifyDataSetChanged();
	}
	
	/**
	 * 更新登录项
	 */
	public void checkLoginState() {
		// Only LOGINED counts as logged in. The text changes only when the state differs from the
		// cached flag, which avoids needless refreshes.
		if (LoginHelper.LOGIN_STATE == LoginHelper.LOGINED && !this.isLogined) {
			editLoginText(true);
		} else if (LoginHelper.LOGIN_STATE != LoginHelper.LOGINED && this.isLogined) {
			editLoginText(false);
		}
	}

}
