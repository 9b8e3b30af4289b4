/*
 * Binds a list of maps to list rows, choosing which fields to show from the channel type set
 * through setType. getView reuses recycled rows through a holder kept as the view's tag, then
 * setView fills the row for that position. Law and case channels read a LawyCase stored under
 * "resultInfo", hide the cover and show a fixed icon. Book, journal and newspaper channels read a
 * BookInfo stored under "hotBook", show the cover and load it from the shared local image cache by
 * a channel-specific id. The type applies to every row drawn after it is set.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.LawyCase;

import java.util.List;
import java.util.Map;

public class ResourceChannelAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Each entry is a map whose value under "hotBook" or "resultInfo" is cast to BookInfo or
	 * LawyCase, depending on the current type.
	 */
	private List<Map<String, Object>> list;
	private int layoutResId;
	/**
	 * Compared against the ResourceChannelActivity channel constants on every row bind.
	 */
	private int type = 0;
	private ImageCache imageCache = ImageCache.getInstance();
	
	public ResourceChannelAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		// Default row layout. Any layout given to the other constructor needs the same view ids,
		// because getView looks them up by id and casts them.
		layoutResId = R.layout.resources_channel_list_item;
	}
	
	public ResourceChannelAdapter(Context context,
			List<Map<String, Object>> list, int layoutResId) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutResId = layoutResId;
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
		return 0;
	}

	public int getType()
	{
		return type;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		
		// A new row is inflated only when there is no recycled view; otherwise the holder saved in
		// the tag spares repeated findViewById calls.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = layoutInflater.inflate(layoutResId, null);
			
			listItemView.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);			
			listItemView.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			listItemView.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			listItemView.tvYear = (TextView) convertView.findViewById(R.id.tvYear);
			listItemView.btnAddToShelf = (Button) convertView.findViewById(R.id.btnAddToShelf);
			listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
			
			convertView.setTag(listItemView);
		} else {			
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// Recycled views still show the previous row's content, so setView overwrites the text,
		// images and visibility it handles for this position.
		setView(listItemView, position);
		
		return convertView;
	}

	private void setView(ListItemView listItemView, int position) {
		if(list != null) {
			// Law and case rows show the channel icon instead of a cover image;
			// setCover(listItemView, false) swaps the two.
			if(getType() == ResourceChannelActivity.CHANNEL_LAW
					||getType() == ResourceChannelActivity.CHANNEL_CASE) {
				setCover(listItemView, false);
				setLawView(listItemView, position);
			} else {
				// If the entry has no BookInfo, nothing is bound, and the row keeps whatever the
				// reused view last showed.
				BookInfo bookInfo = (BookInfo) list.get(position)
						.get("hotBook");
				if (bookInfo != null) {
					setCover(listItemView, true);
					if (getType() == ResourceChannelActivity.CHANNEL_BOOK) {
						listItemView.tvTitle.setText(bookInfo.getTitle());
						listItemView.tvAuthor.setText("作者：" + bookInfo.getAuthor());
						// A null or empty ISBN hides the third line; for example, an ISBN of ""
						// sets tvYear to GONE.
						if (bookInfo.getIsbn() != null && !bookInfo.getIsbn().equals("")) {
							listItemView.tvYear.setVisibility(View.VISIBLE);
							listItemView.tvYear.setText("ISBN：" + bookInfo.getIsbn());
						} else {
							listItemView.tvYear.setVisibility(View.GONE);
						}
						setCover(bookInfo, listItemView, getType());
					} else if (getType() == ResourceChannelActivity.CHANNEL_JOURNAL) {
						listItemView.tvTitle.setText(bookInfo.getTitle());
						// Journals put getIssn() behind a CN label, while newspapers put the same
						// getter behind an ISSN label. A missing value becomes the placeholder
						// text.
						listItemView.tvAuthor.setText("CN：" + valueOrNone(bookInfo.getIssn()));
						if(!StringUtil.isEmpty(bookInfo.getPeriod())) {
							listItemView.tvYear.setText("出版周期：" + bookInfo.getPeriod());
							listItemView.tvYear.setVisibility(View.VISIBLE);
						} else {
							listItemView.tvYear.setVisibility(View.GONE);
						}
						// The add-to-shelf button is hidden for journals and newspapers; the book
						// branch leaves its visibility unchanged.
						listItemView.btnAddToShelf.setVisibility(View.GONE);
						setCover(bookInfo, listItemView, getType());
					} else if (getType() == ResourceChannelActivity.CHANNEL_NEWSPAPER) {
						listItemView.tvTitle.setText(bookInfo.getTitle());
						listItemView.tvAuthor.setText("ISSN：" + valueOrNone(bookInfo.getIssn()));
						if(!StringUtil.isEmpty(bookInfo.getPeriod())) {
							listItemView.tvYear.setText("出版周期：" + bookInfo.getPeriod());
							listItemView.tvYear.setVisibility(View.VISIBLE);
						} else {
							listItemView.tvYear.setVisibility(View.GONE);
						}
						listItemView.btnAddToShelf.setVisibility(View.GONE);
						setCover(bookInfo, listItemView, getType());
					}
				}
			}
		}
	}

	/**
	 * Unit and case cause fall back to the placeholder through valueOrNone. Publish date and court are
	 * joined to their labels as they are.
	 */
	private void setLawView(ListItemView listItemView, int position) {
		// The cast assumes law and case entries hold a LawyCase under "resultInfo".
		LawyCase info = (LawyCase) list.get(position)
				.get("resultInfo");
		if(getType() == ResourceChannelActivity.CHANNEL_LAW) {
			listItemView.tvTitle.setText(info.getTitle());
			listItemView.tvAuthor.setText("发布单位：" + valueOrNone(info.getUnit()));
			listItemView.tvYear.setText("发布日期：" + info.getPubDate());
			listItemView.icon.setImageResource(R.drawable.iv_law);
		} else if(getType() == ResourceChannelActivity.CHANNEL_CASE) {
			listItemView.tvTitle.setText(info.getTitle());
			listItemView.tvAuthor.setText("案由：" + valueOrNone(info.getGistName()));
			listItemView.tvYear.setText("审理法院：" + info.getJchart());
			listItemView.icon.setImageResource(R.drawable.iv_case);
		}
	}

	public  final class ListItemView {
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvAuthor;
		public TextView tvYear;
		public Button btnAddToShelf;
		public ImageView icon;
	}
	
	/**
	 * Picks the cover id by channel: dxid for books, magid for journals and npid for newspapers.
	 * It then asks the image cache for the local file at that id's cover path.
	 */
	private void setCover(BookInfo bookInfo, ListItemView listItemView, int type) {
		String coverPath = null;
		
		if (type == ResourceChannelActivity.CHANNEL_BOOK) {
			coverPath = PathUtil.getLocalResourceCoverPath(bookInfo.getDxid());
		} else if (type == ResourceChannelActivity.CHANNEL_JOURNAL) {
			coverPath = PathUtil.getLocalResourceCoverPath(bookInfo.getMagid());
		} else if (type == ResourceChannelActivity.CHANNEL_NEWSPAPER) {
			coverPath = PathUtil.getLocalResourceCoverPath(bookInfo.getNpid());
		}
		
		// Any other type leaves the path null; it is replaced with an empty string before the
		// cache lookup.
		if (coverPath == null) {
			coverPath = "";
		}
		
		Bitmap bitmap = imageCache.getLocalImgByPath(coverPath);
		// On a hit, the bitmap is drawn over the cover background. On a miss, the loading
		// background shows and the image is cleared, so a recycled row does not keep an old cover.
		if (bitmap != null) {
			listItemView.ivCover.setImageBitmap(bitmap);
			listItemView.ivCover.setBackgroundResource(R.drawable.book_cover_bg);
		} else {
			listItemView.ivCover.setBackgroundResource(R.drawable.book_loading_cover);
			listItemView.ivCover.setImageDrawable(null);
		}
	}

	/**
	 * Callback taking a download URL, held by the adapter through getBookDownloadHandler and
	 * setBookDownloadHandler.
	 */
	public interface BookDownloadHandler {
		void downloadBook(String down_url);
	}
	
	private BookDownloadHandler bookDownloadHandler;

	/**
	 * StringUtil.isEmpty decides the fallback; for example, a null unit displays the placeholder
	 * after its label.
	 */
	private String valueOrNone(String value) {
		return StringUtil.isEmpty(value) ? "暂无" : value;
	}
	
	/**
	 * Keeps exactly one of the cover and the icon visible: true shows the cover, false shows the
	 * icon.
	 */
	private void setCover(ListItemView listItemView, boolean isShow) {
		listItemView.ivCover.setVisibility(isShow?View.VISIBLE:View.GONE);
		listItemView.icon.setVisibility(isShow?View.GONE:View.VISIBLE);
	}

	public BookDownloadHandler getBookDownloadHandler() {
		return bookDownloadHandler;
	}

	public void setBookDownloadHandler(BookDownloadHandler bookDownloadHandler) {
		this.bookDownloadHandler = bookDownloadHandler;
	}
	
}
