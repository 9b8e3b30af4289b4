/*
 * Shows one OPDS catalog book and lets the user download it to the local shelf or mark it as a
 * favorite. The activity only hosts an OpdsBookDetailFragment, copying its launch extras into the
 * fragment's arguments. The fragment fills its views from the SearchResultInfo argument. It then
 * posts the BookDetailUrlInfo argument to its Handler, whose URL_READY case chooses which buttons
 * to show and checks the shelf for the book. The download button starts OpdsDownloadActivity for a
 * result, and a successful result queues a download through the injected bridge provider; a
 * broadcast receiver and onResume keep the button in step with the shelf through the shared SSID
 * field.
 */
package com.galrero.opds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.FileManager;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.download.BookDownloadBridgeProvider;
import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.download.util.DownloadingXmlParser;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.dao.SqliteShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.ui.BookReviewActivity;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringHelper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;
import com.galrero.R;
import com.galrero.dao.SqliteBookDownloadAssistDao;
import com.galrero.dao.SqliteLibraryLoginInfoDao;
import com.galrero.document.BookDownloadAssistInfo;
import com.galrero.document.OpdsLoginInfo;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import roboguice.fragment.RoboFragment;

/**
 * Hosting activity: it adds the detail fragment once and reports pause and resume to StatWrapper.
 */
public class OpdsBookDetailActivity extends DefaultFragmentActivity {

	/* 从搜索结果哪里进入OpdsBookDetail页面 */
	public static final int FROM_SEARCH_RESULTS = 0;

	/* 从ISBN页面进入OpdsBookDetail页面 */
	public static final int FROM_ISBN_SCANNER = 1;

	/* 从内容中心进入此界面 */
	public static final int FROM_RSS_CONTENT_CENTER_OPDS = 2;

	/* 从我的收藏里边进入此页面 */
	public static final int FROM_MY_FOVORITE = 3;

	/**
	 * Extra keys, read from the launching intent and stored under the same names in the fragment's
	 * arguments.
	 */
	public static String SEARCH_RESULT_INFO = "searchResultInfo";

	public static String BOOK_TYPE = "bookType";

	public static String DX_NUMBER = "dxNumberUrl";

	public static String D = "d";
	
	public static String LANGUAGE = "language";
	
	public static String URL_INFO = "bookDetailUrlInfo";
	
	public static String JSON_STRING = "jsonString";

	/**
	 * Action that the fragment's receiver listens for; the broadcast's int "ssid" extra is
	 * compared with the book shown.
	 */
	public static final String BOOK_DOWNLOADED = "com.superlib.opdsbookdetail.downloaded";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		// A fragment restored after a configuration change is already attached to the content
		// view, so a second one is added only on first creation.
		if (fm.findFragmentById(android.R.id.content) == null) {
			OpdsBookDetailFragment fragment = new OpdsBookDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(SEARCH_RESULT_INFO, getIntent()
					.getSerializableExtra(SEARCH_RESULT_INFO));
			// Missing extras fall back to book type 1 and language true; the fragment reads
			// BOOK_TYPE only when the file extension gives no type.
			bundle.putInt(BOOK_TYPE, getIntent().getIntExtra(BOOK_TYPE, 1));
			bundle.putString(DX_NUMBER,
					getIntent().getStringExtra(DX_NUMBER));
			bundle.putString(D,
					getIntent().getStringExtra(D));
			bundle.putBoolean(LANGUAGE, getIntent().getBooleanExtra(LANGUAGE, true));
			bundle.putSerializable(URL_INFO,
					getIntent().getSerializableExtra(URL_INFO));
			bundle.putString(JSON_STRING,
					getIntent().getStringExtra(JSON_STRING));
			fragment.setArguments(bundle);
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Plays the slide-out animation instead of the default transition when leaving.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static class OpdsBookDetailFragment extends RoboFragment implements
			View.OnClickListener {
		/* 获取Book实例后的回调 */
		protected static final int PATH_REQUEST = 0;

		/**
		 * Request codes for startActivityForResult: PATH_REQUEST comes from openBook and
		 * DOWNLOAD_OPDS from startOpdsDownloadActivity, and onActivityResult tells them apart.
		 */
		protected static final int DOWNLOAD_OPDS = 1;

		private String TAG = OpdsBookDetailFragment.class.getSimpleName();

		Context mContext;

		@Inject
		public BookDownloadBridgeProvider bdBridgeProvider;

		@Inject
		public IShelfDao shelfDao;

		@Inject
		public SharedPreferences preferences;

		@Inject
		@Named("uniqueId")
		public String uniqueId;

		private View rootView;// 各个控件父view

		private TextView tvTitle;// 书名

		ImageView ivCover;// 图书封面

		private TextView tvAuthor;// 作者

		private TextView tvData;

		private TextView tvIsbn;

		private TextView tvPages;

		private LinearLayout llReadImage;// 开始阅读

		LinearLayout llDownload;// 下载

		private ProgressBar pbWait;

		TextView tvDownload;//下载按钮文本

		private TextView tvContentData;// 内容简介和出版简介

		private ImageView ivBookReView;// 书评

		private ProgressDialog progressDlg;// 对话框

		private List<BookDetailUrlInfo> urlList;

		private AsynPathRequestHelper pathRequestHelper;

		BookDetailHandler mHandler;// handler

		private BookDetailUrlInfo bookDetailUrlInfo;

		private GestureRelativeLayout grlContainer;// 手势响应控件

		private boolean isFavorite = false;// 当前页面图书是否被收藏

		private ScholarshipManager scholarshipManager;

		private GestureDetector gestureDetector;

		private LinearLayout llContent;

		private ImageView ivBack;// 返回

		private ImageView ivFavorite;// 收藏

		private ImageView ivShare;// 分享

		private String content;

		private SearchResultInfo searchResultInfo, searchResultInfo2;

		private String dxNumber;

		private SqliteBookDownloadAssistDao bookDownloadAssistDao;// 用于添加下载助手

		/**
		 * Marks the book as downloaded when a broadcast names its shelf id; a missing "ssid" extra
		 * reads as 0 and is ignored.
		 */
		private BroadcastReceiver downloadedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int ssid = intent.getIntExtra("ssid", 0);
				Log.e("dev1", "接受ssid = " + ssid);
				String intentAciton = intent.getAction();
				if (intentAciton.equals(intentAciton) && ssid != 0) {
					// The int extra is compared as text, so an extra of 12345 matches an SSID of
					// "12345", and the button is then disabled.
					if (null != SSID && SSID.equals(String.valueOf(ssid))) {
						tvDownload.setText("已下载　");
						llDownload.setBackgroundResource(R.color.dark_blue);
						llDownload.setEnabled(false);
					}
				}
			}
		};

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// mContext is the hosting activity; later code casts it back to Activity for back
			// navigation, finishing and finding its parent.
			mContext = getActivity();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.book_detail, null);
			return rootView;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Connected each time the fragment starts and torn down in onStop, so the bridge
			// exists only between those two calls.
			bdBridgeProvider.bridge(mContext);
		}

		@Override
		public void onStop() {
			super.onStop();
			bdBridgeProvider.destroy();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// 当当前书籍被从本地下架时，去除已下载状态
			if(!StringUtil.isEmpty(SSID)){// 当前页面图书如果有SSID
				// SSID must hold a decimal number here, since Integer.valueOf throws on any other
				// text.
				boolean localExistsSsid = shelfDao.isExist(Integer.valueOf(SSID));
				if(!localExistsSsid){//本地书架不存在该图书			
					// Book removed from the shelf while this page was away: restore the enabled
					// light-blue download state that isDownload had turned off.
					tvDownload.setText("下　　载");
					llDownload.setBackgroundResource(R.color.light_blue);
					llDownload.setEnabled(true);
				}
			}
		}
		
		@Override
		public void onDestroy() {
			// The login DAO is created lazily in beginOPDSDownload, so it is null unless a
			// download was started.
			if(loginInfoDao != null){
				loginInfoDao.close();
			}
			// Pairs with the registration at the end of onActivityCreated.
			mContext.unregisterReceiver(downloadedReceiver);
			super.onDestroy();
			
		}
		

		/**
		 * Order matters: initData builds the handler and caches, initView finds the views,
		 * configViews sets searchResultInfo and SSID, and only then can the URL_READY message be
		 * posted.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			initData();

			initView();

			configViews();

			// 设置手势监听器
			setGestureListener();

			initListeners();

			// The override is empty; path results come back through onActivityResult and
			// proccesPathResponse0, and this helper only receives non-OK result codes there.
			pathRequestHelper = new AsynPathRequestHelper() {

				@Override
				protected void proccesPathResponse(String bookProtocol,
				PathResponse resData) {
				}

			}.setContext(mContext);

			configViewsForDifferentType();
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(BOOK_DOWNLOADED);
			mContext.registerReceiver(downloadedReceiver, filter);
		}

		protected void configViewsForDifferentType() {

			// Wraps the single URL_INFO argument in a list; sendToTarget queues it, so
			// dealWithBookDetailUrlInfo runs after onActivityCreated returns.
			BookDetailUrlInfo bookDetailUrlInfo = (BookDetailUrlInfo) getArguments().getSerializable(OpdsBookDetailActivity.URL_INFO);
			List<BookDetailUrlInfo> tempList = new ArrayList<BookDetailUrlInfo>();
			tempList.add(bookDetailUrlInfo);
			mHandler.obtainMessage(BookDetailHandler.URL_READY, tempList).sendToTarget();
		}

		protected void initListeners() {
			llReadImage.setOnClickListener(this);
			llDownload.setOnClickListener(this);
			ivShare.setOnClickListener(this);
			ivBack.setOnClickListener(this);
			ivBookReView.setOnClickListener(this);
			ivFavorite.setOnClickListener(this);
		}

		/**
		 * The handler is built here on the main thread, so messages sent from the recommend-buy
		 * thread or the download listener are handled on the UI thread.
		 */
		protected void initData() {
			urlList = new ArrayList<BookDetailUrlInfo>();
			mHandler = new BookDetailHandler();
			bookDetailUrlInfo = new BookDetailUrlInfo();
			searchResultInfo2 = new SearchResultInfo();
			imgCache = ImageCache.getInstance();
			bookDownloadAssistDao = SqliteBookDownloadAssistDao
					.getInstance(mContext);
			scholarshipManager = ScholarshipManager.getInstance();
		}

		/**
		 * Message codes; URL_READY carries a List of BookDetailUrlInfo, RECOMMEND_BUY_OK carries
		 * the toast text, the others carry nothing.
		 */
		class BookDetailHandler extends Handler {
			private static final int URL_READY = 0;// 解析完成

			private static final int URL_RESET = 2;// 解析重新开始

			private static final int RECOMMEND_BUY_OK = 3;// 推荐购买成功

			private static final int DOWNLOAD_COMPLETED = 4;// 下载完成

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case URL_READY:
						@SuppressWarnings("unchecked")
						List<BookDetailUrlInfo> urlInfo = (List<BookDetailUrlInfo>) msg.obj;
						dealWithBookDetailUrlInfo(urlInfo);
						break;
					case URL_RESET:
						pbWait.setVisibility(View.VISIBLE);
						break;
					// Used for both outcomes of showRecommendBuyDialog; the text tells them apart,
					// and the dialog it showed is closed here.
					case RECOMMEND_BUY_OK:
						String strMsg = (String) msg.obj;
						progressDlg.dismiss();
						ToastManager.showTextToast(mContext, strMsg);

						break;
					// Sent from BookDownloadListener.onCompleted so that the label change runs on
					// the handler's thread.
					case DOWNLOAD_COMPLETED:
						Log.d("dev1", "onCompleted()");
						tvDownload.setText("已下载　");
						break;
					default:
						break;
				}
			}
		}

		/**
		 * A right fling on the container finishes the activity with the helper's animation.
		 */
		private void setGestureListener() {
			gestureDetector = new GestureDetector(mContext,
					new MyGestureListener(mContext) {
						@Override
						public void onFling2RightDetected() {
							AnimationHelper
									.finishWithAnimation((Activity) mContext);
						}
					});
			grlContainer.setGestureDetector(gestureDetector);
		}

		private void initView() {
			grlContainer = (GestureRelativeLayout) rootView
					.findViewById(R.id.grlContainer);
			tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
			ivCover = (ImageView) rootView.findViewById(R.id.ivCover);
			tvAuthor = (TextView) rootView.findViewById(R.id.tvAuthor);
			tvData = (TextView) rootView.findViewById(R.id.tvData);
			tvIsbn = (TextView) rootView.findViewById(R.id.tvIsbn);
			tvPages = (TextView) rootView.findViewById(R.id.tvPages);
			llReadImage = (LinearLayout) rootView.findViewById(R.id.llReadImage);
			llDownload = (LinearLayout) rootView.findViewById(R.id.llDownload);
			tvDownload = (TextView) rootView.findViewById(R.id.tvDownload);
			// The second action button is never used on this page.
			rootView.findViewById(R.id.llButton2).setVisibility(View.GONE);
			tvContentData = (TextView) rootView.findViewById(R.id.tvContentData);
			llContent = (LinearLayout) rootView.findViewById(R.id.llContent);
			pbWait = (ProgressBar) rootView.findViewById(R.id.pbWait);

			View bottomView = rootView.findViewById(R.id.bottom_bar);
			ivBack = (ImageView) bottomView.findViewById(R.id.rss_read_back);
			ivFavorite = (ImageView) bottomView
					.findViewById(R.id.rss_read_collect);
			ivShare = (ImageView) bottomView.findViewById(R.id.rss_read_share);
			ivBookReView = (ImageView) bottomView.findViewById(R.id.book_review);

		}

		/**
		 * The favorite icon starts hidden and disabled; setButtonEnable enables it once URL data
		 * arrives. SSID and DXID both take the search result's ssnum, so they hold the same value
		 * unless SSID is replaced later.
		 */
		protected void configViews() {
			ivFavorite.setVisibility(View.GONE);
			ivFavorite.setEnabled(false);
			searchResultInfo = (SearchResultInfo) getArguments()
					.getSerializable(OpdsBookDetailActivity.SEARCH_RESULT_INFO);
			if (searchResultInfo != null) {
				L.i(TAG, "searchResultInfo:" + searchResultInfo.toString());

				SSID = searchResultInfo.getSsnum();
				DXID = searchResultInfo.getSsnum();

				tvTitle.setText(searchResultInfo.getTitle());
				tvAuthor.setText(searchResultInfo.getTitle());
				tvData.setText(getOpdsAuthor());
				tvIsbn.setText("日期：" + searchResultInfo.getYear());
				tvPages.setText("出版社：" + searchResultInfo.getPublisher());
				Log.d("dev1", "出版日期：" + searchResultInfo.getYear());
				Log.d("dev1", "出版社：" + searchResultInfo.getPublisher());
				llContent.setVisibility(View.VISIBLE);
				// The introduction is rendered as HTML; an empty one hides the whole content
				// section.
				if (!StringUtil.isEmpty(searchResultInfo.getIntroduce())) {
					tvContentData.setText(Html.fromHtml(searchResultInfo
							.getIntroduce()));
				} else {
					llContent.setVisibility(View.GONE);
				}
				pbWait.setVisibility(View.GONE);
				setIvDrawableByImageInstance();
			}
		}

		ImageCache imgCache;
		/**
		 * Loads the cover only when the cover URL is valid and DXID is set. A cached file at the
		 * OPDS cover path for DXID is shown at once; otherwise the image is downloaded to that
		 * path and read back when the task ends, and any miss shows the loading placeholder. DXID
		 * must be numeric here.
		 */
		protected void setIvDrawableByImageInstance() {
			if (StringHelper.isValidateUrl(searchResultInfo.getCoverUrl()) && !StringUtil.isEmpty(DXID)) {
				final String coverPath = PathUtil
						.getLocalOpdsCoverPath(Integer.valueOf(DXID));
				Bitmap bitmap = imgCache.getLocalImgByPath(coverPath);
				if (bitmap != null) {
					ivCover.setImageBitmap(bitmap);
					ivCover.setBackgroundResource(R.drawable.book_cover_bg);
				} else {
					WebImgDownlaodTask task = new WebImgDownlaodTask(mContext);
					task.setAsyncTaskListener(new AsyncTaskListenerImpl() {

						@Override
						public void onPostExecute(Object obj) {
							Bitmap bitmap = imgCache.getLocalImgByPath(coverPath);
							if (bitmap != null) {
								ivCover.setImageBitmap(bitmap);
								ivCover.setBackgroundResource(R.drawable.book_cover_bg);
							} else {
								ivCover.setBackgroundResource(R.drawable.opds_book_loading_cover);
								ivCover.setImageDrawable(null);
							}
						}
					});
					task.execute(
							new String[] { searchResultInfo.getCoverUrl(), PathUtil.getLocalOpdsCoverPath(Integer.valueOf(DXID)) });
				}
			} else {
				ivCover.setBackgroundResource(R.drawable.opds_book_loading_cover);
				ivCover.setImageDrawable(null);
			}
		}

		/**
		 * Same flow as setIvDrawableByImageInstance, but keyed by the resource cover path for
		 * DXID, and the placeholder stays up while the download runs.
		 */
		protected void setIvDrawableByCoverService() {
			if (searchResultInfo.getCoverUrl() != null
					&& !searchResultInfo.getCoverUrl().equals("")) {
				Bitmap bitmap = imgCache.getLocalImgByPath(PathUtil
						.getLocalResourceCoverPath(DXID));
				if (bitmap != null) {
					ivCover.setImageBitmap(bitmap);
					ivCover.setBackgroundResource(R.drawable.book_cover_bg);
				} else {
					ivCover.setBackgroundResource(R.drawable.book_loading_cover);
					ivCover.setImageDrawable(null);
					WebImgDownlaodTask task = new WebImgDownlaodTask(getActivity());
					task.setFromResource(true);
					final String path = PathUtil
							.getLocalResourceCoverPath(DXID);
					task.execute(
							new String[] { searchResultInfo.getCoverUrl(), path });
					task.setAsyncTaskListener(new AsyncTaskListenerImpl() {

						@Override
						public void onPostExecute(Object obj) {
							Bitmap bitmap = imgCache.getLocalImgByPath(path);
							if (bitmap != null) {
								ivCover.setImageBitmap(bitmap);
								ivCover.setBackgroundResource(R.drawable.book_cover_bg);
							} else {
								ivCover.setBackgroundResource(R.drawable.book_loading_cover);
								ivCover.setImageDrawable(null);
							}
						}
					});
				}
			}
		}

		/**
		 * Removes newlines and tabs and adds the author label unless one is present, so
		 * "Li\tMing\n" becomes "作者:LiMing". getAuthor must not be null here.
		 */
		private String getOpdsAuthor() {
			String author = searchResultInfo.getAuthor().replaceAll("\n|\t", "");
			if (!author.contains("作者")) {
				author = "作者:" + author;
			}
			return author;
		}

		/**
		 * Runs when URL_READY arrives: it stores the URL entries and uses searchResultInfo2 only
		 * to fill an author, ISBN or introduction that the primary result left empty. It then
		 * falls back to searchResultInfo2's ssnum for SSID, sets the favorite icon from the
		 * favorites stored under DXID, and configures the buttons from the first entry.
		 */
		private void dealWithBookDetailUrlInfo(List<BookDetailUrlInfo> urlInfo) {
			pbWait.setVisibility(View.GONE);
			addUrlData(urlInfo);
			if (StringUtil.isEmpty(searchResultInfo.getAuthor())
					&& !StringUtil.isEmpty(searchResultInfo2.getAuthor())) {
				tvAuthor.setText("作者:" + searchResultInfo2.getAuthor());
				tvAuthor.setVisibility(View.VISIBLE);
			}

			if (StringUtil.isEmpty(searchResultInfo.getIsbn())
					&& !StringUtil.isEmpty(searchResultInfo2.getIsbn())) {
				tvIsbn.setText("ISBN:" + searchResultInfo2.getIsbn());
				tvIsbn.setVisibility(View.VISIBLE);
			}
			if (StringUtil.isEmpty(content)
					&& !StringUtil.isEmpty(searchResultInfo2.getIntroduce())) {
				content = searchResultInfo2.getIntroduce();
			}

			if (SSID == null) {
				if (searchResultInfo2 != null) {
					SSID = searchResultInfo2.getSsnum();
				}
			}

			isFavorite = scholarshipManager.isInFavorite(DXID);
			if (isFavorite) {
				ivFavorite.setImageResource(R.drawable.rss_collected);
			} else {
				ivFavorite.setImageResource(R.drawable.rss_uncollected);
			}

			// Only the first URL entry drives the buttons, even when several have been added.
			if (urlList.size() > 0) {
				bookDetailUrlInfo = urlList.get(0);
				setButtonEnable();
			}
		}

		/**
		 * Changes nothing when SSID is empty or the book is not on the shelf. Otherwise a
		 * completed flag of 1 shows the downloaded label and any other value shows downloading,
		 * and in both cases the button is darkened and disabled.
		 */
		private void isDownload() {
			Log.i("dev1", "SSID : " + SSID);
			Log.i("dev1", "isExist ? " + (!StringUtil.isEmpty(SSID) && shelfDao.isExist(Integer.parseInt(SSID))));
			
			
			if (!StringUtil.isEmpty(SSID) && shelfDao.isExist(Integer.parseInt(SSID))) {
				Book book = shelfDao.get(Integer.parseInt(SSID),
						SqliteShelfDao.BOOK_INFO_MAPPER);
				if (book.getCompleted() == 1) {
					tvDownload.setText("已下载　");
				} else {
					tvDownload.setText("正在下载");
				}
				llDownload.setBackgroundResource(R.color.dark_blue);
				llDownload.setEnabled(false);
			}
		}

		/**
		 * An EPUB link shows only the download button. Otherwise a read link shows the read
		 * button, and a download link shows the download button, taking SSID from its ssid query
		 * parameter when empty: a link ending in "?ssid=123" gives SSID "123". With neither link,
		 * both buttons are hidden.
		 */
		private void setButtonEnable() {
			if (bookDetailUrlInfo != null) {
				if (bookDetailUrlInfo.getEpuburl() != null
						&& !bookDetailUrlInfo.getEpuburl().equals("")) {
					isDownload();
					llReadImage.setVisibility(View.GONE);
					llDownload.setVisibility(View.VISIBLE);
				} else {
					if (bookDetailUrlInfo.getReadurl() != null
							&& !bookDetailUrlInfo.getReadurl().equals("")) {
						llReadImage.setVisibility(View.VISIBLE);
					}
					if (bookDetailUrlInfo.getDownurl() != null
							&& !bookDetailUrlInfo.getDownurl().equals("")) {
						if (StringUtil.isEmpty(SSID)) {
							SSID = NetUtil.getParam(
									NetUtil.parseUrl(bookDetailUrlInfo.getDownurl()),
									"ssid");
						}
						isDownload();
						llDownload.setVisibility(View.VISIBLE);
					} else {
						// A null read link and an empty one are handled the same way; a non-empty
						// read link leaves the read button shown above.
						if (bookDetailUrlInfo.getReadurl() != null) {
							if (bookDetailUrlInfo.getReadurl().equals("")) {
								llReadImage.setVisibility(View.GONE);
								llDownload.setVisibility(View.GONE);
							}
						} else {
							llReadImage.setVisibility(View.GONE);
							llDownload.setVisibility(View.GONE);
						}
					}
				}
				ivBookReView.setVisibility(View.GONE);
				ivFavorite.setEnabled(true);
			}
		}

		/**
		 * Moves the entries into urlList and empties the caller's list; an empty list changes
		 * nothing.
		 */
		private void addUrlData(List<BookDetailUrlInfo> tempList) {
			if (tempList.size() > 0) {
				urlList.addAll(tempList);
				tempList.clear();
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.llDownload:
					startOpdsDownloadActivity();
					StatWrapper.onDownloadBook(mContext);
					break;
				case R.id.rss_read_share:
					break;
				case R.id.rss_read_back:// 返回
					((Activity) mContext).onBackPressed();
					break;
				case R.id.book_review:
					// Opens reviews only when a comment URL exists, passing dxNumber as the book
					// id.
					if (bookDetailUrlInfo.getCommenturl() != null
							&& !bookDetailUrlInfo.getCommenturl().equals("")) {
						Intent intent = new Intent(mContext, BookReviewActivity.class);
						intent.putExtra("dxid", dxNumber);
						intent.putExtra("commentUrl", bookDetailUrlInfo.getCommenturl());
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
					}
					break;
				case R.id.rss_read_collect:// 收藏按钮
					// Toggles on the flag as it was before the tap; setCollectView then flips the
					// flag and shows the matching toast.
					if (isFavorite) {
						scholarshipManager.deleteFromFavorite(DXID);
						setCollectView(false);
					} else {
						scholarshipManager.add2Favorite(getFavoriteInfo());
						// 更新视图层
						setCollectView(true);
					}
					break;

			}

		}

		private void setCollectView(boolean isFavorite) {
			if (isFavorite) {
				this.isFavorite = true;
				ivFavorite.setImageResource(R.drawable.rss_collected);
				ToastManager.showTextToast(mContext,
						mContext.getString(R.string.message_add_to_favorite));
			} else {
				this.isFavorite = false;
				ivFavorite.setImageResource(R.drawable.rss_uncollected);
				ToastManager.showTextToast(mContext, mContext
						.getString(R.string.message_remove_from_favorite));
			}
		}

		/**
		 * Only the id is set when the book is already a favorite. From onClick it is called only
		 * while isFavorite is false, so every field is filled there; the insert time is in whole
		 * seconds, 12345678 ms giving 12345.
		 */
		private RssFavoriteInfo getFavoriteInfo() {
			RssFavoriteInfo info = new RssFavoriteInfo();
			info.setNewsId(DXID);
			if (!isFavorite) {
				info.setTitle(searchResultInfo.getTitle());
				info.setAuthor(searchResultInfo.getAuthor());
				info.setPubData(searchResultInfo.getYear());
				info.setIsbn(searchResultInfo.getIsbn());
				info.setCover(searchResultInfo.getCoverUrl());
				info.setAbstracts(content);
				info.setDetailUrl(searchResultInfo.getDetailUrl());
				info.setArticle(getArguments().getString(OpdsBookDetailActivity.D));
				info.setResourceType(11);
				info.setInsertTime((int) (System.currentTimeMillis() / 1000));
			}
			return info;
		}

		/**
		 * The network call runs on a new thread, and a result code of 1 counts as success. Both
		 * outcomes come back as RECOMMEND_BUY_OK, which closes the dialog; the dialog is created
		 * once and reused.
		 */
		private void showRecommendBuyDialog() {
			final String url = bookDetailUrlInfo.getRecommendBuyUrl();

			if (progressDlg == null) {
				progressDlg = new ProgressDialog(mContext);
			}
			progressDlg.setMessage("正在推荐购买…");
			progressDlg.show();
			new Thread() {
				public void run() {
					int code = JsonParser.visitForResult(url);
					if (code == 1) {
						mHandler.obtainMessage(BookDetailHandler.RECOMMEND_BUY_OK,
								"推荐购买成功").sendToTarget();
					} else {
						mHandler.obtainMessage(BookDetailHandler.RECOMMEND_BUY_OK,
								"推荐购买失败").sendToTarget();
					}
				};
			}.start();
		}

		private void startOpdsDownloadActivity() {
			Intent intent = new Intent(mContext, OpdsDownloadActivity.class);
			SearchResultInfo searchResult = (SearchResultInfo) getArguments()
					.getSerializable(OpdsBookDetailActivity.SEARCH_RESULT_INFO);
			intent.putExtra("bookUrl", searchResult.getPdfUrl());
			intent.putExtra("title", searchResult.getTitle());
			intent.putExtra("coverUrl", searchResult.getCoverUrl());
			String bookUrl = searchResult.getPdfUrl();
			int type = -1;
			String ext = null;
			if (bookUrl != null) {
				int index = bookUrl.lastIndexOf('.');
				if (index > -1) {
					ext = bookUrl.substring(index);
				}
			}
			if (ext != null) {
				type = Book.getBookType(ext);
			}
			if (type == -1) {// 如果根据文件后缀名无法判断类型，则直接去intent里边取
				type = getArguments().getInt(OpdsBookDetailActivity.BOOK_TYPE);
			}
			Log.i(TAG, "download opds\ntitle:" + searchResult.getTitle()
					+ "\nbookUrl:" + searchResult.getPdfUrl() + "\ncoverUrl:"
					+ searchResult.getCoverUrl() + "\ntype:" + type);
			intent.putExtra("type", type);
			intent.putExtra("disableOnlineLibrary", true);
			// The result returns to onActivityResult under DOWNLOAD_OPDS.
			startActivityForResult(intent, OpdsBookDetailFragment.DOWNLOAD_OPDS);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == PATH_REQUEST) {
				if (resultCode != Activity.RESULT_OK) {
					pathRequestHelper.sendEmptyMessage(resultCode);
				} else {
					int usestyle = data.getIntExtra("usestyle", -1);
					PathResponse response = (PathResponse) data.getSerializableExtra("response");
					String bookUrl = data.getStringExtra("bookProtocal");
					// Only a usestyle of 2 starts a download from the path response; any other
					// value, including the -1 default, does nothing.
					if (usestyle == 2 && proccesPathResponse0(response, bookUrl)) {
						showBookShelfDialog(R.string.already_add_to_bookshelf);
					}
				}
			} else if (requestCode == DOWNLOAD_OPDS) {
				if (resultCode != Activity.RESULT_OK) {
					pathRequestHelper.sendEmptyMessage(resultCode);
				} else {
					// A successful download screen must return a "book" and a "bookUrl" extra.
					Book book = (Book) data.getSerializableExtra("book");
					String bookUrl = data.getStringExtra("bookUrl");
					if (beginOPDSDownload(book, bookUrl)) {
						showBookShelfDialog(R.string.already_add_to_bookshelf);
					}
				}
			}
		}

		private void showBookShelfDialog(int message) {
			// When the activity is embedded in a parent activity, the dialog is built on the
			// parent; otherwise it is built on this activity.
			Context con = ((Activity) mContext).getParent();
			if (con == null) {
				con = mContext;
			}
			new AlertDialog.Builder(con).setTitle(R.string.prompt).setMessage(message)
					.setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoBookShelf();
						}
					}).setNegativeButton(R.string.i_know, null)
					.create().show();
		}

		final void gotoBookShelf() {
			Intent intent = new Intent(mContext, BookShelf.class);
			// CLEAR_TOP reuses a BookShelf already in the task and closes the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}

		/**
		 * Builds a shelf Book from the path response, giving type 5 for media type "book/epubpdg"
		 * and 0 for anything else. It then queues and starts a download and records a
		 * download-assist row with dxNumber and the school id. It returns false when there is no
		 * PDZ URL, when ssid parses to 0, or when an exception is logged; it returns true even if
		 * no handler came back.
		 */
		private boolean proccesPathResponse0(PathResponse resData, String bookProtocol) {
			boolean success = false;
			Book book = new Book();
			book.title = resData.getBookName();
			book.author = resData.getAuthor();
			book.ssid = StringUtil.parseInt(resData.getSSId());
			book.publisher = resData.getPublisher();
			book.publishdate = resData.getPublishDate();
			book.pageNum = resData.getPages();
			book.bookProtocol = bookProtocol;
			if (resData.getMediaType() != null && resData.getMediaType().equals("book/epubpdg")) {
				book.bookType = 5;
			} else {
				book.bookType = 0;
			}
			String bookUrl = resData.getPdzUrl();
			if (bookUrl != null && book.ssid != 0) {
				try {
					// 只对文件名部分做utf-8编码
					int index = bookUrl.lastIndexOf('/');
					if (index > -1) {
						String bookPath = bookUrl.substring(0, index + 1);
						String bookName = bookUrl.substring(index + 1);
						bookUrl = bookPath + URLEncoder.encode(bookName, "utf-8");
					}
					BookDownloadManager.DownloadHandler handler = bdBridgeProvider.addDownloadTask(book,
							new URI(bookUrl), new BookDownloadListener());
					if (handler != null) {
						handler.start();
					}
					BookDownloadAssistInfo assist = new BookDownloadAssistInfo();
					assist.setDxNumber(dxNumber);
					assist.setSsid(String.valueOf(book.getSsid()));
					assist.setUnitid(String.valueOf(SaveLoginInfo.getSchoolId(mContext)));
					bookDownloadAssistDao.insertOrUpdate(assist);
					success = true;
				} catch (IOException e) {
					Log.e(TAG, "", e);
				} catch (URISyntaxException e) {
					Log.e(TAG, "", e);
				}
			}
			return success;
		}

		/**
		 * Adds the book to the downloading list unless its ssid is already there. It clears the
		 * global login name and password and sets them from a stored library login whose site
		 * matches the book URL, then queues the download. A ssid of 0 returns false without doing
		 * anything.
		 */
		private boolean beginOPDSDownload(Book book, String bookUrl) {
			StatWrapper.onOpenBookShelf(mContext);
			if (book.ssid != 0) {
				DownloadingXmlParser downloadingXmlParser = DownloadingXmlParser.getInstance();
				if (downloadingXmlParser.getDownloadingBook(book.ssid) == null) {
					downloadingXmlParser.addDownloadingBook(book.ssid, book.title, bookUrl, book.cover,
							String.valueOf(book.bookType));
				}
				try {
					if (loginInfoDao == null) {
						loginInfoDao = new SqliteLibraryLoginInfoDao(mContext);
					}
					// 找到与图书地址同域的图书馆登录信息
					List<OpdsLoginInfo> loginInfos = loginInfoDao.getAll();
					ConstantModule.LoginName = null;
					ConstantModule.LoginPw = null;
					for (OpdsLoginInfo opdsLoginInfo : loginInfos) {
						int domainPosition = opdsLoginInfo.getMainUrl().indexOf(".");
						String linkStringAfterWWW = opdsLoginInfo.getMainUrl().substring(Math.max(domainPosition, 0));
						if (OpdsSiteActivity.isSameSite(opdsLoginInfo.getMainUrl(), book.bookProtocol)
								&& book.bookProtocol.contains(linkStringAfterWWW)) {
							ConstantModule.LoginName = opdsLoginInfo.getUsername();
							ConstantModule.LoginPw = opdsLoginInfo.getPassword();
						}
					}
					BookDownloadManager.DownloadHandler handler = bdBridgeProvider.addDownloadTask(book, null,
							new URI(bookUrl), new BookDownloadListener(), true);
					if (handler != null) {
						handler.start();
					}
					return true;
				} catch (IOException e) {
					Log.e(TAG, "", e);
				} catch (URISyntaxException e) {
					Log.e(TAG, "", e);
				}
			}
			return false;
		}

		/**
		 * Download callbacks. onStart copies the cover, disables the button and inserts the book
		 * into the shelf under the saved "classify" preference. onCompleted posts
		 * DOWNLOAD_COMPLETED and broadcasts OpdsSiteActivity.BOOK_DOWNLOADED.
		 */
		class BookDownloadListener extends
				BookDownloadManager.PdzListenerAdapter {

			@Override
			public void onStart(Book book, BookDownloadManager.DownloadHandler handler) {
				Log.d("dev1", "onStart()");
				copyOpdsCover2BookFolder();
				tvDownload.setText("正在下载");
				llDownload.setEnabled(false);
				llDownload.setBackgroundResource(R.color.dark_blue);
				String classifyId = preferences.getString("classify", null);
				Log.v(TAG,
						"proccesPathResponse0 bdBridgeProvider.addDownloadTask  BookDownloadManager.PdzListenerAdapter()");
				book.classify = classifyId;
				shelfDao.insert(book);
				BookDownloadManager.getEventAdapter(book);
			}

			@Override
			public void onCompleted(Book book, File pdz, BookDownloadManager.DownloadHandler handler) {
				mHandler.obtainMessage(BookDetailHandler.DOWNLOAD_COMPLETED)
						.sendToTarget();
				Intent intent = new Intent();
				intent.setAction(OpdsSiteActivity.BOOK_DOWNLOADED);
				mContext.sendBroadcast(intent);
			}
		}

		/**
		 * Copies the cached OPDS cover into the book's own cover file, creating one missing parent
		 * directory. The copy is skipped when the target already exists or the source was never
		 * downloaded. The source is found under SSID, while the cover was saved under DXID; both
		 * come from ssnum in configViews. SSID must be numeric.
		 */
		private void copyOpdsCover2BookFolder() {
			String coverPathFrom = PathUtil.getLocalOpdsCoverPath(Integer
					.valueOf(SSID));
			File coverFileTo = UtilBookFileCover.getCoverFile(Integer
					.parseInt(SSID));
			File coverFileFrom = new File(coverPathFrom);
			if (!coverFileTo.getParentFile().exists()) {
				coverFileTo.getParentFile().mkdir();
			}
			if (coverFileTo.exists() == false
					&& coverFileFrom.exists() == true) {
				FileManager fManager = new FileManager();
				fManager.copyFile(coverFileFrom, coverFileTo.getParentFile(),
						coverFileTo.getName());
			}
		}

		/**
		 * Reads ssid and usestyle from the URL query, decoded as GBK: "...?ssid=88&usestyle=2"
		 * gives 88 and 2. A missing or zero ssid returns false, and usestyle 2 for a book already
		 * on the shelf shows an alert and returns false. Otherwise PathRequestActivity is started
		 * for a PATH_REQUEST result; true is returned even when that activity is not found.
		 */
		public boolean openBook(String url, int pageType, int pageNo) {
			boolean success = false;
			int usestyle = -1;
			int ssid = 0;
			List<NameValuePair> list;
			try {
				// Any URI or parse failure returns false before any parameter is read.
				list = URLEncodedUtils.parse(new URI(url), "gbk");
			} catch (Exception e) {
				return success;
			}
			for (NameValuePair p : list) {
				if (p.getName().equals("ssid")) {
					ssid = StringUtil.parseInt(p.getValue());
				} else if (p.getName().equals("usestyle")) {
					usestyle = StringUtil.parseInt(p.getValue());
				}
			}
			if (ssid == 0) {
				return false;
			}
			if (usestyle == 2 && shelfDao.isExist(ssid)) {
				Context con = ((Activity) mContext).getParent();
				if (con == null) {
					con = mContext;
				}
				AlertDialogUtil.alert(con, "这本书已经存在!");
				return false;
			}
			try {
				Log.v("dev2", "--------" + url);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setClass(mContext, PathRequestActivity.class);
				intent.putExtra("bookProtocal", url);
				intent.putExtra("readerAction", ConstantModule.ReaderExAction);
				intent.putExtra("uniqueId", uniqueId);
				intent.putExtra("page_type", pageType);
				intent.putExtra("page_no", pageNo);
				String userName = SaveLoginInfo.getUsername(mContext);
				// Signed-in users other than "guest" are sent as school id plus name, so user
				// "amy" at school 7 becomes "7_amy".
				if (!StringUtil.isEmpty(userName) && !userName.equals("guest")) {
					userName = SaveLoginInfo.getSchoolId(mContext) + "_"
							+ userName;
					intent.putExtra("extra_user_name", userName);
					intent.putExtra("extra_cloud_svr",
							"http://cloud.bookvendor.example/cloud");
				}
				startActivityForResult(intent, PATH_REQUEST);
			} catch (ActivityNotFoundException e) {
				// 找不到阅读页面时仍按已处理返回
			}
			success = true;
			return success;
		}

		/**
		 * Opened lazily by beginOPDSDownload and closed in onDestroy.
		 */
		private SqliteLibraryLoginInfoDao loginInfoDao;

		/**
		 * 重组图书coverurl为中文gb2312编码(此方法会解决编码问题)
		 */
		protected String getDownloadUrl(String downUrl) {
			// Uses the last "coverurl=" only; index + 9 skips the nine characters of that key.
			// Everything after it, including any later parameters, is encoded as one value:
			// "x?a=1&coverurl=c.jpg" keeps "x?a=1&coverurl=" and encodes "c.jpg".
			int index = downUrl.lastIndexOf("coverurl=");
			if (index != -1) {
				int length = downUrl.length();
				String beforIndex = downUrl.substring(0, index + 9);
				String afterIndex = downUrl.substring(index + 9, length);
				String encoded = null;
				try {
					encoded = URLEncoder.encode(afterIndex, "gb2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				downUrl = new StringBuffer(beforIndex).append(encoded).toString();
			}
			return downUrl;
		}

		/**
		 * SSID is the shelf id as text, shared by the receiver, onResume, isDownload,
		 * setButtonEnable and the cover copy; DXID keys the favorite entry and the cached cover.
		 */
		String SSID = null;
		private String DXID = null;

	}
}
