/*
 * Lists the current user's favorites and opens the reader screen for a tapped one. A background
 * task streams entries into a buffer and starts downloads for missing cover images. When the task
 * completes, the buffer is copied into the adapter. A favorites version number from shared user
 * data is recorded in onCreate, and onResume reloads the list when that number has changed. Touch
 * events reach a gesture detector first, and back actions close the screen with a slide-down
 * animation.
 */
package com.gartetor.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssSubscriptionType;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.dao.SqliteFavoriteDao;
import com.gartetor.scholarship.dao.UserSharedData;
import com.gartetor.scholarship.document.RssPageInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;
import com.galrero.task.FavoriteLoadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */
public class RssFavoriteActivity extends DefaultActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private View btnBack;
	private ListView lvChannels;
	private View vContentWait;
	private TextView tvTitle;
	private View activityTitle;
	private GestureRelativeLayout gestureLayout;
	
	/**
	 * The adapter holds this same list, so its size always matches what the ListView shows.
	 */
	private List<RssFavoriteInfo> channelItemList;
	private GestureDetector gestureDetector;
	private RssChannelContentAdapter adapter;
	
	//收藏
	private SqliteFavoriteDao favoriteDao;
	/**
	 * Last seen favorites version. A different value in onResume means the stored favorites
	 * changed and the list is reloaded.
	 */
	private long rssFavoriteVersion = 0;
	private FavoriteLoadTask task;
	/**
	 * Page requested by every load. It is never changed inside this class, so each load asks for
	 * page 1.
	 */
	private int nowPage = 1;
	private RelativeLayout rlWaitMore;
	/**
	 * True from the moment a load starts until it finishes.
	 */
	protected boolean loadingMore;
	private Button btnMore;
	/**
	 * Collects streamed entries so they reach the adapter together when the load finishes.
	 */
	protected ArrayList<RssFavoriteInfo> tempChannelItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rss_channel_content);
		
		injectViews();

		channelItemList = new ArrayList<RssFavoriteInfo>();
		adapter = new RssChannelContentAdapter(this, channelItemList);
		
		favoriteDao = SqliteFavoriteDao.getInstance(getApplicationContext(), 
				SaveLoginInfo.getUsername(getApplicationContext()));
		
		lvChannels.setAdapter(adapter);
		lvChannels.setOnItemClickListener(this);
		lvChannels.setOnScrollListener(this);
		
		tvTitle.setText(R.string.my_favorites);
		
		initTask();
		
		// The version is read after the first load starts, so onResume compares later changes
		// against this value.
		rssFavoriteVersion = UserSharedData.getFavoriteVersion(this);
	
		btnBack.setOnClickListener(this);
		
		gestureDetector = new GestureDetector(this, 
        		new MyGestureListener(this){
			@Override
			public boolean onFling2Down() {
				return super.onFling2Down();
			};
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector handles the event, returning true keeps it from reaching the child
		// views.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private void setFinish() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
	
	private void initTask() {
		task = new FavoriteLoadTask(this);
		
		task.setFavoriteDao(favoriteDao);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				loadingMore = true;
				// Emptying the adapter and starting a fresh buffer makes a reload replace the list
				// instead of appending to it.
				adapter.clear();
				tempChannelItems = new ArrayList<RssFavoriteInfo>();
			}
			
			@Override
			public void onPostExecute(Object obj) {
				// Buffered entries are moved in first so the emptiness check below sees the final
				// list.
				favoriteOnPostExecute();
				
				RssPageInfo pageInfo = (RssPageInfo) obj;
				
				//当前没有任何收藏时提示
				if((channelItemList.size() <= 0 || pageInfo.getTotalPage() <= nowPage)
						&& channelItemList.size() <= 0 && pageInfo.getCount() <= 0){
					ToastManager.showTextToast(RssFavoriteActivity.this, R.string.message_no_favorite);
				}
				
				vContentWait.setVisibility(View.GONE);
				loadingMore = false;
			}
			
			@Override
			public void onUpdateProgress(Object obj) {
				favoriteOnUpdateProgress(obj);
				// The spinner is hidden as soon as the first entry arrives, before the whole page
				// is done.
				vContentWait.setVisibility(View.GONE);
			}
		});
		task.setPageNo(nowPage);
		task.execute();
	}
	
	private void favoriteOnUpdateProgress(Object obj){
		RssFavoriteInfo channelItemInfo = (RssFavoriteInfo) obj;

		tempChannelItems.add(channelItemInfo);
		
		// Book favorites are skipped here and download no cover.
		if(channelItemInfo.getResourceType() == RssSubscriptionType.TYPE_MYBOOK){
			
		}else{
			String url = channelItemInfo.getCover();
			// The local cover file is named from the entry's news id.
			String filePath = PathUtil.getLocalResourceCoverPath(channelItemInfo.getNewsId());
			
			File cover = new File(filePath);
			
			// A download starts only for a URL beginning with "http", which matches both http and
			// https, a known path, and no existing file. A cover already on disk is never fetched
			// again.
			if(url != null && filePath != null && url.startsWith("http") && !cover.exists()){
				WebImgDownlaodTask downloadTask = new WebImgDownlaodTask();
				downloadTask.execute(new String[] { url,  filePath});
			}
		}
	}

	@Override
	public void onBackPressed() {
		setFinish();
	}

	private void injectViews() {
		activityTitle = findViewById(R.id.activityTitle);
		activityTitle.setVisibility(View.VISIBLE);
		
		lvChannels = (ListView) findViewById(R.id.lvRssChannelContent);
		vContentWait = findViewById(R.id.pbRssChannelContentWait);
		gestureLayout = (GestureRelativeLayout) findViewById(R.id.mrlContainer);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnBack = findViewById(R.id.btnDone);
		
		
		// Dividers start off and are switched by onScroll once the list has items.
		lvChannels.setHeaderDividersEnabled(false);
		lvChannels.setFooterDividersEnabled(false);
		
		lvChannels.setOnScrollListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions include header rows, so the header count is subtracted. With one
		// header, position 3 maps to list index 2.
		int headerViewCount = lvChannels.getHeaderViewsCount();
		
		int i = position - headerViewCount;
		
		if(i < 0 || i  >= channelItemList.size()){
			
		}else{
			RssFavoriteInfo itemInfo = channelItemList.get(i);
			if(itemInfo != null){
				Intent intent = new Intent(this, RssChannelContentReadActivity.class);
				// Passes a 1-based position, which the reader turns into a 20-item page number.
				intent.putExtra("position", i + 1);
				intent.putExtra("id", itemInfo.getNewsId());
				intent.putExtra("favorite", true);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, 
						R.anim.scale_out_left);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnDone) {
			setFinish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		long tempVersion = UserSharedData.getFavoriteVersion(this);
		// A version change made elsewhere, such as adding or removing a favorite, triggers a full
		// reload.
		if (tempVersion != rssFavoriteVersion) {
			rssFavoriteVersion = tempVersion;
			initTask();
		}
	}
	
	private void favoriteOnPostExecute(){
		// Each add refreshes the view once per entry.
		for(RssFavoriteInfo channelItem  : tempChannelItems){
			adapter.add(channelItem);
		}
		
		adapter.notifyDataSetChanged();
		
		// The buffer is emptied so the same entries are not added twice.
		tempChannelItems.clear();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//列表为空时不显示底部分隔线
		if(totalItemCount == 0){
			lvChannels.setFooterDividersEnabled(false);
		}else{
			lvChannels.setFooterDividersEnabled(true);
		}
	}
	
}
