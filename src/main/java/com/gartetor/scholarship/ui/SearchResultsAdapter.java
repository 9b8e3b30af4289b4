/*
 * Binds search result maps to list rows and chooses the row layout from the type set by setType.
 * Each row object holds its data under the "resultInfo" key. Law and case types read it as a
 * LawyCase and show an icon plus HTML-rendered fields. All other types read a SearchResultInfo and
 * fill title, author and year from it. Cover bitmaps come only from the local ImageCache, and edit
 * mode plus OnDeleteListener drive the delete button on scanned-record rows.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.LawyCase;
import com.gartetor.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

public class SearchResultsAdapter extends BaseAdapter {

	/**
	 * Type codes compared with the value given to setType. Only TYPE_LAW and TYPE_CASE are public.
	 * Because the type field starts at 0, an adapter whose setType is never called renders rows as
	 * TYPE_CHAPTER.
	 */
	private final int TYPE_CHAPTER = 0;
	private final int TYPE_BOOK = 1;
	private final int TYPE_JOURNAL = 2;
	private final int TYPE_NEWSPAPER = 3;
	public static final int TYPE_LAW = 10;
	public static final int TYPE_CASE = 11;
	private final int TYPE_THESIS = 5;
	private final int TYPE_JOURNAL_CATEGORY = 8;
	private final int TYPE_SCANNED_RECORDS = 9;
	private int type;
	
	
	/**
	 * Backing list, owned by the caller and not copied. getCount and getView read it directly, so
	 * the caller changes it and then notifies the adapter.
	 */
	private ArrayList<Map<String, Object>> list;
	private int layoutRes;
	private ImageCache imageCache;
	private Map<String,String> coverUpdate;
	
	private ListView mListView;
	
	private LayoutInflater layoutInflater;
	
	private boolean isEdit = false;
	private int clickItem = -1;
	private OnDeleteListener onDeleteListener;
	
	public SearchResultsAdapter(Context context,ArrayList<Map<String, Object>> list) {
		imageCache = ImageCache.getInstance();
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		// Uses the default book list item layout. The other constructor accepts any layout that
		// has the same view ids.
		layoutRes = R.layout.search_results_book_list_item;
	}
	
	public SearchResultsAdapter(Context context,ArrayList<Map<String, Object>> list,int layout) {
		imageCache = ImageCache.getInstance();
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		layoutRes = layout;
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
		// Every item reports id 0, so row ids cannot tell items apart.
		return 0;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		// Holder pattern: the inflated row's views are looked up once and stored as the tag.
		// Recycled rows reuse them, and setView then rebinds every field.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = layoutInflater.inflate(layoutRes, null);
			listItemView.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			listItemView.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			listItemView.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			listItemView.tvYear = (TextView) convertView.findViewById(R.id.tvYear);
			listItemView.ivDelete = (ImageView)convertView.findViewById(R.id.ivDelete);
			listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		setView(listItemView, position);
		return convertView;
	}
	
	private void setView(ListItemView listItemView,final int position){
		// The empty-list guard skips binding entirely.
		if (list.size() > 0) {
			Map<String, Object> item = list.get(position);
			if (getType() == TYPE_LAW || getType() == TYPE_CASE) {
				setLawCaseView(listItemView, position);
				return;
			}
				// Reset on each bind so a row stays correct when reused: non-law rows show the
				// cover and hide the icon, the reverse of setLawCaseView.
				listItemView.ivCover.setVisibility(View.VISIBLE);
				listItemView.icon.setVisibility(View.GONE);
				SearchResultInfo searchResultInfo = (SearchResultInfo)item.get("resultInfo");
				switch (getType()) {
				case TYPE_BOOK:
					listItemView.tvTitle.setText(searchResultInfo.getTitle());
					listItemView.tvAuthor.setText(searchResultInfo.getAuthor());
					listItemView.tvYear.setText(searchResultInfo.getYear());
					// The cover is read only from the local cache path for the dxid. On a miss the
					// row shows the loading background and clears any image left from a recycled
					// row.
					Bitmap bitmap = imageCache.getLocalImgByPath(PathUtil.getLocalResourceCoverPath(searchResultInfo.getDxid()));
					if (bitmap != null) {
						listItemView.ivCover.setImageBitmap(bitmap);
						listItemView.ivCover.setBackgroundResource(R.drawable.book_cover_bg);
					} else {
						listItemView.ivCover.setBackgroundResource(R.drawable.book_loading_cover);
						listItemView.ivCover.setImageDrawable(null);
					}
					break;
				case TYPE_JOURNAL:
					listItemView.tvTitle.setText(searchResultInfo.getTitle());
					listItemView.ivCover.setImageResource(R.drawable.iv_favorite_jour);
					String kName = searchResultInfo.getKname();
					String year = searchResultInfo.getYear();
					String qiHao = searchResultInfo.getQiHao();
					if (!StringUtil.isEmpty(qiHao)) {
						// For example, kName "X", year "2010" and qiHao "3" give "X\t2010年 - 3".
						// An empty issue number drops the " - " part.
						listItemView.tvAuthor.setText(kName + "\t" + year + "年 - " + qiHao);
					} else {
						listItemView.tvAuthor.setText(kName + "\t" + year + "年 ");
					}
					listItemView.tvYear.setVisibility(View.GONE);
					break;
				case TYPE_NEWSPAPER:
					listItemView.tvTitle.setText(searchResultInfo.getTitle());
					listItemView.ivCover.setImageResource(R.drawable.iv_favorite_np);
					listItemView.tvAuthor.setText(searchResultInfo.getFrom() + "\t" + searchResultInfo.getYear());
					listItemView.tvYear.setVisibility(View.GONE);
					break;
				case TYPE_THESIS:
					listItemView.tvTitle.setText(searchResultInfo.getTitle());
					listItemView.ivCover.setImageResource(R.drawable.iv_favorite_thesis);
					listItemView.tvAuthor.setText(searchResultInfo.getAuthor() + " - " + searchResultInfo.getYear());
					listItemView.tvYear.setVisibility(View.GONE);
					break;
				case TYPE_JOURNAL_CATEGORY:
					listItemView.tvTitle.setText(searchResultInfo.getTitle());
					listItemView.tvTitle.setPadding(10, 0, 0, 0);
					listItemView.tvAuthor.setVisibility(View.GONE);
					listItemView.tvYear.setVisibility(View.GONE);
					listItemView.ivCover.setVisibility(View.GONE);
					break;
				case TYPE_SCANNED_RECORDS:
					listItemView.tvTitle.setText(searchResultInfo.getTitle());
					listItemView.tvAuthor.setText("作者："+ searchResultInfo.getAuthor());
					listItemView.tvYear.setText("ISBN：" + searchResultInfo.getIsbn());
					bitmap = imageCache.getLocalImgByPath(PathUtil.getLocalResourceCoverPath(searchResultInfo.getDxid()));
					if (bitmap != null) {
						listItemView.ivCover.setImageBitmap(bitmap);
						listItemView.ivCover.setBackgroundResource(R.drawable.book_cover_bg);
					} else {
						listItemView.ivCover.setBackgroundResource(R.drawable.book_loading_cover);
						listItemView.ivCover.setImageDrawable(null);
					}
					// The delete icon is INVISIBLE, not GONE, outside edit mode, so the row layout
					// does not shift when edit mode toggles.
					if (isEdit()) {
						listItemView.ivDelete.setVisibility(View.VISIBLE);
					}else {
						listItemView.ivDelete.setVisibility(View.INVISIBLE);
					}
					// A new listener is attached on each bind so it captures the row's current
					// position. A recycled view then reports its new item, and the click is
					// ignored while no OnDeleteListener is set.
					listItemView.ivDelete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (onDeleteListener != null) {
								onDeleteListener.onDelete(position);
							}
						}
					});
					
					break;
				case TYPE_CHAPTER:
					listItemView.tvTitle.setText(searchResultInfo.getTitle());
					listItemView.ivCover.setImageResource(R.drawable.iv_favorite_knowledge);
					String content = searchResultInfo.getContent();
					String pagenum = searchResultInfo.getPagenum();
					String para = "";
					// content must not be null. "&nbsp;" entities become plain spaces.
					if (content.contains("&nbsp;")) {
						content = content.replaceAll("&nbsp;", " ");
					}
					
					if (pagenum != null && !pagenum.equals("")) {
						// For example, pagenum "12" appends " -第12页" after the content. A null or
						// empty page number appends nothing.
						para = " -第" + searchResultInfo.getPagenum() + "页";
					}
					
					listItemView.tvAuthor.setText(content + para);
					
					listItemView.tvYear.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				
		}
		
	}
	
	/**
	 * Shows the icon instead of the cover and renders fields through Html.fromHtml, so markup in
	 * the data is displayed as formatting. An empty title shows as empty.
	 */
	private void setLawCaseView(ListItemView listItemView, int position) {
		 LawyCase laycase = 
				(LawyCase) list.get(position).get("resultInfo");
		listItemView.ivCover.setVisibility(View.GONE);
		listItemView.icon.setVisibility(View.VISIBLE);
		String title = laycase.getTitle();
		if (!StringUtil.isEmpty(title)) {
			listItemView.tvTitle.setText(Html.fromHtml(title));
		} else {
			listItemView.tvTitle.setText("");
		}
		if (getType() == TYPE_LAW) {
			listItemView.tvAuthor.setText(Html.fromHtml("发布单位：" + laycase.getUnit()));
			listItemView.tvYear.setText(Html.fromHtml("发布时间：" + laycase.getPubDate()));
			listItemView.icon.setImageResource(R.drawable.iv_law);
		} else if (getType() == TYPE_CASE) {
			listItemView.tvAuthor.setText(Html.fromHtml("案      由:" + laycase.getGistName()));
			listItemView.tvYear.setText(Html.fromHtml("审判单位:" + laycase.getJchart()));
			listItemView.icon.setImageResource(R.drawable.iv_case);
		}
		
	}

	/**
	 * Views of one row, created in getView and kept as the row's tag. Each id must exist in the
	 * inflated layout, because setView dereferences the fields without null checks.
	 */
	public final class ListItemView { // 自定义控件集合
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvAuthor;
		public TextView tvYear;
		public ImageView ivDelete;
		public ImageView icon;
	}
	
	public interface BookDownloadHandler {
		void downloadBook(String dxid);
	}

	public ListView getmListView() {
		return mListView;
	}

	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}
	
	/**
	 * Only clears the map; nothing in this adapter reads coverUpdate.
	 */
	public void setCoverUpdateIsNull() {
		this.coverUpdate = null;
	}

	/**
	 * Edit mode takes effect on the next bind, so callers refresh the list after setEdit for
	 * visible rows to change.
	 */
	public boolean isEdit() {

		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void setClickItem(int clickItem) {
		this.clickItem = clickItem;
	}
	
	/**
	 * Receives the list position of the row whose delete icon was tapped; removing the item is
	 * left to the implementer.
	 */
	public interface OnDeleteListener {
		public void onDelete(int position);
	}
	
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}
	
}
