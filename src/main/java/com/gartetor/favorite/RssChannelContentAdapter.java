/*
 * Renders favorite entries as ListView rows. It holds the caller's list itself, so clear, add and
 * addAll change that same list and then tell the view to refresh. getView inflates a row only when
 * none is recycled, and caches the row's child views in a ViewHolder stored as the row tag. It
 * then chooses the cover icon, title handling and subtitle text from the entry's resource type.
 */
package com.gartetor.favorite;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssSubscriptionType;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.scholarship.R;
import com.gartetor.util.DisplayUtil;

import java.util.List;

public class RssChannelContentAdapter extends BaseAdapter {
	private final String TAG = RssChannelContentAdapter.class.getSimpleName();
	private LayoutInflater layoutInflater;
	/**
	 * This is the list object passed in by the caller, so the caller's later edits to it also
	 * change what this adapter reports.
	 */
	private List<RssFavoriteInfo> channelItemList;
	/**
	 * Layout inflated for each new row. The two-argument constructor uses
	 * rss_channel_content_item.
	 */
	private int layoutId;
	private Context context;
	private ImageCache imgCache;
	
	private String channelTitle;
	
	public RssChannelContentAdapter(Context context, List<RssFavoriteInfo> channelList){
		this(context, channelList, R.layout.rss_channel_content_item);
	}
	
	public RssChannelContentAdapter(Context context, List<RssFavoriteInfo> channelList, int layoutId){
		this.context = context;
		this.channelItemList = channelList;
		this.layoutId = layoutId;
		layoutInflater = LayoutInflater.from(context);
		imgCache = ImageCache.getInstance();
	}
	
	/**
	 * Each mutator changes the shared list and then calls notifyDataSetChanged, so the ListView
	 * asks again for getCount and getView.
	 */
	public void clear() {
		channelItemList.clear();
		notifyDataSetChanged();
	}
	
	public void add(RssFavoriteInfo channelInfo) {
		channelItemList.add(channelInfo);
		notifyDataSetChanged();
	}
	
	public void addAll(List<RssFavoriteInfo> channelInfoList) {
		channelItemList.addAll(channelInfoList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return channelItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so click listeners must rely on the position rather than the id.
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Only fresh rows are inflated and sized. Recycled rows reuse the holder saved in their
		// tag.
		if(null == convertView){
			viewHolder = new ViewHolder();

			
			convertView = layoutInflater.inflate(layoutId, null);
			
			viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			viewHolder.ivContent = (ImageView) convertView.findViewById(R.id.ivRssContentImg);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvRssContentTitle);
			viewHolder.tvAbstract = (TextView) convertView.findViewById(R.id.tvRssContentAbstract);
			viewHolder.tvTimeAndFrom = (TextView) convertView.findViewById(R.id.tvRssContentTimeAndFrom);
			
			RelativeLayout.LayoutParams lps = (android.widget.RelativeLayout.LayoutParams) viewHolder.ivContent.getLayoutParams();
			// The content image is two sevenths of the screen width, using integer division. For
			// example, a 1080 px screen gives 1080*2/7 = 308 px.
			lps.width = DisplayUtil.getScreenWidthInPx(context)*2/7;
			viewHolder.ivContent.setLayoutParams(lps);
			
			// Saving the holder as the tag is what lets the recycled-row branch below find the
			// child views again.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are recycled, so a view that a branch does not set keeps the state the previous row
		// left it in. For example, the law and case branches never set ivContent.
		RssFavoriteInfo channelItemInfo = channelItemList.get(position);
		viewHolder.tvTitle.setText(channelItemInfo.getTitle());
		// Titles are kept to one line and cut with an ellipsis at the end.
		viewHolder.tvTitle.setSingleLine();
		viewHolder.tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		
		if (channelItemInfo.getResourceType() == RssSubscriptionType.TYPE_MYBOOK) {
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setImageResource(R.drawable.iv_favorite_book);
			viewHolder.ivCover.setVisibility(View.VISIBLE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			// With an empty author, tvTimeAndFrom is hidden.
			if (!StringUtil.isEmpty(channelItemInfo.getAuthor())) {
				viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
				viewHolder.tvTimeAndFrom.setText(channelItemInfo.getAuthor());
			} else {
				viewHolder.tvTimeAndFrom.setVisibility(View.GONE);
			}
		} else if (channelItemInfo.getResourceType() == RssSubscriptionType.TYPE_MYJOUR) {
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setImageResource(R.drawable.iv_favorite_jour);
			viewHolder.ivCover.setVisibility(View.VISIBLE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			viewHolder.tvTimeAndFrom.setText(channelItemInfo.getAuthor());
			viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
		} else if (channelItemInfo.getResourceType() == RssSubscriptionType.TYPE_MYNP) {
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setImageResource(R.drawable.iv_favorite_np);
			viewHolder.ivCover.setVisibility(View.VISIBLE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			// The three values are joined with no separator. Java string concatenation turns a
			// null part into the text "null".
			viewHolder.tvTimeAndFrom.setText(channelItemInfo.getAuthor() + channelItemInfo.getCover() + channelItemInfo.getPubData());
			viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
		} else if(channelItemInfo.getResourceType() == RssSubscriptionType.Type_law){
			//法律
			viewHolder.tvTitle.setSingleLine();
			// Parses HTML markup in the title and replaces the plain text set above.
			viewHolder.tvTitle.setText(Html.fromHtml(channelItemInfo.getTitle()));
			viewHolder.ivCover.setImageResource(R.drawable.iv_favorite_law);
			viewHolder.ivCover.setVisibility(View.VISIBLE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			viewHolder.tvTimeAndFrom.setText(channelItemInfo.getAuthor());
			viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
		}  else if(channelItemInfo.getResourceType() == RssSubscriptionType.Type_case){
			//案例
			viewHolder.tvTitle.setSingleLine();
			viewHolder.tvTitle.setText(Html.fromHtml(channelItemInfo.getTitle()));
			viewHolder.ivCover.setImageResource(R.drawable.iv_favorite_case);
			viewHolder.ivCover.setVisibility(View.VISIBLE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			viewHolder.tvTimeAndFrom.setText(channelItemInfo.getAuthor());
			viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs once per inflated row, not on every getView.
	 */
	public class ViewHolder {
		public ImageView ivCover;
		public ImageView ivContent;
		public TextView tvTitle;
		
		public TextView tvAbstract;
		public TextView tvTimeAndFrom;
		public boolean readed;
		
		public ViewHolder(){
			readed = false;
		}
	}

}
