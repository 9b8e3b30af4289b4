/*
 * Shows favorites one per page in a ViewPager and opens at the entry tapped in the list. onCreate
 * reads the tapped entry's id and builds the pager around an empty list. It then works out which
 * 20-item page holds the tapped position and starts a background load of that page. The load task
 * delivers entries one at a time through onUpdateProgress. Each entry is appended to the pager's
 * list, and when its news id matches the intent id, the pager jumps to it. Scroll callbacks show
 * toasts when the user drags at the first or last page.
 */
package com.gartetor.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.dao.SqliteFavoriteDao;
import com.gartetor.scholarship.document.RssPageInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ToastManager;
import com.galrero.task.FavoriteViewPagerContentLoadTask;

import java.util.ArrayList;

/**
 * 对用户收藏的内容进行view界面处理的类
 */
public class RssChannelContentReadActivity extends DefaultFragmentActivity
		implements View.OnClickListener, WebClient.WebClientListener,
		ViewPager.OnPageChangeListener {

	/**
	 * News id of the tapped favorite, compared with each loaded entry to choose the starting page.
	 */
	protected String intentId;
	private ViewPager viewPager;
	private View viewPagerLayout;
	private Context context;
	private RssViewPagerFragmentAdapter adapter;
	/**
	 * The same list instance is given to the pager adapter and read by onPageScrolled to find the
	 * last index.
	 */
	private ArrayList<RssFavoriteInfo> channelItemList;
	private SqliteFavoriteDao favoriteDao;
	private View pbWait;

	/**
	 * Page numbers are 1-based; getFavoriteViewPagerInfo replaces this from the intent.
	 */
	private int nowPage = 1;

	/**
	 * Starts true and is set false once a load finds more pages beyond nowPage. The last-article
	 * toast shows only while it is true.
	 */
	protected boolean loadingMore = true;

	private String TAG = RssChannelContentReadActivity.class.getSimpleName();

	private boolean isDragging = false;

	/**
	 * Count of entries delivered so far. At each delivery it equals the index that entry gets in
	 * the pager list.
	 */
	private int positionFromFavoriteActivity = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		
		intentId = getIntent().getStringExtra("id");
		
		// The order matters: injectViews must find viewPager before setViewPager uses it, and
		// setViewPager must create the adapter and DAO before the load task touches them.
		injectViews();

		setViewPager();

		getFavoriteViewPagerInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void setViewPager() {
		// The favorites store is opened for the currently logged-in username.
		favoriteDao = SqliteFavoriteDao.getInstance(getApplicationContext(),
				SaveLoginInfo.getUsername(this));
		channelItemList = new ArrayList<RssFavoriteInfo>();
		adapter = new RssViewPagerFragmentAdapter(getSupportFragmentManager(),
				channelItemList);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);
	}

	private void getFavoriteViewPagerInfo() {
		// position is 1-based from the list screen and pages hold 20 items. Positions 1 to 20 give
		// page 1, 21 gives page 2, and 45 gives 44/20+1 = 3. A missing extra (0) gives (-1)/20+1 =
		// 1, because Java integer division truncates toward zero.
		nowPage = (getIntent().getIntExtra("position", 0) - 1) / 20 + 1;
		initFavoriteLoadTask();
	}

	private void initFavoriteLoadTask() {

		FavoriteViewPagerContentLoadTask favoriteLoadTask = new FavoriteViewPagerContentLoadTask(
				this);

		favoriteLoadTask.setFavoriteDao(favoriteDao);

		favoriteLoadTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				pbWait.setVisibility(View.VISIBLE);
				// Clearing before loading keeps entries from an earlier load out of the pager.
				adapter.clear();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				favoriteOnUpdateProgress(obj);
			}

			@Override
			public void onPostExecute(Object obj) {

				RssPageInfo pageInfo = (RssPageInfo) obj;

				// The spinner is hidden 500 ms later, posted so the thread delivering
				// onPostExecute is not held.
				pbWait.postDelayed(new Runnable() {

					@Override
					public void run() {
						pbWait.setVisibility(View.GONE);
					}
				}, 500);

				// For example, totalPage 3 with nowPage 1 means more pages exist, so loadingMore
				// becomes false and the last-article toast is suppressed.
				if (pageInfo.getTotalPage() > nowPage) {
					loadingMore = false;
				}

			}

		});

		// The page number must be set before execute, because the task reads it when it runs.
		favoriteLoadTask.setPageNo(nowPage);
		favoriteLoadTask.execute();
	}

	private void injectViews() {
		viewPagerLayout = LayoutInflater.from(this).inflate(
				R.layout.rss_channel_content_viewpager, null);
		setContentView(viewPagerLayout);
		viewPager = (ViewPager) viewPagerLayout
				.findViewById(R.id.vpReadContent);
		pbWait = viewPagerLayout.findViewById(R.id.pbWait);
	}

	@Override
	public void onClick(final View v) {

	}

	@Override
	public void onOverridUrlLoading(final WebView view, final String url) {
		// Any link followed inside a page loads in that same WebView.
		view.loadUrl(url);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
		Log.i(TAG, "arg0 = " + state);
		// The edge toasts fire only while the user is dragging, not during settling.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isDragging = true;
		} else {
			isDragging = false;
		}
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset,
			final int positionOffsetPixels) {
		Log.i(TAG, "position = " + position + " , " + "positionOffset = "
				+ positionOffset + " , " + "positionOffsetPixels = "
				+ positionOffsetPixels);
		// Position 0 with zero pixel offset during a drag means the first page is held in place
		// against a backward pull.
		if (position == 0 && positionOffsetPixels == 0 && isDragging) {
			ToastManager.showTextToast(this,
					getString(R.string.message_fisrt_article));
		} else if (position == channelItemList.size() - 1
				&& positionOffsetPixels == 0 && loadingMore && isDragging) {
			ToastManager.showTextToast(context, R.string.message_last_article);
		}
	}

	@SuppressWarnings("unused")
	private void loadMoreFavoriteChannels() {
		nowPage++;

		FavoriteViewPagerContentLoadTask moreTask = new FavoriteViewPagerContentLoadTask(
				this);

		moreTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onUpdateProgress(Object obj) {
				favoriteOnUpdateProgress(obj);
			}

			@Override
			public void onPostExecute(Object obj) {

			}

		});

		moreTask.setFavoriteDao(favoriteDao);

		moreTask.setPageNo(nowPage);

		moreTask.execute();

	}

	@Override
	public void onPageSelected(final int position) {

	}

	@Override
	public void onPageStarted(final WebView view, final String url,
			final Bitmap favicon) {

	}

	@Override
	public void onPageFinished(final WebView view, final String url) {

	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {

	}

	@Override
	public void onReceivedSslError(final WebView view,
			final SslErrorHandler handler, final SslError error) {

	}

	@Override
	public void onBackPressed() {
		finish();
		// The exit animation is applied right after finish so it replaces the default transition.
		overridePendingTransition(R.anim.scale_in_left,
				R.anim.slide_out_right);
	}

	private void favoriteOnUpdateProgress(final Object obj) {
		RssFavoriteInfo channelItemInfo = (RssFavoriteInfo) obj;
		adapter.add(channelItemInfo);
		adapter.notifyDataSetChanged();
		// The counter is read before it is incremented, so the first delivered entry maps to page
		// 0.
		if (channelItemInfo.getNewsId().equals(intentId)) {
			viewPager.setCurrentItem(positionFromFavoriteActivity);
		}
		positionFromFavoriteActivity++;
	}
	
}
