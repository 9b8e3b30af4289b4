/*
 * Renders OPDS catalog rows in an Android list from a list of single-key maps, each pairing a kind
 * key from ContentCenterOpdsSiteLoadTask with an Entry. getView inflates a row or reuses a
 * recycled one, then handleEntryType picks one kind by a fixed priority and calls the matching
 * method of an anonymous EntryTypeHandler. Book ("data") rows show the title, a cleaned author
 * line, HTML content, a cover read from the local image cache, and a shelf state icon found in the
 * shelf DAO by an id from Md5Util.buildSsidByUrl. Every other kind goes through
 * setTitleAndContent. Tapping a book's state icon passes its Entry to the listener given to
 * setAddToBookShelfListener.
 */
package com.galrero.opds;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.dao.SqliteShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.util.Entry;
import com.elnoren.util.Md5Util;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.util.L;
import com.galrero.R;
import com.galrero.task.ContentCenterOpdsSiteLoadTask;

import java.util.List;
import java.util.Map;

public class OpdsSiteAdapter extends BaseAdapter {
	/**
	 * Overwritten on every book-row bind, so it holds only the id of the row bound last; it is not
	 * per row.
	 */
	private int ssid = 0;
	private Context context;

	private ImageCache imgCache;
	private LayoutInflater layoutInflater;

	private List<Map<String, Entry>> entryList;

	private int layoutId;

	/**
	 * Null when the two-argument constructor is used; every book row then shows the add button.
	 */
	protected IShelfDao shelfDao;
	protected final String TAG = OpdsSiteAdapter.class.getSimpleName();

	private BtnAddToBookShelfListener addToBookShelfListener;

	/**
	 * Uses the default row layout and no shelf DAO.
	 */
	public OpdsSiteAdapter(Context context,
			List<Map<String, Entry>> entrysList) {
		super();
		this.context = context;
		this.entryList = entrysList;
		this.layoutId = R.layout.rss_cata_list_item;
		layoutInflater = LayoutInflater.from(context);

		imgCache = ImageCache.getInstance();
	}

	public OpdsSiteAdapter(Context context,
			List<Map<String, Entry>> entrysList, IShelfDao shelfContDao,
			int layoutId) {
		super();
		this.context = context;
		this.entryList = entrysList;
		this.layoutId = layoutId;
		this.shelfDao = shelfContDao;
		layoutInflater = LayoutInflater.from(context);
		imgCache = ImageCache.getInstance();
	}

	/**
	 * Empties the very list passed to the constructor, because it is held by reference and not
	 * copied.
	 */
	public void clear() {
		this.entryList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Unlike clear, this does not call notifyDataSetChanged, so the caller must call it after
	 * adding.
	 */
	public void add(Map<String, Entry> channelInfo) {
		this.entryList.add(channelInfo);
	}

	@Override
	public int getCount() {
		return entryList.size();
	}

	@Override
	public Map<String, Entry> getItem(int position) {
		return entryList.get(position);
	}

	/**
	 * Every row reports id 0, so row ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means nothing can be recycled; the ViewHolder is stored as the tag so
		// findViewById runs once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(layoutId, null);
			holder.layout = convertView;
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvRssCataItemName);
			holder.tvAbstract = (TextView) convertView
					.findViewById(R.id.tvRssCataItemAbstract);
			holder.tvAbstract2 = (TextView) convertView
					.findViewById(R.id.tvRssCataItemAbstract2);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.iCover);
			holder.ivState = (ImageView) convertView
					.findViewById(R.id.ivDownloadState);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		
		final ViewHolder viewHolder = holder;
		// A recycled row may have been hidden by isNullEntry for an earlier position, so
		// visibility is restored before binding.
		viewHolder.layout.setVisibility(View.VISIBLE);
		handleEntryType(new EntryTypeHandler() {
			
			@Override
			public void isNullEntry() {
				// The row stays in getCount but takes no space.
				L.i(TAG, "listview item 未获取到数据");
				viewHolder.layout.setVisibility(View.GONE);
			}
			
			@Override
			public void isDirEntry(Entry dirEntry) {
				setTitleAndContent(dirEntry, viewHolder);
					
			}
			
			@Override
			public void isDataEntry(final Entry dataEntry) {
				if (dataEntry.getTitle() != null) {
					viewHolder.tvTitle.setText(dataEntry.getTitle());
				} else {
					viewHolder.tvTitle.setText("");
				}
				if (dataEntry.getAutorname() != null) {
					String authorname = dealAuthorname(dataEntry
							.getAutorname());
					viewHolder.tvAbstract.setText(authorname);
					viewHolder.tvAbstract.setMaxLines(1);
					viewHolder.tvAbstract.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvAbstract.setVisibility(View.GONE);
				}
				if (dataEntry.getContent() != null) {
					Spanned content = dealContent(dataEntry.getContent());
					viewHolder.tvAbstract2.setText(content);
					viewHolder.tvAbstract2.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvAbstract2.setVisibility(View.GONE);
				}
				// The loading background is set and the old bitmap cleared first, so a recycled
				// row never shows the previous book's cover while this one has none cached.
				viewHolder.ivCover.setVisibility(View.VISIBLE);
				viewHolder.ivCover
						.setBackgroundResource(R.drawable.opds_book_loading_cover);

				// clear data
				viewHolder.ivCover.setImageDrawable(null);

				// cover
				if (dataEntry.getBookcover() != null && dataEntry.getBookcover().getLinkhref() != null) {
					// Only the local cache is read, keyed by the cover URL plus the book URL; on a
					// miss the loading background stays.
					String imageLocalPath = PathUtil
							.getLocalOpdsCoverPath(Md5Util.buildSsidByUrl(
									dataEntry.getBookcover().getLinkhref(), getBookUrl(dataEntry)));
					Bitmap bitmap = imgCache.getLocalImgByPath(imageLocalPath);
					if (bitmap != null) {
						viewHolder.ivCover.setImageBitmap(bitmap);
						viewHolder.ivCover
								.setBackgroundResource(R.drawable.book_cover_bg);
					}
				}

				// download state
				// check if exists
				ssid = Md5Util.buildSsidByUrl(getCoverUrl(dataEntry), getBookUrl(dataEntry));
				L.i("adapter ssid = " + ssid);
				// A book already on the shelf gets a disabled icon: the done icon when
				// getCompleted() is 1, otherwise the downloading icon.
				if (shelfDao != null && shelfDao.isExist(ssid)) {
					Book bookInfo = shelfDao.get(ssid,
							SqliteShelfDao.BOOK_INFO_MAPPER);
					viewHolder.ivState.setEnabled(false);
					// check if downloading or completed
					if (bookInfo.getCompleted() == 1) {
						viewHolder.ivState
								.setImageResource(R.drawable.rss_offline_downloading_done);
					} else {
						viewHolder.ivState
								.setImageResource(R.drawable.rss_offline_downloading);
					}
				} else {

					viewHolder.ivState
							.setImageResource(R.drawable.channel_btn_add);
					viewHolder.ivState.setEnabled(true);
				}

				// set listener
				viewHolder.ivState.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (addToBookShelfListener != null) {
							addToBookShelfListener.addToBookShelf(dataEntry);									
						}
					}

			
				});

				
			}
			
			// Newlines and tabs are removed before HTML parsing; empty input gives an empty
			// Spanned.
			private Spanned dealContent(String content) {
				if (StringUtil.isEmpty(content)) {
					return Html.fromHtml("");
				} else {
					content = content.replaceAll("\n|\t", "");
					return Html.fromHtml(content);
				}
			}
			
			@Override
			public void isLoginEntry(Entry loginEntry) {
				setTitleAndContent(loginEntry, viewHolder);
				
			}
			
			@Override
			public void isLogoutEntry(Entry logoutEntry) {
				setTitleAndContent(logoutEntry,viewHolder);		
			}
			
			@Override
			public void isRegisterEntry(Entry registerEntry) {
				setTitleAndContent(registerEntry, viewHolder);
			}
		}, entryList.get(position));
		
		return convertView;
	}

	private String dealAuthorname(String autorname) {
		String authorname;
		if (StringUtil.isEmpty(autorname)) {
			authorname = "作者：" + "未知";
		} else {
			if (!autorname.contains("作者")) {
				authorname = "作者：" + autorname;
			} else {
				authorname = autorname;
			}
			authorname = authorname.replaceAll("\n|\t", "");
			int subIndex = authorname.indexOf("http:");
			if (subIndex != -1) {
				authorname = authorname.substring(0, subIndex);
			} 
		}
		return authorname;
	}

	/**
	 * Used for dir, login, logout and register rows. A blank author hides the abstract and pads
	 * the title; the cover is hidden only when the entry has no cover link at all. A book row's
	 * summary and add button are cleared from a recycled view.
	 */
	protected void setTitleAndContent(Entry entry,
			ViewHolder viewHolder) {
		if (entry.getTitle() != null) {
			viewHolder.tvTitle.setText(entry.getTitle().trim());
		} else {
			viewHolder.tvTitle.setText("");
		}

		if (entry.getAutorname() != null
				&& !entry.getAutorname().trim().equals("")) {
			viewHolder.tvAbstract.setText(dealAuthorname(entry.getAutorname().replaceAll("\n|\t", "")));
			viewHolder.tvAbstract.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvTitle.setPadding(8, 16, 8, 16);
			viewHolder.tvAbstract.setVisibility(View.GONE);
		}
		viewHolder.tvAbstract2.setVisibility(View.GONE);
		viewHolder.ivState.setImageDrawable(null);
		viewHolder.ivState.setOnClickListener(null);
		if (entry.getBookcover() == null) {
			if (viewHolder.ivCover.getVisibility() != View.GONE) {
				viewHolder.ivCover.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * Exactly one callback runs per call, in this priority: logout, login, dir, data, register,
	 * then isNullEntry. A map holding both login and data keys goes to isLoginEntry.
	 */
	public void handleEntryType(EntryTypeHandler entryTypeHandler,
			Map<String, Entry> item) {
		Entry dirEntry = item.get(ContentCenterOpdsSiteLoadTask.OPDS_ISDIR);
		Entry dataEntry = item.get(ContentCenterOpdsSiteLoadTask.OPDS_ISDATA);
		Entry loginEntry = item.get(ContentCenterOpdsSiteLoadTask.OPDS_LOGIN);
		Entry logoutEntry = item.get(ContentCenterOpdsSiteLoadTask.OPDS_LOGOUT);
		Entry registerEntry = item.get(ContentCenterOpdsSiteLoadTask.OPDS_REGISTER);
		if (logoutEntry != null) {
			entryTypeHandler.isLogoutEntry(logoutEntry);
		} else if (loginEntry != null) {
			entryTypeHandler.isLoginEntry(loginEntry);
		} else if (dirEntry != null) {
			entryTypeHandler.isDirEntry(dirEntry);
		} else if (dataEntry != null) {
			entryTypeHandler.isDataEntry(dataEntry);
		} else if (registerEntry != null) {
			entryTypeHandler.isRegisterEntry(registerEntry);
		} else {
			entryTypeHandler.isNullEntry();
		}
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Kept as the row's tag so a recycled row reuses its looked-up views.
	 */
	private class ViewHolder {
		public View layout;
		public TextView tvTitle;
		public TextView tvAbstract;
		public TextView tvAbstract2;
		public ImageView ivCover;
		public ImageView ivState;
	}
	
	public interface EntryTypeHandler{
		void isNullEntry();
		void isDirEntry(Entry dirEntry);
		void isDataEntry(Entry dataEntry);
		void isLoginEntry(Entry loginEntry);
		void isLogoutEntry(Entry logoutEntry);
		void isRegisterEntry(Entry registerEntry);
	}
	
	/**
	 * Returns "" and logs an error when there is no cover link, so callers always get a non-null
	 * string.
	 */
	private String getCoverUrl(Entry item) {
		String coverUrl = "";
		if (item.getBookcover() != null && item.getBookcover().getLinkhref() != null) {
			coverUrl = item.getBookcover().getLinkhref();
		} else {
			Log.e(TAG, "error! book cover url is null!");
		}

		return coverUrl;
	}

	/**
	 * Returns "" and logs an error when there is no book link.
	 */
	private String getBookUrl(Entry item) {
		String bookUrl = "";
		if (item.getLink() != null && item.getLink().getLinkhref() != null) {
			bookUrl = item.getLink().getLinkhref();
		} else {
			Log.e(TAG, "error! book url is null!");
		}

		return bookUrl;
	}
	
	public void setAddToBookShelfListener(
			BtnAddToBookShelfListener addToBookShelfListener) {
		this.addToBookShelfListener = addToBookShelfListener;
	}

	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	interface BtnAddToBookShelfListener {
		void addToBookShelf(Entry entry);
	}
}
