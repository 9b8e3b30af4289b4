/*
 * Shows an OPDS catalogue as a stack of sliding list levels inside a gesture-aware container,
 * starting from the library passed in the launching intent. One shared IReaderEx holds the site's
 * root path, search URL, stored credentials and the current next-page link, and every load goes
 * through it. Opening a directory, login entry or search creates a new level with its own holder
 * and adapter, and that level's load runs when its slide-in animation ends. Back, a right fling or
 * a level's home button pops levels, cancelling their tasks. Data entries open a detail or
 * download screen, and a confirmed download is queued here and added to the bookshelf.
 */
package com.galrero.opds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.FileManager;
import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.download.BookDownloadBridgeProvider;
import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.download.util.DownloadingXmlParser;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.util.Entry;
import com.elnoren.util.IReader;
import com.elnoren.util.Link;
import com.elnoren.util.Md5Util;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.AnimationListenerImpl;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;
import com.galrero.R;
import com.galrero.dao.SqliteLibraryDao;
import com.galrero.dao.SqliteLibraryLoginInfoDao;
import com.galrero.document.OpdsLibraryInfo;
import com.galrero.document.OpdsLoginInfo;
import com.galrero.task.ContentCenterOpdsSiteLoadTask;
import com.galrero.util.IReaderEx;
import com.galrero.util.OnControlTaskListener;
import com.galrero.util.OpdsLibrariesManager;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the scroll listener for every level's list, and as the click listener for the base
 * level's search button.
 */
public class OpdsSiteActivity extends DefaultActivity implements AbsListView.OnScrollListener, View.OnClickListener  {

	private final String TAG = OpdsSiteActivity.class.getSimpleName();
	
	/**
	 * Adapter of the most recently pushed level; it stays null until the first level is pushed,
	 * because the root adapter built in onCreate is kept only in the root holder.
	 */
	OpdsSiteAdapter opdsContentAdapter;
	private ListView lvCataContent;
	private TextView tvTitle;
	private View vContent;
	private Context context;
	
	/**
	 * A single reader shared by all levels, so its path, subtitle and next-page link always
	 * describe the most recent load, whichever level started it.
	 */
	protected IReaderEx iReader;
	/**
	 * The view two below the top of the stack, hidden while a new level slides in so only two
	 * levels are drawn during the transition.
	 */
	private View prevContent;
	private Animation animLeftIn;
	private Animation animLeftOut;
	private Animation animRightIn;
	private Animation animRightOut;
	/**
	 * Start/cancel pair for the latest loadOpdsSiteData call; the slide-in animation's end runs it
	 * and onBackPressed cancels it.
	 */
	private OnControlTaskListener mControlTaskListener;
	/**
	 * True while a slide animation runs; item clicks are ignored and showSubContent does nothing
	 * until it resets.
	 */
	protected boolean isInitContent;
	/**
	 * Remembered from the last successful login submission to prefill the next login dialog;
	 * lastPassword plays the same role.
	 */
	protected String lastUsername;
	protected String lastPassword;
	protected SqliteLibraryLoginInfoDao loginInfoDao;
	private ProgressBar pbChannelWait;
	private ImageView btnSearch;
	/**
	 * Stack of level views: index 0 is the root view and the last element is the visible level,
	 * whose tag is the holder getCurHolder returns.
	 */
	private ArrayList<View> subContents;
	private GestureRelativeLayout subscriptionContentConter;
	private SqliteLibraryDao libraryDao;
	private OpdsLibraryInfo library;
	private String lastSearchWord;
	private GetSearchPathHandler getSearchPathHandler;
	/**
	 * Set by a level's home button so the next pop unwinds through intermediate levels rather than
	 * just one.
	 */
	protected boolean backToOpdsHome;
	private LocalLoginHandler opdsLoginHandler = new LocalLoginHandler();
	/**
	 * Query-parameter markers tried in this order by getSearchStr when the search path has no
	 * {searchTerms} placeholder.
	 */
	protected String[] searchStrs = {"search=", "query=", "q=", "param=term="};
	private GestureDetector gestureDetector;
	/**
	 * Request code for the detail screen; onActivityResult acts only on ACTIVITY_DOWNLOAD_OPDS
	 * results.
	 */
	private final int GOTOBOOKSHELF_REQUEST_CODE = 64;
	
	@Inject private SharedPreferences preferences;
	@Inject protected IShelfDao shelfDao;
	@Inject private BookDownloadBridgeProvider bdBridgeProvider;
	
	/**
	 * Action handled by bookDownLoadedReceiver, which onCreate registers and onDestroy
	 * unregisters.
	 */
	public static final String BOOK_DOWNLOADED = "com.superlib.opds.downloaded";
	 
	protected static final int ACTIVITY_DOWNLOAD_OPDS = 1026562;
	private final static int DOWNLOAD_COMPLETED = 1;
	/**
	 * Created during activity construction, so refreshes posted through it run on the main thread
	 * whichever thread sends DOWNLOAD_COMPLETED.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETED:
				// 下载完成
				opdsContentAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * onStart copies the book's cached cover first, then inserts the book into the shelf under the
	 * preferred classify id.
	 */
	class BookDownloadListener extends BookDownloadManager.PdzListenerAdapter {
		
		@Override
		public void onStart(Book book, BookDownloadManager.DownloadHandler handler) {
			// The cover is copied before the shelf insert so the shelf entry can find its cover
			// file when it is first shown.
			copyOpdsCover2BookFolder(book.ssid);
			// A null classify id is stored as-is when the preference was never set.
			String classifyId = preferences.getString("classify", null);
			book.classify = classifyId;
			shelfDao.insert(book);
			opdsContentAdapter.notifyDataSetChanged();
			BookDownloadManager.getEventAdapter(book);
		}
		
		@Override
		public void onCompleted(Book book, File pdz, BookDownloadManager.DownloadHandler handler) {
			// The refresh goes through the main-thread handler instead of touching the adapter
			// directly from this callback.
			OpdsSiteActivity.this.handler.obtainMessage(DOWNLOAD_COMPLETED).sendToTarget();
			
			Intent intent = new Intent();
			intent.setAction(OpdsBookDetailActivity.BOOK_DOWNLOADED);
			intent.putExtra("ssid", book.ssid);
			L.i("发送ssid = " + book.ssid);
			sendBroadcast(intent);
		}
	}
	
	
	 /**
	  * The launching intent must carry a serializable OpdsLibraryInfo under "library"; every later
	  * step reads from it.
	  */
	 @Override    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.content_center);
		
		injectViews();
		
		subContents = new ArrayList<View>();
		subContents.add(vContent);
		
		animRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		animRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		animLeftIn = AnimationUtils.loadAnimation(this, R.anim.scale_in_left);
		animLeftOut = AnimationUtils.loadAnimation(this, R.anim.scale_out_left);
		
		libraryDao = new SqliteLibraryDao(context);
		OpdsLibrariesManager.initOpdsLibraryData(context, libraryDao);
		iReader = new IReaderEx();
		getSearchPathHandler = new GetSearchPathHandler();
		// The login handler is attached before any load so login failures during the root feed
		// already reach a dialog.
		iReader.setLoginHandler(opdsLoginHandler);
		
		library = (OpdsLibraryInfo) getIntent().getSerializableExtra("library");
		Log.i("wsg", library.getSearchUrl() + " , " + library.getMainUrl());
		iReader.setSearchUrl(library.getSearchUrl());
		iReader.setInitPath(library.getMainUrl());
		// Runs after setInitPath because stored credentials are keyed by the MD5 of the init path.
		initIReaderLoginInfo();
		
		// The holder's own inflated view is not added; only its adapter, progress bar and paging
		// fields are used, and tagging the root views lets getCurHolder and onScroll find it.
		SubContentViewHolder holder = initSubContent(false);
		vContent.setTag(holder);
		holder.pbChannelWait = pbChannelWait;
		lvCataContent.setTag(holder);
		lvCataContent.setOnScrollListener(this);
		
		tvTitle.setText(library.getTitle());
		ArrayList<Map<String, Entry>> contentList = new ArrayList<Map<String, Entry>>();
		OpdsSiteAdapter opdsSiteAdapter = new OpdsSiteAdapter(context, contentList);
		holder.opdsAdapter = opdsSiteAdapter;
		lvCataContent.setAdapter(opdsSiteAdapter);
		// withAnim is false, so the root load starts immediately and is not deferred to an
		// animation.
		loadOpdsSiteData(holder, library.getMainUrl(), false, null);
		btnSearch.setVisibility(View.VISIBLE);
		
		lvCataContent.setOnItemClickListener(onItemClickListener);
		
		btnSearch.setOnClickListener(this);
		
		// A right fling acts like back: it pops a level if one is above the root, otherwise it
		// finishes with the reverse transition.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				if(subContents.size() > 1) {
					showSubContent(false);
				} else {
					OpdsSiteActivity.this.finish();
					OpdsSiteActivity.this.overridePendingTransition(
							R.anim.scale_in_left, R.anim.slide_out_right);
				}
			}
		});
		subscriptionContentConter.setGestureDetector(gestureDetector);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(BOOK_DOWNLOADED);
		registerReceiver(bookDownLoadedReceiver, filter);
	}
	 
	private BroadcastReceiver bookDownLoadedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes only once a level has been pushed, since opdsContentAdapter is null before
			// that.
			if(intent.getAction().equals(BOOK_DOWNLOADED)) {
				if(opdsContentAdapter != null)
					opdsContentAdapter.notifyDataSetChanged();
			}
		}
	};

	private void injectViews() {
		subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
	 	vContent = findViewById(R.id.llContentCenter);
		tvTitle = (TextView) vContent.findViewById(R.id.tvTitle);
	 	btnSearch = (ImageView)vContent.findViewById(R.id.btnSearch);
	 	btnSearch.setVisibility(View.VISIBLE);
	 	lvCataContent = (ListView)vContent.findViewById(R.id.lvContent);
	 	pbChannelWait = (ProgressBar)findViewById(R.id.pbContentWait);
	 }

	/**
	 * Loads path into holder's adapter through the shared reader. A null isloadingMore clears the
	 * adapter first, while any non-null value appends, which the login retry uses. With withAnim
	 * the task is deferred to the end of the slide-in; otherwise it runs at once. The library row
	 * is looked up by the MD5 of the reader's init path.
	 */
	protected void loadOpdsSiteData(final SubContentViewHolder holder, final String path, final boolean withAnim, final String isloadingMore) {
			final ContentCenterOpdsSiteLoadTask opdsTask = new ContentCenterOpdsSiteLoadTask(context);
			final OpdsLibraryInfo libraryInfo = libraryDao.get(Md5Util.strToMd5(iReader.getInitPath()));
			// A stored library with no search URL triggers a background lookup that can still show
			// or hide the search button.
			if(libraryInfo != null && StringUtil.isEmpty(libraryInfo.getSearchUrl())) {
				startGetSearchPathThread(holder);
			}
			opdsTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
 				@Override	
				public void onPreExecute() {
					 if(isloadingMore == null)
						 holder.opdsAdapter.clear();
				 } 

				@Override
				public void onUpdateProgress(Object obj) {
					opdsOnUpdateProgress(holder, obj);
 				}

				@Override
				public void onPostExecute(Object obj) {
					// countCurPage records how many entries this page left, which onScroll
					// compares against when the list fits on one screen.
					holder.countCurPage = holder.opdsAdapter.getCount();
					holder.opdsAdapter.notifyDataSetChanged();
					if(holder.opdsAdapter.getCount() <= 0)
						ToastManager.showTextToast(context, R.string.opds_no_book);
					
					// loadingMore is reset only when the reader reports a next page, so a level
					// whose last page has loaded stops starting further loads.
					if(iReader.getNextpage() != null) {
						if(iReader.getNextpage().getLinkhref() != null) {
							holder.nextPage = iReader.getNextpage();
						} 
						holder.loadingMore = false;
					}
					
					// 更新library描述和搜索路径
					L.i(TAG, "init path:" + iReader.getInitPath() + "\npath:" + iReader.getPath());
					// Summary and search URL are saved only when the site's root feed itself was
					// loaded, not for sub-feeds.
					if(iReader.getInitPath().equals(iReader.getPath())) {
						if(iReader.getSubtitle() != null && !iReader.getSubtitle().equals("")) {
							L.i(TAG, "update summary :" + iReader.getSubtitle() + "\nfor path:" + iReader.getPath());
							libraryInfo.setSummary(iReader.getSubtitle().replaceAll("\n|\t", ""));
						}
						if(iReader.getSearchUrl() != null) {
							L.i(TAG, "update search url :" + iReader.getSearchUrl() + "\nfor path:" + iReader.getPath());
							libraryInfo.setSearchUrl(iReader.getSearchUrl());
						}
						libraryDao.update(libraryInfo);
					}
					
					if(holder.pbChannelWait != null)
						holder.pbChannelWait.setVisibility(View.GONE);
				}
			});
			
			// Credentials are reloaded before every load so a login saved or deleted since the
			// last request takes effect.
			initIReaderLoginInfo();
			// Clearing the next page stops a stale link from the previous level being used for
			// paging before this load sets its own.
			iReader.setNextpage(null);
			opdsTask.setIReader(iReader);
			holder.opdsTask = opdsTask;
			// Login errors from this load are routed to this holder so a retry reloads into the
			// right level.
			opdsLoginHandler.setHolder(holder);
			
 			 L.i(TAG, "load opds site path:" + path);
 			 // Replaced on each call, so back and the animation end only act on the most recent
 			 // load.
 			 mControlTaskListener = new OnControlTaskListener() {
				@Override
				public void onExecuteTask() {
					opdsTask.execute(path);
				}
				
				@Override
				public void onCancelTask() {
					opdsTask.cancel(true);
				}
			};
			if(withAnim) {
				showSubContent(true);
			} else {
				opdsTask.execute(path);
			}
 		}


	/**
	 * Fetches the search path on a new thread; the shared handler's holder is overwritten, so
	 * replies apply to the level of the latest call.
	 */
	protected void startGetSearchPathThread(SubContentViewHolder holder) {
		GetSearchPathThread getSearchPathThread = new GetSearchPathThread();
		getSearchPathThread.setHolder(holder);
		getSearchPathHandler.setHolder(holder);
		getSearchPathThread.setHandler(getSearchPathHandler);
		getSearchPathThread.start();
	}
	
	/**
	 * Receives the lookup result on the main thread and shows or hides the search button of the
	 * holder last set.
	 */
	private class GetSearchPathHandler extends Handler {
		public static final int HAS_SEARCH_PATH = 1;
		public static final int NOT_HAS_SEARCH_PATH = 2;
		private SubContentViewHolder holder;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HAS_SEARCH_PATH:
					// Skips view updates once the activity is finishing, since the thread may
					// answer late.
					if(!isFinishing()) {
						getHolder().btnSearch.setVisibility(View.VISIBLE);
						if(msg.obj != null) {
							// The library row is found by the MD5 of the static IReader.path and
							// rewritten only when its stored URL is missing or differs.
							OpdsLibraryInfo libraryInfo = libraryDao.get(Md5Util.strToMd5(IReader.path));
						if(libraryInfo != null && (libraryInfo.getSearchUrl() == null || !libraryInfo.getSearchUrl().equals(msg.obj))) {
							// update the stored search url of the library
							libraryInfo.setSearchUrl((String)msg.obj);
							libraryDao.update(libraryInfo);
							}
						}
					}
					break;
				case NOT_HAS_SEARCH_PATH:
					if(!isFinishing()) {
						getHolder().btnSearch.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
		}
		
		private SubContentViewHolder getHolder() {
			return holder;
		}

		public void setHolder(SubContentViewHolder holder) {
			this.holder = holder;
		}
	}
	
	/**
	 * getSearchpath is called off the main thread; nothing is posted when no holder is set or the
	 * holder's level was popped, which clearSubContentData marks through isCanceled.
	 */
	public class GetSearchPathThread extends Thread {
		private Handler handler;
		private SubContentViewHolder holder;

		@Override
		public void run() {
			super.run();
			String searchPath = iReader.getSearchpath();
			if(searchPath != null
					&& !searchPath.equals("")
					&& holder != null
					&& !holder.isCanceled) {
				handler.obtainMessage(GetSearchPathHandler.HAS_SEARCH_PATH, searchPath).sendToTarget();
			} else if (holder != null && !holder.isCanceled) {
				handler.sendEmptyMessage(GetSearchPathHandler.NOT_HAS_SEARCH_PATH);
			}
		}

		public void setHandler(Handler getSearchPathHandler) {
			this.handler = getSearchPathHandler;
		}

		public void setHolder(SubContentViewHolder holder) {
			this.holder = holder;
		}
	}


	/**
	 * Each progress object is one entry map appended to the list as it is parsed. For a data entry
	 * with a cover link, the cover is downloaded to a local path named by the ssid built from the
	 * cover and book URLs, the same ssid gotoBookDetailActivity sets as ssnum, and the list is
	 * redrawn when it arrives.
	 */
	private void opdsOnUpdateProgress(final SubContentViewHolder holder, Object obj) {
		@SuppressWarnings("unchecked")
		Map<String, Entry> entryInfo = (Map<String, Entry>) obj;
		holder.opdsAdapter.add(entryInfo);
		Entry dataEntry = entryInfo.get(ContentCenterOpdsSiteLoadTask.OPDS_ISDATA);
		if(dataEntry != null && dataEntry.getBookcover() != null 
				&& dataEntry.getBookcover().getLinkhref() != null) {
			WebImgDownlaodTask task = new WebImgDownlaodTask(context);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object obj) {
					holder.opdsAdapter.notifyDataSetChanged();
				}
			});
			task.execute(dataEntry.getBookcover().getLinkhref(),
					PathUtil.getLocalOpdsCoverPath(
							Md5Util.buildSsidByUrl(getCoverUrl(dataEntry), getBookUrl(dataEntry))));
		}
	}
	
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				// Clicks are dropped with no network or during a slide animation.
				if(noNetwork()) return;
				if(isInitContent) {
					L.i(TAG, "is init content " + isInitContent);
					return;
				}
				// A position at or past the adapter count is the footer row, not an entry.
				if(position >= getCurHolder().opdsAdapter.getCount()) {
					return;
				}
				L.i(TAG ,"onItemClick ++");
				Map<String, Entry> map = getCurHolder().opdsAdapter.getItem(position);
				// The adapter decides the entry's kind and calls exactly the matching callback
				// below.
				getCurHolder().opdsAdapter.handleEntryType(new OpdsSiteAdapter.EntryTypeHandler() {

 					@Override
					public void isDirEntry(Entry dirEntry) {
  						// initOpdsSiteList pushes the new level first, so the following
  						// getCurHolder sets the title on that new level.
  						loadOpdsSiteData(initOpdsSiteList(), dirEntry.getLink().getLinkhref(), true, null);
						getCurHolder().tvSubTitle.setText(dirEntry.getTitle());
					}
					
					@Override
					public void isDataEntry(Entry dataEntry) {
  						gotoBookDetailActivity(dataEntry);
					}
					
					@Override
					public void isLoginEntry(Entry loginEntry) {
						// The dialog is shown only when no credentials are stored for this site;
						// otherwise the login link is opened directly with the stored ones.
						if(loginInfoDao != null 
								&& loginInfoDao.get(Md5Util.strToMd5(iReader.getInitPath())) == null) { 
							showOpdsLoginAlert(getString(R.string.opds_login_title), loginEntry, null);
						} else {
							loadOpdsSiteData(initOpdsSiteList(), loginEntry.getLink().getLinkhref(), true, null);
							getCurHolder().tvSubTitle.setText(loginEntry.getTitle());
						}
					}
					
					@Override
					public void isLogoutEntry(Entry logoutEntry) {
						// Deleting the stored credentials means the next initIReaderLoginInfo
						// sends none; the level is then popped.
						if(loginInfoDao.delete(Md5Util.strToMd5(iReader.getInitPath()))) {
							Log.e(TAG, "delete success");
						} else {
							Log.e(TAG, "delete failed");
						}
						onBackPressed();
					}

					@Override
					public void isRegisterEntry(Entry registerEntry) {
						// Opens the registration link in an external viewer; a failure, such as no
						// app to handle it, is only printed.
						try{
							Uri uri = Uri.parse(registerEntry.getLink().linkhref);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void isNullEntry() {
					}

 				}, map);
			}
	}; 
	
	/**
	 * Every new level gets its own adapter. opdsContentAdapter always refers to the newest one,
	 * which the broadcast receiver and onResume refresh.
	 */
	private SubContentViewHolder initOpdsSiteList() {
		// The adapter receives shelfDao and the book-row layout, unlike the root adapter built in
		// onCreate.
		ArrayList<Map<String, Entry>> entries = new ArrayList<Map<String,Entry>>();
		opdsContentAdapter = new OpdsSiteAdapter(context, entries, shelfDao, R.layout.opds_search_book_list_item);
		// The row's add-to-shelf button opens the download screen, not a direct download.
		opdsContentAdapter.setAddToBookShelfListener(new OpdsSiteAdapter.BtnAddToBookShelfListener() {

			@Override
			public void addToBookShelf(Entry dataEntry) {
				downloadOpdsBook(dataEntry);
			}
		});
		
		SubContentViewHolder holder = initSubContent(true);
		holder.btnOpdsHome.setVisibility(View.GONE);
		// Sets backToOpdsHome so showSubContent unwinds toward the site's home feed.
		holder.btnOpdsHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToOpdsHome = true;
				showSubContent(false);
			}
		});
		holder.lvContent.setAdapter(opdsContentAdapter);
		// Each level gets its own search button listener; the base level's uses onClick.
		holder.btnSearch.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showSearchAlert();
			} 
		});
		
		holder.opdsAdapter = opdsContentAdapter;
		holder.lvContent.setOnItemClickListener(onItemClickListener);
		
		return holder;
	}

	@Override
	public void onBackPressed() {
		// The pending load is cancelled before popping, so a task deferred to an animation doesn't
		// start for a level being left.
		if(subContents.size() > 1) {
			if(mControlTaskListener != null)
				mControlTaskListener.onCancelTask();
			showSubContent(false);
		 	
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
		
 	}
	
	private void showSearchAlert() {
		 
		// Search is offered only when the reader has a search URL; otherwise a toast says the
		// source has no search.
		if(iReader != null && iReader.getSearchUrl() != null) {
 	 		View view = getDialogView();
 	 		
 	 		TextView tvTitleManual = (TextView) view.findViewById(R.id.tvTitle);
 	 		tvTitleManual.setText("搜索图书");
 	 		
 	 		TextView tvLabel1 = (TextView) view.findViewById(R.id.label1);
 	 		LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.sublayout2);
 	 		// The shared alert layout has two input rows; the second and the first label are
 	 		// hidden to leave one keyword field.
 	 		layout2.setVisibility(View.GONE);
 	 		tvLabel1.setVisibility(View.GONE);
 	 		
 			final EditText edit1 = (EditText) view.findViewById(R.id.myedit1);
 	 		edit1.setHint("请输入关键词");
 	 		if(lastSearchWord != null && !lastSearchWord.equals("")) {
 				edit1.setText(lastSearchWord);
 			}
 			
			final Dialog dialog = createDialog();
			
			view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnOpdsSearchBooksOnClicked(edit1, dialog);
				}
			});
			
			view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	 		setDialogView(view, dialog);
			dialog.show(); 		
 		} else {
 			ToastManager.showTextToast(context, "当前书源未提供搜索功能");
 		}
		
 	}

	/**
	 * An empty keyword only shows a toast and leaves the dialog open. Otherwise the keyword is
	 * remembered, a URL is built from the reader's search path, a results level is pushed and the
	 * dialog closes.
	 */
	private void btnOpdsSearchBooksOnClicked(EditText edit1, Dialog dialog) {
 			String name = edit1.getText().toString();
 			if(name == null || name.equals(""))
 				ToastManager.showTextToast(context, "关键词不能为空");
 			if(name != null && !name.equals("")) {
 				lastSearchWord = name;
 				String searchStr = getSearchStr(iReader.getSearchpath(), name);
 				if(searchStr != null) {
 					L.i(TAG, searchStr);
 					loadOpdsSiteData(initOpdsSiteList(), 
 		 						searchStr.replace("{searchTerms}", Uri.encode(name)), 
 		 						true, 
 		 						null);
 					getCurHolder().tvSubTitle.setText("搜索结果");
 					dialog.dismiss();
 				} else {
 					L.i(TAG, "search path is null!");
 				}
 		 				
 			}
	}

	protected String getSearchStr(String searchpath, String name) {
		 
		if(searchpath == null) {
			if(library.getSearchUrl() != null) {
				searchpath = library.getSearchUrl(); 
			} else {
				return null;
			}
		}
		 if(searchpath.indexOf("{searchTerms}") == -1) {
 			for(int i = 0; i < searchStrs.length; i++) {
 				if(searchpath.indexOf(searchStrs[i]) != -1) {
 					String searchStrTmp = searchpath.substring(0, searchpath.indexOf(searchStrs[i]) + searchStrs[i].length());
 					return searchStrTmp +
 											Uri.encode(name);
 				}
 			}
 			return searchpath + Uri.encode(name);
 		} else {
 			return searchpath.replace("{searchTerms}", Uri.encode(name));
 		}
	}

	/**
	 * Needs at least two views on the stack, since it reads the top and the one below; callers
	 * push before showing and pop only when more than one level exists. show=true slides the top
	 * in and runs the pending load at the end. show=false slides the top out and removes it.
	 */
	private void showSubContent(boolean show) {
		if(!isInitContent) {
 			final View vSubContent = subContents.get(subContents.size() - 1);
			View vContent = subContents.get(subContents.size() - 2);
			if(subContents.size() >= 3) {
				prevContent = subContents.get(subContents.size() - 3);
			}
 			
 			if(show) {
				if(prevContent != null)
					prevContent.setVisibility(View.GONE);
 		  		vSubContent.setVisibility(View.VISIBLE);
 				vSubContent.setPadding(0, 0, 0, 0);
			 	vSubContent.startAnimation(animRightIn);
 				
 				// isInitContent is held for the whole animation, blocking clicks and nested
 				// transitions; the deferred load starts only at the end.
 				animRightIn.setAnimationListener(new AnimationListenerImpl() {
 					@Override
					public void onAnimationStart(Animation animation) {
						isInitContent = true;
					}
 					
					@Override
					public void onAnimationEnd(Animation animation) {
						isInitContent = false;
						if(mControlTaskListener != null)
							mControlTaskListener.onExecuteTask();
 					}
				});
 	 			vContent.startAnimation(animLeftOut);
			} else {
				SubContentViewHolder holder = null;
				// The home button path removes intermediate levels under the top for as long as
				// their home button is visible, so the slide-back reveals the level that stops the
				// loop.
				if(backToOpdsHome) {
					holder = (SubContentViewHolder)vContent.getTag();
					// drop every intermediate level until the site home is reached
					while(holder.btnOpdsHome.getVisibility() == View.VISIBLE) {
						vContent.clearAnimation();
						removeSubContentView(vContent);
						vContent = subContents.get(subContents.size() - 1);
						holder = (SubContentViewHolder)vContent.getTag();
					}
					backToOpdsHome = false;
				}
				vSubContent.clearAnimation();
 				
	 			vSubContent.startAnimation(animRightOut);
	 			
	 			animRightOut.setAnimationListener(new AnimationListenerImpl() {
	 				@Override
					public void onAnimationStart(Animation animation) {
						isInitContent = true;
					}
	 				
 					@Override
					public void onAnimationEnd(Animation animation) {
 						// The top view is removed only after its slide-out finishes, then the
 						// revealed level's library list is refreshed.
 						removeSubContentView(vSubContent);
						clearAndUpdateOpdsLibraryAdapter();
 						if(prevContent != null)
 							prevContent.setVisibility(View.VISIBLE);
 					}
				});
	 			vContent.startAnimation(animLeftIn);
			}
 		}
	}

	/**
	 * The holder is cleared and the view leaves the stack at once, so getCurHolder points to the
	 * level below. Removal from the container is posted so it doesn't happen inside the current
	 * animation callback.
	 */
	private void removeSubContentView(final View vSubContent) {
		SubContentViewHolder holder = (SubContentViewHolder)vSubContent.getTag();
		clearSubContentData(holder);
 		new Handler().post(new Runnable() {
			@Override
			public void run() {
				subscriptionContentConter.removeView(vSubContent);
			}
		});
		isInitContent = false;
		subContents.remove(vSubContent);
	}

	/**
	 * Cancels both of the level's tasks and marks it canceled so a pending search-path thread
	 * posts nothing for it. Clearing the shared reader's next page means the level revealed below
	 * has no next page to load on scroll.
	 */
	protected void clearSubContentData(SubContentViewHolder holder) {
		if(holder.opdsTask != null && !holder.opdsTask.isCancelled()) {
			holder.opdsTask.cancel(true);
		}
		
		if(holder.opdsLoadMoreTask != null && !holder.opdsLoadMoreTask.isCancelled()) {
			holder.opdsLoadMoreTask.cancel(true);
		}
		if(holder.opdsAdapter != null)
			holder.opdsAdapter.clear();
		holder.loadingMore = false;
		holder.pbChannelWait = null;
		holder.rlWaitMore = null;
		holder.isCanceled = true;
		if(iReader != null)
			iReader.setNextpage(null);
	}
	
	/**
	 * Reloads the library list from the database into the current level when that level holds a
	 * libraries adapter.
	 */
	private void clearAndUpdateOpdsLibraryAdapter() {
		if(getCurHolder() != null && getCurHolder().opdsLibraryAdapter != null) {
			getCurHolder().opdsLibraryAdapter.clear();
			getCurHolder().opdsLibraryAdapter.setLibraryList(libraryDao.getAll());
			getCurHolder().opdsLibraryAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Inflates a level with the container as parent but unattached, so the container's layout
	 * params apply. A footer holds the load-more spinner, with its button hidden, and the list is
	 * tagged with the holder for onScroll. With isAdd the view is added to the container and
	 * pushed on the stack.
	 */
	private SubContentViewHolder initSubContent(boolean isAdd) {
		
		SubContentViewHolder holder = new SubContentViewHolder();
		View vSubContent = LayoutInflater.from(this).inflate(R.layout.content_center_sublist, subscriptionContentConter, false);
		// The left padding is reset to zero by showSubContent when the level is shown.
		vSubContent.setPadding(10, 0, 0, 0);
		holder.tvSubTitle = (TextView)vSubContent.findViewById(R.id.tvTitle);
		holder.btnOpdsHome = (Button) vSubContent.findViewById(R.id.btnOpdsHome);
		holder.lvContent = (ListView)vSubContent.findViewById(R.id.lvContent);
		holder.btnSearch = (ImageView)vSubContent.findViewById(R.id.btnSearch);
		holder.pbChannelWait = (ProgressBar)vSubContent.findViewById(R.id.pbSubContentWait);
		holder.pbChannelWait.setVisibility(View.VISIBLE);
		View footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, holder.lvContent, false);
		holder.rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		Button btnMore = (Button)footerView.findViewById(R.id.btnMore);
		btnMore.setVisibility(View.GONE);
		holder.rlWaitMore.setVisibility(View.GONE);
		holder.lvContent.addFooterView(footerView);
		holder.lvContent.setTag(holder);
		holder.lvContent.setFooterDividersEnabled(true);
		holder.lvContent.setOnScrollListener(this);
		
		vSubContent.setTag(holder);
		if(isAdd) {
			subscriptionContentConter.addView(vSubContent);
			subContents.add(vSubContent);
		}
		return holder;
	}

	/**
	 * Credentials are keyed by the MD5 of the init path; when none are stored, the reader's are
	 * cleared so a deleted login is no longer sent.
	 */
	protected void initIReaderLoginInfo() {
		if(loginInfoDao == null)
 			loginInfoDao = new SqliteLibraryLoginInfoDao(context);
		OpdsLoginInfo loginInfo = loginInfoDao.get(Md5Util.strToMd5(iReader.getInitPath()));
		if(loginInfo != null) {
			iReader.setUsername(loginInfo.getUsername());
			iReader.setPasswd(loginInfo.getPassword());
		} else {
			iReader.setUsername(null);
			iReader.setPasswd(null);
		}
	}

	/**
	 * LOGINERROR carries a map with "message" and "path" strings and opens the login dialog for
	 * that path. OUTOFTIME reports a failed connection.
	 */
	private class LocalLoginHandler extends Handler {
		
		/**
		 * The level whose load is running, set by loadOpdsSiteData and loadMoreOpds before they
		 * execute.
		 */
		private SubContentViewHolder holder;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IReaderEx.LOGINERROR:
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj; 
				// The failed path is passed as a String, so a successful login reloads it into the
				// same level by appending.
				showOpdsLoginAlert((String) map.get("message"), (String) map.get("path"), holder);
				break;
			case IReaderEx.OUTOFTIME:
				ToastManager.showTextToast(context, "连接服务器失败");
				break;
			default:
				break;
			}
		}

		public void setHolder(SubContentViewHolder holder) {
			this.holder = holder;
		}
		}
	
	/**
	 * object is either an Entry, when a login entry is opened and a new level follows, or a String
	 * path from a failed load that is retried in holder.
	 */
	protected void showOpdsLoginAlert(String message, final Object object,
										final SubContentViewHolder holder) {
		View view = getDialogView();
 		
 		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		if(message != null && !message.equals(""))
			tvTitle.setText(message);
		
		final EditText etUsername = (EditText)view.findViewById(R.id.myedit1);
		final EditText etPasswd = (EditText)view.findViewById(R.id.myedit2);
		if(lastUsername != null)
			etUsername.setText(lastUsername);
		if(lastPassword != null)
			etPasswd.setText(lastPassword);
		
		final Dialog dialog = createDialog();
		
		view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnOpdsLoginOnClick(object, holder, etUsername, etPasswd);
				// The dialog closes even when the fields were empty and nothing was submitted.
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling after a failed load restores the reader's next page from the holder
				// and clears loadingMore, so scrolling can try again.
				if(object instanceof String && holder != null)
				{
					Log.e(TAG, "loading more is set to false");
					holder.loadingMore = false;
					iReader.setNextpage(holder.nextPage);
				}
				dialog.dismiss();
			}
		});
		setDialogView(view, dialog);
		dialog.show();
 		
 	}

	private View getDialogView() {
		// Inflated with no parent, so the width and height params are set by hand.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_default_alert, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}
 	
	private Dialog createDialog() {
		return new Dialog(context, R.style.FullHeightDialog);
	}
	
	private void setDialogView(View view, Dialog dialog) {
		dialog.setContentView(view);
	}

	/**
	 * Does nothing unless both fields are non-empty. The credentials are saved under the MD5 of
	 * the init path before reloading, because loadOpdsSiteData reads them back through
	 * initIReaderLoginInfo.
	 */
	private void btnOpdsLoginOnClick(Object object,
			final OpdsSiteActivity.SubContentViewHolder holder,
			final EditText etUsername, final EditText etPasswd) {
		String username = etUsername.getText().toString();
		String password = etPasswd.getText().toString();
		if(username != null && password != null
				&& !username.equals("") && !password.equals("")) {
			Log.i(TAG, "opds username:" + username);
			//记录登陆历史
			lastUsername = username;
			lastPassword = password;
			
			OpdsLoginInfo loginInfo = new OpdsLoginInfo(username, password, iReader.getInitPath(), Md5Util.strToMd5(iReader.getInitPath()));
			loginInfoDao.insertOrUpdate(loginInfo);
			
			if(object != null) {
				if(object instanceof Entry) {
					 Entry curEntry = (Entry) object;
					 loadOpdsSiteData(initOpdsSiteList(), 
								curEntry.getLink().getLinkhref(), 
								true, 
								null);
					 getCurHolder().tvSubTitle.setText(curEntry.getTitle());
				} else if(object instanceof String && holder != null) {
					holder.loadingMore = false;
					holder.pbChannelWait.setVisibility(View.VISIBLE);
					// "true" as isloadingMore makes the retry append to the level's existing
					// entries instead of clearing them.
					loadOpdsSiteData(holder, (String)object, false, "true");
				}
			 
			}
		}
	}
	
	/**
	 * The root view's tag is the holder set in onCreate, so this also works before any level is
	 * pushed.
	 */
	private SubContentViewHolder getCurHolder() {
		return (SubContentViewHolder)subContents.get(subContents.size() - 1).getTag();
	}

	private class SubContentViewHolder {
		TextView tvSubTitle;
		Button btnOpdsHome;
		ListView lvContent;
		ProgressBar pbChannelWait;
		ContentCenterOpdsSiteLoadTask opdsTask;
		ContentCenterOpdsSiteLoadTask opdsLoadMoreTask;
		OpdsSiteAdapter opdsAdapter;
		OpdsLibrariesAdapter opdsLibraryAdapter;
		RelativeLayout rlWaitMore;
		ImageView btnSearch;
		/**
		 * Set once the level is popped; the search-path thread checks it before posting.
		 */
		boolean isCanceled = false;
		/**
		 * True while a next page is loading, or after the last page, so onScroll doesn't start
		 * another load.
		 */
		boolean loadingMore = false;
		/**
		 * Next-page link saved at the end of the last full load, restored to the reader when a
		 * login retry is cancelled.
		 */
		Link nextPage;
		/**
		 * Entry count after the most recent load on this level, used by onScroll.
		 */
		int countCurPage;
	}
	
	/**
	 * 方法描述：打开OPDS图书的下载界面
	 * @param dataEntry
	 */
 	private void downloadOpdsBook(Entry dataEntry) {
		Intent intent = new Intent(OpdsSiteActivity.this, OpdsDownloadActivity.class);
		intent.putExtra("bookUrl", getLinkUrl(dataEntry));
		intent.putExtra("title", dataEntry.getTitle() == null ? "未知" : dataEntry.getTitle());
		intent.putExtra("coverUrl", getCoverUrl(dataEntry));

		int bookType = -1;
		String ext = null;
		String downloadUrl = getLinkUrl(dataEntry);
		if(downloadUrl != null) {
			int index = downloadUrl.lastIndexOf('.');
			if(index > -1) 
				ext = downloadUrl.substring(index);
		}
		if(ext != null)
			bookType = Book.getBookType(ext);
		if (bookType == -1) {
			bookType = getBookType(dataEntry.getLink());
		}

		Log.i(TAG, "download opds\ntitle:" + dataEntry.getTitle() + "\nbookUrl:" + 
				downloadUrl + "\ncoverUrl:" + getCoverUrl(dataEntry)
				+ "\ntype:" + bookType);
		intent.putExtra("type", bookType);
		intent.putExtra("disableOnlineLibrary", true);
		// The download screen's OK result is handled in onActivityResult.
		startActivityForResult(intent, ACTIVITY_DOWNLOAD_OPDS);
 	}
 	
	/**
	 * Passes the entry's link as download, EPUB and PDF URL, together with cleaned author,
	 * publisher and year. The ssnum is computed the same way as the cover cache file name in
	 * opdsOnUpdateProgress.
	 */
	private void gotoBookDetailActivity(Entry item) {
		
		Intent intent = new Intent(OpdsSiteActivity.this, OpdsBookDetailActivity.class);
		BookDetailUrlInfo bookDetailUrlInfo = new BookDetailUrlInfo();
		bookDetailUrlInfo.setDownurl(getLinkUrl(item));
		bookDetailUrlInfo.setEpuburl(getLinkUrl(item));
		SearchResultInfo resultInfo = new SearchResultInfo();
		Log.e(TAG, "book title:" + item.getTitle());
		resultInfo.setTitle(item.getTitle() == null ? "未知" : item.getTitle());
		resultInfo.setAuthor(dealAuthorname(item.getAutorname()));
		resultInfo.setIntroduce(item.getContent() == null ? "" : item.getContent());
		resultInfo.setPdfUrl(getLinkUrl(item));
		resultInfo.setCoverUrl(getCoverUrl(item));
		resultInfo.setFrom("ContentCenterResourceActivity");
		resultInfo.setSsnum(String.valueOf(Md5Util.buildSsidByUrl(getCoverUrl(item), getBookUrl(item))));
		resultInfo.setPublisher(getInfo(item.getPublisher()));
		resultInfo.setYear(getInfo(item.getIssued()));
		L.i("设置数据库ssid = " + Md5Util.buildSsidByUrl(getCoverUrl(item), getBookUrl(item)));
		intent.putExtra("type", 2);
		intent.putExtra("bookType", getBookType(item.getLink()));
		intent.putExtra("bookDetailUrlInfo", bookDetailUrlInfo);
		intent.putExtra("searchResultInfo", resultInfo);
		startActivityForResult(intent, GOTOBOOKSHELF_REQUEST_CODE);
 		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
 		
 	}

	/**
	 * Empty input gives "未知", the same placeholder used for missing titles. When the string's
	 * character count differs from its byte count in the default charset, literal "null"
	 * substrings are removed: with UTF-8, "Éditions null" becomes "Éditions ", while an all-ASCII
	 * "Penguin null" is returned unchanged.
	 */
	private String getInfo(String string) {
		if(!StringUtil.isEmpty(string)) {
			if(string.length() != string.getBytes().length) {
				if(string.contains("null")) {
					return string.replaceAll("null", "");
				} else return string;
			}
			else return string;
		}else 
			return "未知";
	} 
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		 // Only a successful download-screen result is handled; it must carry the Book under
		 // "book" and its URL under "bookUrl".
		 if (requestCode == ACTIVITY_DOWNLOAD_OPDS && resultCode == RESULT_OK) {
				if (resultCode == RESULT_OK) {
						Book book = (Book) intent.getSerializableExtra("book");
						String bookUrl = intent.getStringExtra("bookUrl");
						if(beginOPDSDownload(book, bookUrl)) {
 							showBookShelfDialog(R.string.already_add_to_bookshelf);
						}
				}
		 }
 	}
	
	private void showBookShelfDialog(int message) {
		// When the activity is embedded in a parent, the parent is used as the dialog's context.
		Context context = getParent();
		if(context == null) 
			context = this;
		
		new AlertDialog.Builder(context).setTitle(R.string.prompt)
				.setMessage(message)
				.setPositiveButton(R.string.goto_bookshelf,
						new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
										gotoBookShelf();
								}
						})
				.setNegativeButton(R.string.i_know,
						null).create().show();
		
	}
	
	private void gotoBookShelf() {
		Intent intent = new Intent(this, BookShelf.class);
		// CLEAR_TOP brings an existing shelf instance forward, finishing the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
 		
	}
	   
	/**
	 * Returns false for a book with ssid 0, or when the URL or task creation fails. The book is
	 * recorded as downloading once per ssid. The static login fields are reset, then set from the
	 * last stored login whose site matches by isSameSite and whose main URL, from its first dot
	 * on, appears in the book's URL. true is returned once the task has been requested, even if no
	 * handler came back.
	 */
	private boolean beginOPDSDownload(Book book, String bookUrl) {
		StatWrapper.onOpenBookShelf(this);
	 	if(book.ssid != 0) {
			DownloadingXmlParser downloadingXmlParser = DownloadingXmlParser.getInstance();
			if (downloadingXmlParser.getDownloadingBook(book.ssid) == null) {
				downloadingXmlParser.addDownloadingBook(book.ssid, book.title, bookUrl, book.cover, String.valueOf(book.bookType));
			}

			try {
 				if(loginInfoDao == null)
 					loginInfoDao = new SqliteLibraryLoginInfoDao(this);
 				List<OpdsLoginInfo> loginInfos = loginInfoDao.getAll();
 				// pass the stored credentials of the site the book comes from, and none for a site
 				// with no stored login
 				ConstantModule.LoginName = null;
 				ConstantModule.LoginPw = null;
 				for(OpdsLoginInfo opdsLoginInfo : loginInfos) {
 					int domainPosition = opdsLoginInfo.getMainUrl().indexOf(".");
 					String linkStringAfterWWW = opdsLoginInfo.getMainUrl().substring(Math.max(domainPosition, 0));
					if(isSameSite(opdsLoginInfo.getMainUrl(), book.bookProtocol)
							&& book.bookProtocol.contains(linkStringAfterWWW)) {
						ConstantModule.LoginName = opdsLoginInfo.getUsername();
						ConstantModule.LoginPw = opdsLoginInfo.getPassword();
					}
 				}
				
 		        BookDownloadManager.DownloadHandler handler = bdBridgeProvider.addDownloadTask(book, null, 
 		        		new URI(bookUrl), new BookDownloadListener(), true);
		        if(handler != null) {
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

	public static boolean isSameSite(String siteUrl, String bookUrl) {
		String siteHost = siteUrl == null ? null : Uri.parse(siteUrl).getHost();
		String bookHost = bookUrl == null ? null : Uri.parse(bookUrl).getHost();
		if(siteHost == null || bookHost == null)
			return false;
		siteHost = siteHost.toLowerCase(Locale.US);
		bookHost = bookHost.toLowerCase(Locale.US);
		int dot = siteHost.indexOf('.');
		String domain = (dot != -1 && dot < siteHost.lastIndexOf('.')) ? siteHost.substring(dot + 1) : siteHost;
		return bookHost.equals(domain) || bookHost.endsWith("." + domain);
	}

	/**
	 * Copies the cover cached under the ssid into the book's cover location only when the target
	 * is missing and the cache exists. mkdir creates just the last directory level.
	 */
	private void copyOpdsCover2BookFolder(int ssid) {
		String coverPathFrom = PathUtil.getLocalOpdsCoverPath(ssid);
		File coverFileTo = UtilBookFileCover.getCoverFile(ssid);
		File coverFileFrom = new File(coverPathFrom);
		if (!coverFileTo.getParentFile().exists()) {
			coverFileTo.getParentFile().mkdir();
		}
		if(!coverFileTo.exists() && coverFileFrom.exists()) {
			FileManager fileManager = new FileManager();
			fileManager.copyFile(coverFileFrom, coverFileTo.getParentFile(), coverFileTo.getName());
		}
	}
	
	/**
	 * Defaults to 1. Otherwise it returns the index of the first Book.exts extension whose text,
	 * without its leading dot, appears in the link's type; for example, "application/epub+zip"
	 * matches an ".epub" extension.
	 */
	private int getBookType(Link bookLink) {
		int bookType = 1;
		if(bookLink != null && !StringUtil.isEmpty(bookLink.getLinktype())) {
			for (int i = 0; i < Book.exts.length; i++) {
				L.i(TAG, "book for download type:" + bookLink.getLinktype());
				if (bookLink.getLinktype().contains(Book.exts[i].substring(1))) {
					bookType = i;
					break;
				}
			}
		}
		return bookType;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The download bridge is bound on each start; onDestroy calls destroy on it.
		bdBridgeProvider.bridge(this);
	}
	
	  @Override
	 protected void onResume() {
		super.onResume();
		// Redraws the newest level so rows reflect shelf changes made on other screens.
		if(opdsContentAdapter != null)
			opdsContentAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes both DAOs and the bridge, and unregisters the receiver registered in onCreate.
		if(loginInfoDao != null)
			loginInfoDao.close();
		if(libraryDao != null)
			libraryDao.close();
		bdBridgeProvider.destroy();
 		unregisterReceiver(bookDownLoadedReceiver);
	}
	
	/**
	 * Starts load-more when the list's last row becomes visible. totalItemCount counts a section's
	 * footer row; the root's list has none.
	 * totalItemCount > 1 means at least one entry is present. loadingMore is set before loading
	 * and is reset only when a next page still exists. After the last page it stays true, so
	 * scrolling stops triggering loads.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		SubContentViewHolder holder = (SubContentViewHolder)view.getTag();
		// For a level with 10 entries and one footer, totalItemCount is 11; when nothing has
		// scrolled and all 11 rows are visible, 11 - 1 equals countCurPage 10 and the last row is
		// visible, so the next page loads.
		if(totalItemCount > 1 
				&& (firstVisibleItem > 0 || totalItemCount - ((ListView) view).getFooterViewsCount() == holder.countCurPage)
				&& (visibleItemCount + firstVisibleItem == totalItemCount)
				&& !holder.loadingMore) {
			holder.loadingMore = true;
			// 加载更多
			loadMoreOpds(holder);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Runs only when the reader holds a next-page link; otherwise loadingMore stays as onScroll
	 * set it. The listener has no onPreExecute override, so entries are appended instead of
	 * cleared.
	 */
	public void loadMoreOpds(final SubContentViewHolder holder) {
		
			if(iReader != null && iReader.getNextpage() != null
					&& iReader.getNextpage().getLinkhref() != null) {
						holder.rlWaitMore.setVisibility(View.VISIBLE);
						ContentCenterOpdsSiteLoadTask loadMoreTask = new ContentCenterOpdsSiteLoadTask(context);
						loadMoreTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
							@Override
							public void onUpdateProgress(Object obj) {
								opdsOnUpdateProgress(holder, obj);
							}
							
							@Override
							public void onPostExecute(Object obj) {
								holder.countCurPage = holder.opdsAdapter.getCount();
								holder.opdsAdapter.notifyDataSetChanged();
								 
								if(iReader.getNextpage() != null) {
									L.i(TAG, "has more data : " + iReader.getNextpage().getLinkhref());
									holder.loadingMore = false;
								}
								// The footer spinner is hidden whether or not more pages remain.
								holder.rlWaitMore.setVisibility(View.GONE);
							}
						});
						holder.opdsLoadMoreTask = loadMoreTask;
						// Login errors on this page are routed to this holder, and the retry path
						// comes from the failed request.
						initIReaderLoginInfo();
						loadMoreTask.setIReader(iReader);
						opdsLoginHandler.setHolder(holder);
						L.i(TAG, "has more page!");
						loadMoreTask.execute(iReader.getNextpage().getLinkhref());
			}
		
	}
	
	protected boolean noNetwork() {
		// Shows the standard no-network message as a side effect; callers only need to return on
		// true.
		boolean hasNetwork = NetUtil.checkNetwork(context);
		if(!hasNetwork)
		    ToastManager.showNoNetWorkMessage(context);
		
		return !hasNetwork;
	}
	
	private String getCoverUrl(Entry item) {
		// A missing cover yields "", which is still fed into ssid building.
		String coverUrl = "";
		if ((item.getBookcover() != null) && (item.getBookcover().getLinkhref() != null)) {
			coverUrl = item.getBookcover().getLinkhref();
		}else 
			Log.e(TAG, "error! book cover url is null!");
		return coverUrl;
	}
	
	private String getBookUrl(Entry item) {
		String bookUrl = "";
		if ((item.getLink() != null) && (item.getLink().getLinkhref() != null)) {
			bookUrl = item.getLink().getLinkhref();
 		} else 
			Log.e(TAG, "error! book url is null!");
		return bookUrl;
	}
	
	/**
	 * Same result as getBookUrl without logging the missing case.
	 */
	private String getLinkUrl(Entry item) {
 		return item.getLink() == null ? "" : (item.getLink().getLinkhref() == null ? "" : item.getLink().getLinkhref());
 	}

	private String dealAuthorname(String autorname) {
		if(autorname == null) {
			autorname = "未知";
		} else {
			int subIndex = autorname.indexOf("http:");
			if (subIndex != -1) {
				autorname = autorname.substring(0, subIndex);
			}			
		}
		
		return autorname;
	}

	@Override
	public void onClick(View v) {
		// Only the base level's search button reaches here; pushed levels set their own listener
		// in initOpdsSiteList.
		if(v.getId() == R.id.btnSearch) {
			showSearchAlert();
		}
	}
 }
