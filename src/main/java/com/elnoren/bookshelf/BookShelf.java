/*
 * Shows the books of one classify, or the results of a title search, from the shelf content
 * provider in a grid or a list, with one BookAdapter feeding both views and a GLViewSwitcher
 * swapping them. Context-menu actions come back through the BookViewEventAdapter methods and read,
 * delete, move or describe a book, or cancel or resume its download. A resume goes straight to the
 * download bridge when the downloading XML parser knows the book; otherwise it asks the path
 * server for an address, and refreshes that address and retries if the server says it has expired.
 * Edit mode is driven by editButton and a control panel inflated lazily from a ViewStub, and lets
 * several visible books be selected and deleted at once. The classify and view style go to
 * preferences on pause and stop, initBookShelf restores them, and onResume reloads the cursor.
 */
package com.elnoren.bookshelf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnoren.bookshelf.dao.ShlefProviderModel;
import com.elnoren.bookshelf.util.UtilBookshelf;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.core.widget.XToggleButton;
import com.elnoren.download.BookDownloadBridgeProvider;
import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.download.util.DownloadingXmlParser;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.document.Classify;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.Util;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.StatWrapper;
import com.galrero.R;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * “图书管理”的Activity
 */
@Singleton
public class BookShelf extends AbsSearchActivity implements BookOperation.BookViewEventAdapter, Provider<BookOperation.BookViewEventAdapter>, SearchBarControl.SearchBarActionListener, View.OnClickListener {
	/**
	 * Request code for the reader started by onReadBook; onActivityResult refreshes the adapter
	 * only for results that carry it.
	 */
	private static final int BOOK_OPEN_REQUEST_CODE = 0;


	private static final String TAG = BookShelf.class.getSimpleName();


	/**
	 * These ints are also what is stored under the "bookStyle" preference key, so changing them
	 * changes how saved choices are read back.
	 */
	private static final int STYLE_SHELF = 0;
	private static final int STYLE_LIST = 1;

	@Inject
	private IBookDao bookDao;
	@Inject
	private IShelfDao shelfDao;
	@Inject
	private IRecentBookDao recentDao;
	@Inject
	private IClassifyDao classifyDao;

	@Inject
	private HttpAsyncClientProvider httpClientProvider;
	@Inject
	private BookDownloadBridgeProvider bdBridgeProvider;
	@Inject
	private AsynPathRequest pathClient;
	@Inject
	private SharedPreferences preferences;
	@Inject
	@Named("uniqueId")
	private String uniqueId;


	/**
	 * The grid and the list share this adapter, so switching style needs no new query; only the
	 * view chosen by bookStyle is asked for its children.
	 */
	@Inject
	private BookAdapter booksAdapter;

	private GridView booksGridView;
	private ListView booksListView;
	private View booksGridContainer;
	private View booksListContainer;
	private XToggleButton btnBooklist;
	private GLViewSwitcher bookSwitcher;
	private ToggleButton editButton;
	private Button btnAdd;
	private Button btnDel;
	private TextView tvTitle;



	/**
	 * Read by BooksViewWrapper to pick the grid or the list, set by switchStyle and saved in
	 * onStop.
	 */
	private int bookStyle = STYLE_SHELF;

	private WindowEventMgr windowEventMgr = new WindowEventMgr();

	/**
	 * Owned by the activity: updateBooksCursor closes the previous cursor before it queries again,
	 * and onDestroy closes the last one.
	 */
	private Cursor booksCursor;
	/**
	 * Uuid of the classify on show; null means books with no classify. The starting value is
	 * replaced by the first switchClassify call unless that call passes the same string.
	 */
	private String classifyId = "unknown";

	private BooksViewWrapper booksViewWrapper;

	private boolean startClassifyWithEdit = false;

	protected ProgressDialog progressDlg;

	protected GestureDetector gestureDetector;

	protected BookControlPanel bookControlPanel;

	/**
	 * Books reported through onSelectBook. setEditState empties it and hands it to the adapter on
	 * every edit toggle.
	 */
	private Set<Book> seletedBooks;

	/**
	 * Null until edit mode is first entered. setEditState inflates it only once, because a
	 * ViewStub can be inflated a single time.
	 */
	private View bookPanel;

	/**
	 * Home folder on removable storage, or null when none is mounted. isLocalLibraryBook treats
	 * every path under it as a library book, so deleteLocalBook keeps that book's file.
	 */
	private String extHomeFolderPath;	

	private ResumeDownloadBroadcastReceiver resumeDownloadReceiver = null;
	private IntentFilter filter;

	/**
	 * Ssid of the placeholder add entry. A multi-delete that reaches this ssid stops at that
	 * point.
	 */
	public static int addBookSsid = 1111;

	/**
	 * onReadBook opens nothing while this is false.
	 */
	private boolean canOpenBook = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before injectViews, because injectViews looks up views in it.
		setContentView(R.layout.bookshelf);
		injectViews();
		
		L.e(TAG,"screen width px:"+DisplayUtil.getScreenWidthInPx(this)+", height px:"+DisplayUtil.getScreenHeightInPx(this));
		L.e(TAG,"screen width dp:"+DisplayUtil.getScreenWidthInDp(this)+", height dp:"+DisplayUtil.getScreenHeightInDp(this));
		L.e(TAG,"screen getDensity:"+DisplayUtil.getDensity(this));

		// Runs before initBookShelf, so the placeholder rows are already in the tables when the
		// first cursor is queried.
		if(isInitAddBtn) {
		    initAddBtn();
		}
		initBookShelf();
		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(false);
		// A fling to the right closes the screen. dispatchTouchEvent passes every touch to this
		// detector first.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(BookShelf.this);
			}
		});
	}
	
	/**
	 * Protected, so a subclass can turn off the placeholder creation in onCreate.
	 */
	protected boolean isInitAddBtn = true;

    /**
     * Ensures the placeholder "add" entry with id addBookSsid exists in both the book table and the shelf
     * table. A bookType of -1, zero pages and a completed flag of 1 mark it as not a real book.
     * Each insert is skipped when its row is already there, so repeated launches add nothing.
     */
    private void initAddBtn() {
        // 添加一个空书籍和按钮样式
        if (!bookDao.exist(addBookSsid) || !shelfDao.isExist(addBookSsid)) {
        	Book addBook = new Book();
        	addBook.ssid = addBookSsid;
        	addBook.bookType = -1;
        	addBook.pageNum = 0;
        	addBook.startPage = 0;
        	addBook.setCompleted(1);
        	bookDao.insertIfNotExist(addBook);
        
        	if(!shelfDao.isExist(addBookSsid)){
        		shelfDao.insertShelfAddBook(addBook);
        	}
            
        }
    }
	

	/**
	 * Loads every shelf row only to test whether the list is empty. The delete paths call
	 * AllBooksDelete when this returns false.
	 */
	protected boolean isBookShelfHasBook() {
		// 书架上是否有书
		if (shelfDao.getAllshelfbooks().size() > 0) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * 设置是否编辑状态
	 * @param isChecked
	 */
	protected void setEditState(boolean isChecked) {
		// Runs on every edit toggle. The selection is emptied and given to the adapter before the
		// mode flips, so views bound in the new mode start with nothing selected.
		if (bookPanel == null) {
			bookPanel = bookControlPanel.inflate();
		}
		bookPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		seletedBooks.clear();
		booksAdapter.setSelectedBooks(seletedBooks);
		bookControlPanel.setInEditMode(isChecked);
	}
    /**
     * Must run after injectViews. booksViewWrapper and bookControlPanel are created before
     * switchStyle and switchClassify because both of those use them.
     */
    private void initBookShelf() {
        tvTitle.setText(R.string.my_bookshelf);
        
        booksViewWrapper = new BooksViewWrapper();

        booksGridView.setAdapter(booksAdapter);
        booksGridView.setTag(R.layout.book);
        booksListView.setAdapter(booksAdapter);
        booksListView.setTag(R.layout.book1);
        
        btnAdd.setOnClickListener(this);
        btnDel.setOnClickListener(this);

        bookControlPanel = new BookControlPanel();
        seletedBooks = new HashSet<Book>();
        editButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setEditState(isChecked);
                if (isChecked) {
                    btnAdd.setVisibility(View.GONE);
                    btnDel.setVisibility(View.VISIBLE);
                } else {
                    btnAdd.setVisibility(View.VISIBLE);
                    btnDel.setVisibility(View.GONE);
                }
            }
        });
        booksAdapter.setBookControlPanel(bookControlPanel);

        // This local shadows the field; switchStyle stores it. The toggle is set before its
        // listener is attached, so restoring the saved style does not switch a second time.
        int bookStyle = preferences.getInt("bookStyle", STYLE_SHELF);
        btnBooklist.setChecked(bookStyle == STYLE_LIST);
        switchStyle(bookStyle);
        // The result of the GLViewSwitcher call is passed back to the toggle before its checked
        // state changes.
        btnBooklist.setBeforeCheckedChangeListener(new XToggleButton.BeforeCheckedChangeListener() {
            public boolean beforeCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                return switchStyle(isChecked ? STYLE_LIST : STYLE_SHELF);
            }
        });

        // An intent extra wins over the classify saved in onPause. When both are null,
        // switchClassify shows books with no classify.
        String classifyId = getIntent().getStringExtra("classify");
        if (classifyId == null) {
            classifyId = preferences.getString("classify", null);
        }
        switchClassify(classifyId);
        setExtHomeFolderFile();

        // Both providers are destroyed in onDestroy. Later download paths bridge them again and
        // wait when they are not ready.
        httpClientProvider.bridge(this);
        bdBridgeProvider.bridge(this);

		// Unregistered in onDestroy. A broadcast of this action that carries a bookId resumes that
		// book's download if its view is on screen.
		resumeDownloadReceiver = new ResumeDownloadBroadcastReceiver();
		filter = new IntentFilter();
		filter.addAction("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
		registerReceiver(resumeDownloadReceiver, filter);
		
    }

	/**
	 * Constructing the receiver registers it, computes extHomeFolderPath once straight away and
	 * stores itself in storageChangeReceiver.
	 */
	private void setExtHomeFolderFile() {
		new StorageChangeReceiver();
	}

	private StorageChangeReceiver storageChangeReceiver;

	/**
	 * Keeps extHomeFolderPath on the home folder of a removable storage while one is mounted. It
	 * registers itself when made, and the shelf lets it go in onDestroy.
	 */
	class StorageChangeReceiver extends BroadcastReceiver {
		StorageChangeReceiver() {
			// Stored before registration so that onDestroy can unregister it.
			storageChangeReceiver = this;
			IntentFilter storageFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
			storageFilter.addDataScheme("file");
			registerReceiver(this, storageFilter);
			// A null intent is passed because onReceive never reads its intent; this fills the
			// path at startup.
			onReceive(BookShelf.this, null);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Keeps only the last two names of the app home folder: a home folder /x/y/z gives
			// "/y/z", which is appended to the storage root.
			String home = "/" + ConstantModule.homeFolder.getParentFile().getName() + "/" + ConstantModule.homeFolder.getName();
			// Reset first, so the path stays null when no removable storage is mounted. When
			// several are mounted, the last one in the array wins.
			extHomeFolderPath = null;
			File[] dirs = getExternalFilesDirs(null);
			// The first folder is on the primary storage, which holds the app's own home folder.
			for (int i = 1; i < dirs.length; i++) {
				if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
					String path = dirs[i].getAbsolutePath();
					// Drops the app-specific tail, so /storage/ABCD/Android/data/pkg/files becomes
					// /storage/ABCD. When "/Android/" is missing or sits at index 0, the whole
					// path is kept.
					int appFolder = path.indexOf("/Android/");
					extHomeFolderPath = (appFolder > 0 ? path.substring(0, appFolder) : path) + home;
				}
			}
		}
	}

	/**
	 * The grid and the list come from their own layouts and are not part of the content view;
	 * switchStyle hands one container at a time to bookSwitcher.
	 */
	@Override
	protected void injectViews() {
		// 书籍视图容器
		booksGridContainer = create(R.layout.bookshelf_grid);
		booksGridView = (GridView) view(booksGridContainer, R.id.bookshelf);
		booksListContainer = create(R.layout.bookshelf_list);
		booksListView = (ListView) view(booksListContainer, R.id.booklist);

		btnBooklist = (XToggleButton) view(R.id.btnBooklist);
		bookSwitcher = (GLViewSwitcher) view(R.id.bookSwitcher);
		editButton = (ToggleButton) view(R.id.editBtn);
		
		// 添加按钮
		btnAdd = (Button) view(R.id.btnAdd);
		btnDel = (Button) view(R.id.btnDel);
		tvTitle = (TextView) view(R.id.tvTitle);
	}
	
	// 点击事件
	public void onClick(View v) {
		// btnDel acts on the edit-mode selection through the control panel.
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		}else if(id == R.id.btnAdd){
			//添加图书
			BookShelfManager.getInstance().onAddBookAction(this); 

		}else if(id == R.id.btnDel){
			onDeleteBook();
		}

	}
	
	/**
	 * 删除图书
	 */
	protected void onDeleteBook() { 
		// Deletes the visible books marked selected after a confirmation; with no selection it
		// does nothing.
		bookControlPanel.onClickDelete();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The cursor is not queried again here; onResume, which follows, reloads it.
		if (requestCode == BOOK_OPEN_REQUEST_CODE) {
			Log.i(TAG, "onActivityResult");
			booksAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reloads the current classify, which also drops any search results.
		super.onNewIntent(intent);
		updateBooksCursor(classifyId);
		booksViewWrapper.requestLayout();
	}

	@Override
	protected void onStop() {
		// onReadBook may have left the progress dialog showing during its one-second delay.
		progressDlg.dismiss();
		// commit writes synchronously, so initBookShelf reads this value on the next launch.
		preferences.edit().putInt("bookStyle", bookStyle).commit();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (booksCursor != null && !booksCursor.isClosed()) {
			booksCursor.close();
		}
		httpClientProvider.destroy();
		bdBridgeProvider.destroy();

		// Both receivers were registered by this activity: one in initBookShelf, the other by the
		// StorageChangeReceiver constructor.
		unregisterReceiver(resumeDownloadReceiver);
		unregisterReceiver(storageChangeReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners added through addWindowListener hear about show and hide in step with resume
		// and pause.
		windowEventMgr.fireWindowShowEvent();
		bookSwitcher.onResume();
		// Querying on every return makes changes made elsewhere, such as in the reader, show up.
		updateBooksCursor(classifyId);
		booksViewWrapper.startLayoutAnimation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		windowEventMgr.fireWindowHiddenEvent();
		SharedPreferences.Editor editor = preferences.edit();
		// A null classify is stored as a missing key, and initBookShelf reads a missing key back
		// as null.
		if (classifyId != null) {
			editor.putString("classify", classifyId);
		} else {
			editor.remove("classify");
		}
		editor.commit();
		bookSwitcher.onPause();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch the detector consumes, such as the closing fling, never reaches the views.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves edit mode first; only the next press leaves the screen.
		if (!cancelEditState()) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns true when edit mode was on and has been turned off. Unchecking editButton fires its
	 * listener, which already calls setEditState(false), so the setInEditMode(false) that follows
	 * finds nothing left to change.
	 */
	public boolean cancelEditState() {
		boolean cancelled = false;
		if (bookControlPanel.isInEditMode()) {
			editButton.setChecked(false);
			bookControlPanel.setInEditMode(false);
			cancelled = true;
		}
		return cancelled;
	}


	/**
	 * In edit mode the selection is read from the views still on screen and given to the adapter
	 * before the switch. The return value is the switcher's result, and the toggle listener passes
	 * it on.
	 */
	public boolean switchStyle(int style) {
		if (bookControlPanel.isInEditMode()) {
			booksAdapter.setSelectedBooks(bookControlPanel.getSelectedBooks());
		}
		booksViewWrapper.requestLayout();
		bookStyle = style;
		return (style == STYLE_LIST) ? bookSwitcher.showNext(booksListContainer) : bookSwitcher.showPrevious(booksGridContainer);
	}

	public void switchClassify(String classify) {
		switchClassify(classify, null);
	}
	
	/**
	 * Acts only when the requested id differs from the current one, and compares nulls with care:
	 * current null and request null does nothing, while current "a" and request "b" reloads. An id
	 * with no Classify row falls back to null, the unclassified books. selected may be null.
	 */
	public void switchClassify(String classify, Set<Book> selected) {
		Classify classifyObj = null;
		if (classify != null) {
			classifyObj = classifyDao.get(classify);
		}
		if ((classifyId != null || classify != null) && (classifyId == null || !classifyId.equals(classify))) {
			classifyId = (classifyObj == null) ? null : classifyObj.uuid;
			updateBooksCursor(classifyId);
			booksAdapter.setSelectedBooks(selected);
			booksViewWrapper.startLayoutAnimation();
		}
	}

	// ///////////////////////////////////////////////
	// 响应context menu 消息
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info is the pressed book's BookOperation. Item ids 0 to 5 choose the action,
		// and each doXxx call supplies the id passed to the handler. Delete only opens a
		// confirmation dialog here.
		BookOperation operation = (BookOperation) item.getMenuInfo();
		switch (item.getItemId()) {
		case 0:
			onReadBook(operation.doRead(), operation.getOnEventView());
			StatWrapper.onBsReadBook(this);
			break;
		case 1:
			onDeleteBook(operation);
			StatWrapper.onBsMoveBook(this);
			break;
		case 2:
			onReusmeDL(operation.doResumeDL(), operation.getOnEventView());
			break;
		case 3:
			onCancelDL(operation.doCancelDL(), operation.getOnEventView());
			break;
		case 4:
			onMoveBook(operation.doMoveBook(), operation.getOnEventView());
			break;
		case 5:
			onShowDetail(operation.doShowDetail(), operation.getOnEventView());
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onSelectBook(Book book, boolean selected) {
		// Calls made before initBookShelf creates the set are ignored.
		if (seletedBooks != null) {

			if (selected) {
				seletedBooks.add(book);
			} else {
				seletedBooks.remove(book);
			}
			countSelectedNum(seletedBooks.size());
		}
	}
    
    /**
     * Empty here. It is called with the new selection size after each change and after a
     * multi-delete.
     */
    protected void countSelectedNum(int size) {

    }

    /**
     * Empty here. The delete paths call it once isBookShelfHasBook reports an empty shelf table.
     */
    protected void AllBooksDelete() {

    }
	
	
	// ///////////////////////////////////////////////
	// 响应事件，内部处理

	public void onReadBook(int book_id, BookView view) {

		// The progress dialog shows for one second and does not wait for the reader.
		if (canOpenBook) {

			Book book = view.getBook();
			Intent intent = Util.getOpenIntent(this, book);
			if (intent != null) {
				progressDlg.setMessage("正在打开图书…");
				progressDlg.show();
				getWindow().getDecorView().postDelayed(new Runnable() {

					@Override
					public void run() {
						progressDlg.dismiss();
					}
				}, 1000);
				
				// A signed-in user other than "guest" is passed to the reader as
				// schoolId_userName; school 12 and user ann give "12_ann".
				final String userName = BookShelfManager.getInstance().getUserName(this);
				if(!StringUtil.isEmpty(userName) && !userName.equals("guest")) {
					String schoolUserName = new StringBuilder(String.valueOf(BookShelfManager.getInstance().getSchoolId(this))).append("_").append(userName).toString();
					intent.putExtra("extra_user_name", schoolUserName);
					intent.putExtra("extra_cloud_svr", "http://cloud.example/cloud_svr");
				}
				startActivityForResult(intent, BOOK_OPEN_REQUEST_CODE);
			}
			// The shelf row's time is updated even when no open intent exists for the book.
			shelfDao.updateLastestTime(book.get_id());
		}
		
	}

	public void onReusmeDL(int book_id, BookView view) {

		Log.e(TAG, "onReusmeDL " + "bookid:" + book_id);
		
		// Books the downloading XML parser lists resume directly. Any other book first asks the
		// path server for a fresh address.
		DownloadingXmlParser downloadingXmlParser = DownloadingXmlParser.getInstance();
		Book opdsBook = downloadingXmlParser.getDownloadingBook(book_id);
		if(null != opdsBook) {
			onReusmeDLOPDS(opdsBook, view);
		} else {
			// The path server sees "unRegister" for guests and empty names, and schoolId_userName
			// for everyone else.
			final String userName = BookShelfManager.getInstance().getUserName(this);
			if(StringUtil.isEmpty(userName) || userName.equals("guest")) {
				pathClient.setUserName("unRegister");
			} else {
				String schoolUserName = new StringBuilder(String.valueOf(BookShelfManager.getInstance().getSchoolId(this))).append("_").append(userName).toString();
				pathClient.setUserName(schoolUserName);
			}
			pathClient.setUniqueId(uniqueId);
			pathClient.setClient(httpClientProvider);

			final ResumeAsynPathRequestHelper pathRequestHelper = new ResumeAsynPathRequestHelper();
			pathRequestHelper.setContext(this).setPathClient(pathClient).setAlert(false);
			pathRequestHelper.setListener(view);
			// Holds the saved book protocol. When it is null, executePathRequest sends nothing.
			final BookDownloadManager.IndexInfo indexInfo = BookDownloadManager.getIndexInfo(book_id);
			final Book book = view.getBook();
			pathExpiredHandler = new PathExpiredHandler();
			// On expiry the partial files are removed and the retry is posted through
			// pathExpiredHandler, which runs executePathExpired from its message queue with this
			// request's helper, index and book.
			pathRequestHelper.setPathExpiredListener(new PathExpiredListener() {				

				@Override
				public void onPathExpired() {
					// Deleting dl.temp and dl.index under homeFolder/ssid throws away the partial
					// download, so it starts again from the refreshed address.
					File fbookfolder = new File(ConstantModule.homeFolder, String.valueOf(book.getSsid()));
					File ftemp = new File(fbookfolder, "dl.temp");
					File findex = new File(fbookfolder, "dl.index");
					ftemp.delete();
					findex.delete();
					pathExpiredHandler.setParams(pathRequestHelper, indexInfo, book);
					pathExpiredHandler.sendEmptyMessage(0);
				}
			});
			executePathRequest(pathRequestHelper, indexInfo);
			// The view is shown as active again. A completed value of 2, which onCancelDL stores,
			// is reset to 0 both in the table and in the book in memory.
			view.setProgressColor(false);
			if (view.getBook().completed == 2) {
				shelfDao.updateCompletedFlag(book_id, 0);
				view.getBook().completed = 0;
			}
		}

	}
	
	/**
	 * Asks BookShelfManager for a new address. A non-null result is taken as a String, replaces
	 * the protocol in indexInfo and reruns the path request with the same helper. A null result or
	 * a null index ends the retry without a sound.
	 */
	private void executePathExpired(final ResumeAsynPathRequestHelper pathRequestHelper, final BookDownloadManager.IndexInfo indexInfo, Book book) {
		BookShelfManager.getInstance().onExecutePathExpired(this, book, new AsyncTaskListenerImpl() {

			@Override
			public void onPostExecute(Object obj) {
				if(obj != null) {
					String pathUrl = (String)obj;
					if (indexInfo != null) {
						indexInfo.setBookProtocol(pathUrl);
						executePathRequest(pathRequestHelper, indexInfo);
					}
				}
			}
		});
	}
	
	/**
	 * If the HTTP client is not bridged, bridges it and waits until it is ready, then sends the
	 * saved protocol to the path server.
	 */
	private void executePathRequest(ResumeAsynPathRequestHelper pathRequestHelper, BookDownloadManager.IndexInfo indexInfo) {
		if (indexInfo != null) {
			if (!httpClientProvider.isReady()) {
				httpClientProvider.bridge(this);
				httpClientProvider.awaitForReady();
			}
			pathRequestHelper.execute(indexInfo.getBookProtocol());
		}
	}

	/**
	 * The shelf row goes first. The book and recent rows are removed only when that succeeds,
	 * after the cursor has been reloaded.
	 */
	public void onDeleteBook(int book_id, BookView view) {
		boolean removeResult = shelfDao.delete(book_id);
		if (removeResult) {
			updateBooksCursor(classifyId);
			bookDao.delete(book_id);
			recentDao.delete(book_id);
		}
	}
	
	private void onDeleteBook(BookOperation operation) {
		showDelAlertDlg(operation);

	}

	/**
	 * Stops a running download and stores completed 2. onReusmeDL turns that back to 0, and
	 * ResumeDownloadBroadcastReceiver skips books holding it.
	 */
	public void onCancelDL(int book_id, BookView view) {
		Log.e("bookview", "onCancelDL");

		Book book = view.getBook();
		if (BookDownloadManager.isRunning(book)) {
			BookDownloadManager.DownloadHandler handler = BookDownloadManager.getDownloadHandler(book);
			handler.cancel();
		}
		shelfDao.updateCompletedFlag(book_id, 2);
		book.completed = 2;
		view.setProgressColor(true);
	}

	/**
	 * Marks the view selected and passes it to the panel's move action, which reads the selection
	 * from the visible views.
	 */
	public void onMoveBook(int book_id, BookView view) {
		startClassifyWithEdit = true;
		view.setSelected(true);
		bookControlPanel.onClickMoveTo(view);
	}

	public void onShowDetail(int book_id, BookView view) {
		LayoutInflater factory_detail = LayoutInflater.from(this);

		View detailView = factory_detail.inflate(R.layout.book_detail3, null);
		viewBookInfo(detailView, view.getBook());
		new AlertDialog.Builder(this).setTitle(R.string.book_detail_title).setView(detailView).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create().show();
	}

	/**
	 * Reads the full record by ssid and fills the detail layout. The page count is set only when
	 * it is above zero.
	 */
	private void viewBookInfo(View view, Book book) {
		Book bookInfo = bookDao.get(book.getSsid(), SqliteBookDao.BOOK_INFO_MAPPER);
		File bookFile = Util.getBookFile(bookInfo);

		TextView bkName = (TextView) view.findViewById(R.id.book_name_detail);
		TextView bkAuthor = (TextView) view.findViewById(R.id.author_detail);
		TextView bkPublisher = (TextView) view.findViewById(R.id.publisher_detail);
		TextView bkPublishDate = (TextView) view.findViewById(R.id.publish_date_detail);
		TextView bkPages = (TextView) view.findViewById(R.id.total_pages_detail);
		TextView bkBookType = (TextView) view.findViewById(R.id.book_type_detail);
		TextView bkFilePath = (TextView) view.findViewById(R.id.file_path_detail);

		bkName.setText(bookInfo.getTitle());
		bkAuthor.setText(bookInfo.getAuthor());
		bkPublisher.setText(bookInfo.getPublisher());
		bkPublishDate.setText(bookInfo.getPublishdate());

		int pageNum = bookInfo.getPageNum();
		if (pageNum > 0) {
			bkPages.setText(String.valueOf(pageNum));
		}

		bkFilePath.setText(bookFile.getAbsolutePath());

		// Types 0, 1, 2, 3 and 5 map to a format name. Any other value, such as 4 or the
		// placeholder's -1, leaves the layout's default text.
		switch (bookInfo.bookType) {
		case 0:
			bkBookType.setText("pdz");
			break;
		case 1:
			bkBookType.setText("epub");
			break;
		case 2:
			bkBookType.setText("pdf");
			break;
		case 3:
			bkBookType.setText("pdg");
			break;
		case 5:
			bkBookType.setText("pdzx");
			break;
		}
	}


	/**
	 * 删除图书弹窗
	 */
	private void showDelAlertDlg(final BookOperation operation) {
		// The record is loaded again by ssid, so the dialog shows the stored title rather than the
		// one held by the view.
		Book temBook = operation.getOnEventView().getBook();
		final Book book = bookDao.get(temBook.getSsid(), SqliteBookDao.BOOK_INFO_MAPPER);
		final File bookFile = UtilBookshelf.getBookFile(book);

		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.book_delete_alert, null);
		TextView tvDeleteBookName = (TextView) view.findViewById(R.id.tvDeleteBookName);
		tvDeleteBookName.setText(getString(R.string.sure_to_delete_book,book.getTitle()));
		final CheckBox cbWithDeleteLocalBook = (CheckBox) view.findViewById(R.id.cbWithDeleteLocalBook);

		TextView tvDeleteBookNotice = (TextView) view.findViewById(R.id.tvDeleteBookNotice);
		// The notice is shown for books under the removable-storage home. For those,
		// deleteLocalBook keeps the file even when the box is ticked.
		boolean isLocalLibraryBook = isLocalLibraryBook(bookFile.getAbsolutePath());
		if (!isLocalLibraryBook) {
			tvDeleteBookNotice.setVisibility(View.GONE);
		} else {
			tvDeleteBookNotice.setVisibility(View.VISIBLE);
		}
		new AlertDialog.Builder(this).setTitle(R.string.warning).setView(view).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The shelf row is removed by the id from doDelete; the book and recent rows are
				// keyed by ssid.
				boolean result = shelfDao.delete(operation.doDelete());

				if (result) {
					updateBooksCursor(classifyId);
					bookDao.delete(book.getSsid());
					recentDao.delete(book.getSsid());
				}

				// File removal runs on a new thread, so the click returns at once; the rows are
				// already gone by then.
				if (cbWithDeleteLocalBook.isChecked()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							deleteLocalBook(book);
						}
					}).start();
				}

				// The book also leaves the downloading list, so a later resume no longer goes down
				// the OPDS path for it.
				DownloadingXmlParser downloadingXmlParser = DownloadingXmlParser.getInstance();
				Book tempbook = downloadingXmlParser.getDownloadingBook(book.ssid);
				if(null != tempbook ) {
					downloadingXmlParser.removeDownloadingBook(book.ssid);
				}
				if (!isBookShelfHasBook()) {
					AllBooksDelete();
				}

			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create().show();
	}
	
	/**
	 * Removes the file only when it exists and lies outside the removable-storage home. The result
	 * of delete is ignored.
	 */
	private void deleteLocalBook(Book book) {
		File bookFile = UtilBookshelf.getBookFile(book);
		if (!isLocalLibraryBook(bookFile.getAbsolutePath()) && bookFile.exists()) {
			bookFile.delete();
		}
	}

	/**
	 * A plain string prefix test, false whenever no removable storage is mounted.
	 */
	private boolean isLocalLibraryBook(String bookPath) {
		boolean isLocalLibraryBook = false;
		if (extHomeFolderPath != null && bookPath.startsWith(extHomeFolderPath)) {
			isLocalLibraryBook = true;
		}
		return isLocalLibraryBook;
	}

	/**
	 * The activity supplies itself as the event adapter through the Guice Provider interface.
	 */
	@Override
	public BookOperation.BookViewEventAdapter get() {
		return this;
	}


	/**
	 * Searches titles across every classify. An empty keyword gives null and leaves the shown list
	 * alone, and the search bar is hidden in both cases.
	 */
	@Override
	public void doAction(SearchBarControl control, String kw) {
		booksCursor = getLikeBooksCursor(kw);
		if (booksCursor != null) {
			// The current classify is kept, so onResume and onNewIntent reload its books, replacing
			// the search results, and onPause saves it.
			booksAdapter.changeCursor(booksCursor);
			booksViewWrapper.requestLayout();
		}
		control.show(false);
	}

	/**
	 * Bridges the HTTP client when an index exists and the download bridge in every case, waiting
	 * for each to be ready. It then sets the login for the book's protocol and starts a download
	 * from that URI with the view listening.
	 */
	private void onReusmeDLOPDS(final Book book, final BookView view) {

		Log.e("bookview", "onReusmeDLOPDS");
		BookDownloadManager.IndexInfo indexInfo = BookDownloadManager.getIndexInfo(book.ssid);
		if (indexInfo != null) {
			if (!httpClientProvider.isReady()) {
				httpClientProvider.bridge(this);
				httpClientProvider.awaitForReady();
			}
		}
		try {
			if (!bdBridgeProvider.isReady()) {
				bdBridgeProvider.bridge(this);
				bdBridgeProvider.awaitForReady();
			}
			// Any exception from here on, including a malformed protocol URI, is printed and ends
			// the method.
			BookShelfManager.getInstance().onSetOpdsLoginInfo(this, book.bookProtocol);
			BookDownloadManager.DownloadHandler handler = bdBridgeProvider.addDownloadTask(book, null, new URI(book.bookProtocol), null, true);
			BookDownloadManager.DownloadEventAdapter adapter = BookDownloadManager.getEventAdapter(book);
			if (adapter != null) {
				adapter.addListener(view);
			}
			if (handler != null) {
				handler.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing was resumed, so the book stays as it was.
			return;
		}

		view.setProgressColor(false);
		if (view.getBook().completed == 2) {
			shelfDao.updateCompletedFlag(book.get_id(), 0);
			view.getBook().completed = 0;
		}

	}

	/**
	 * Both window methods delegate to windowEventMgr. Every other adapter method of that class
	 * throws, so it acts only as a listener list.
	 */
	@Override
	public void addWindowListener(BookOperation.WindowListener listener) {
		windowEventMgr.addWindowListener(listener);
	}

	@Override
	public void removeWindowListener(BookOperation.WindowListener listener) {
		windowEventMgr.removeWindowListener(listener);
	}

	// ///////////////////////////////////////////
	// book operation event listener manager
	// ///////////////////////////////////////////
	class WindowEventMgr implements BookOperation.BookViewEventAdapter {
		List<BookOperation.WindowListener> listeners = Collections.synchronizedList(new LinkedList<BookOperation.WindowListener>());

		@Override
		public void onReadBook(int book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void onReusmeDL(int book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void onDeleteBook(int book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void onCancelDL(int book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void onMoveBook(int book_id, BookView view) {
			throw new UnsupportedOperationException();

		}

		@Override
		public void onShowDetail(int book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void addWindowListener(BookOperation.WindowListener listener) {
			listeners.add(listener);
		}

		@Override
		public void removeWindowListener(BookOperation.WindowListener listener) {
			listeners.remove(listener);
		}

		public void fireWindowHiddenEvent() {
			for (BookOperation.WindowListener listener : listeners) {
				// A listener that throws is logged, and the rest still get the event.
				try {
					listener.onWindowHidden();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

		public void fireWindowShowEvent() {
			for (BookOperation.WindowListener listener : listeners) {
				try {
					listener.onWindowShow();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

		@Override
		public void onSelectBook(Book book, boolean selected) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * safeSqlLike cleans the keyword first. Emptiness is tested after that, so a keyword that
	 * cleans to nothing gives null.
	 */
	private Cursor getLikeBooksCursor(String kw) {
		kw = UtilBookshelf.safeSqlLike(kw);
		if (!StringUtil.isEmpty(kw)) {
			// The keyword is bound as a parameter inside %...% so it matches anywhere in the
			// title, newest update first.
			return getContentResolver().query(ShlefProviderModel.ALL_BOOKS_URI, null, "title like ?", new String[] { "%" + kw + "%" }, "t_shelf.updateTime desc");
		} else {
			return null;
		}
	}

	private void updateBooksCursor(String classifyId) {
		if (booksCursor != null && !booksCursor.isClosed()) {
			booksCursor.close();
		}
		booksCursor = null;
		// A null id needs "classify is null", because "classify=?" can never match NULL in SQL.
		if (classifyId != null) {
			booksCursor = getContentResolver().query(ShlefProviderModel.ALL_BOOKS_URI, null, "classify=?", new String[] { classifyId },
					"t_shelf.updateTime desc");

		} else {
			booksCursor = getContentResolver().query(ShlefProviderModel.ALL_BOOKS_URI, null, "classify is null", null, "t_shelf.updateTime desc");
		}
		booksAdapter.changeCursor(booksCursor);
	}

	/**
	 * Carries one resume's helper, index and book from the path-expired listener onto this
	 * handler's thread.
	 */
	class PathExpiredHandler extends Handler {
		private ResumeAsynPathRequestHelper pathRequestHelper;
		private Book book;
		private BookDownloadManager.IndexInfo indexInfo;

		/**
		 * Must be called before the message is sent, because handleMessage reads only these
		 * fields.
		 */
		public void setParams(ResumeAsynPathRequestHelper pathRequestHelper, BookDownloadManager.IndexInfo indexInfo, Book book) {
			this.pathRequestHelper = pathRequestHelper;
			this.indexInfo = indexInfo;
			this.book = book;
		}

		@Override
		public void handleMessage(Message msg) {
			executePathExpired(pathRequestHelper, indexInfo, book);
		}
	}

	private PathExpiredHandler pathExpiredHandler;

	public class ResumeAsynPathRequestHelper extends AsynPathRequestHelper {

		BookDownloadManager.PdzListener listener;
		PathExpiredListener pathExpiredListener;

		/**
		 * Builds a Book from the server reply and starts its download through the bridge, blocking
		 * until the bridge is ready.
		 */
		@Override
		protected void proccesPathResponse(String bookProtocol, PathResponse response) {
			Book book = new Book();
			book.ssid = StringUtil.parseInt(response.getSSId());
			book.bookProtocol = bookProtocol;
			book.title = response.getBookName();

			// Media type "book/epubpdg" gives type 5; anything else, null included, gives 0.
			if (response.getMediaType() != null && response.getMediaType().equals("book/epubpdg")) {
				book.bookType = 5;
			} else {
				book.bookType = 0;
			}

			try {
				if (!bdBridgeProvider.isReady()) {
					bdBridgeProvider.bridge(BookShelf.this);
					bdBridgeProvider.awaitForReady();
				}

				String bookUrl = response.getPdzUrl();
				// Only the last path segment is URL-encoded, e.g. ".../a b.pdz" becomes
				// ".../a%20b.pdz": URLEncoder's "+" for a space is a plus in a path. A URL
				// without '/' is used unchanged.
				int index = bookUrl.lastIndexOf('/');
				if (index > -1) {
					String bookPath = bookUrl.substring(0, index + 1);
					String bookName = bookUrl.substring(index + 1);
					bookUrl = bookPath + URLEncoder.encode(bookName, "utf-8").replace("+", "%20");
				}

				// The listener given through setListener is added to the download's events, so
				// that view gets the progress.
				BookDownloadManager.DownloadHandler handler = bdBridgeProvider.addDownloadTask(book, new URI(bookUrl));
				BookDownloadManager.DownloadEventAdapter adapter = BookDownloadManager.getEventAdapter(book);
				if (adapter != null) {
					adapter.addListener(listener);
				}
				if (handler != null) {
					handler.start();
				}
				sendEmptyMessage(1);
			} catch (Exception e) {
				// Any failure, such as an encoding error or a bad URI, is printed and no download
				// starts.
				e.printStackTrace();
			}

		}

		public void setListener(BookDownloadManager.PdzListener listener) {
			this.listener = listener;
		}

		public void setPathExpiredListener(PathExpiredListener pathExpiredListener) {
			this.pathExpiredListener = pathExpiredListener;
		}

		/**
		 * Error 300 from either the call or the response leads to the path-expired listener. Any
		 * other error lets the book view start its own download again.
		 */
		@Override
		protected void onException(int errorCode, PathResponse response) {
			if (errorCode == 300 || (response != null && response.getErrorCode() == 300)) {
				if (pathExpiredListener != null) {
					pathExpiredListener.onPathExpired();
				}
			} else {
				// This cast requires the listener passed to setListener to be a BookView.
				BookView view = (BookView) listener;
				view.autoDownload(view.getBook());
			}

		}
	}

	public interface PathExpiredListener {
		void onPathExpired();
	}

	public class ResumeDownloadBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver")) {
				// A bookId of 0, or a missing extra, does nothing.
				int bookId = intent.getIntExtra("bookId", 0);
				if (bookId != 0) {
					int count = booksViewWrapper.getChildCount();
					for (int i = 0; i < count; i++) {
						BookView view = (BookView) booksViewWrapper.getChildAt(i);
						Book book = view.getBook();
						// Only a book with completed 0 whose view is on screen now is resumed, and
						// only the first match.
						if (book.get_id() == bookId && book.completed == 0) {
							onReusmeDL(book.get_id(), view);
							break;
						}
					}
				}
			}
		}

	}


	/**
	 * Child lookups and the layout animation go to whichever view bookStyle selects. Child indexes
	 * count only the views on screen, not adapter positions.
	 */
	class BooksViewWrapper {
		public void startLayoutAnimation() {
			getBooksView().scheduleLayoutAnimation();
		}

		public int getChildCount() {
			return getBooksView().getChildCount();
		}

		public View getChildAt(int index) {
			return getBooksView().getChildAt(index);
		}

		/**
		 * Both views are asked to lay out, not only the visible one.
		 */
		public void requestLayout() {
			booksListView.requestLayout();
			booksGridView.requestLayout();
		}

		private final AbsListView getBooksView() {
			return (bookStyle == STYLE_LIST) ? booksListView : booksGridView;
		}
		
		public void removeViews(View[] views) {
		}
	}
	

    /**
     * Every call to finish gets the slide-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        finishWithAnim();
    }

    protected void finishWithAnim() {
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

	/**
	 * Holds the edit-mode flag and the panel buttons. It reads the selection live from the visible
	 * BookViews, not from seletedBooks.
	 */
	class BookControlPanel implements View.OnClickListener {
		Button moveToButton;
		Button delButton;
		Button selectAllButton;
		Button inverseButton;
		Button finishButton;
		boolean inEditMode = false;

		/**
		 * Finds the buttons in the activity's view tree after the stub has been replaced, so it
		 * can run only once; setEditState guards this with bookPanel.
		 */
		View inflate() {
			ViewStub stub = (ViewStub) view(R.id.bookshelf_control_panel_stub);
			bookPanel = stub.inflate();
			moveToButton = (Button) view(R.id.moveTo);
			delButton = (Button) view(R.id.delete);
			selectAllButton = (Button) view(R.id.selectAll);
			inverseButton = (Button) view(R.id.inverse);
			finishButton = (Button) view(R.id.finish);
			moveToButton.setOnClickListener(this);
			delButton.setOnClickListener(this);
			selectAllButton.setOnClickListener(this);
			inverseButton.setOnClickListener(this);
			finishButton.setOnClickListener(this);
			return bookPanel;
		}

		/**
		 * Only a real change touches the adapter and the visible views, so repeated calls with the
		 * same value do nothing.
		 */
		void setInEditMode(boolean b) {
			if (isInEditMode() != b) {
				inEditMode = b;
				booksAdapter.setEditMode(inEditMode);
				setBookViewsInEditMode(b);
			}
		}

		void setBookViewsInEditMode(boolean b) {
			final int k = booksViewWrapper.getChildCount();
			for (int i = 0; i < k; i++) {
				BookView v = (BookView) booksViewWrapper.getChildAt(i);
				v.setInEditMode(b);
			}
		}

		/**
		 * Only on-screen children are scanned, so a selected book scrolled out of view is not
		 * included.
		 */
		Set<Book> getSelectedBooks() {
			HashSet<Book> selected = new HashSet<Book>();
			final int k = booksViewWrapper.getChildCount();
			for (int i = 0; i < k; i++) {
				BookView v = (BookView) booksViewWrapper.getChildAt(i);
				if (v.isSelected()) {
					selected.add(v.getBook());
				}
			}
			return selected;
		}

		boolean isInEditMode() {
			return inEditMode;
		}

		@Override
		public void onClick(View v) {
			if (v == moveToButton) {
				startClassifyWithEdit = true;
				onClickMoveTo(v);
			} else if (v == delButton) {
				onClickDelete();
			} else if (v == selectAllButton) {
				onClickSelectAll();
			} else if (v == inverseButton) {
				onClickInverse();
			} else if (v == finishButton) {
				onClickFinish();
			}
		}

		void onClickMoveTo(View v) {
			Set<Book> selected = getSelectedBooks();
			if (selected.isEmpty()) {
			}

		}

		/**
		 * Nothing happens when no visible view is selected.
		 */
		void onClickDelete() {
			final Set<Book> s = getSelectedBooks();
			if (!s.isEmpty()) {
				LayoutInflater factory = LayoutInflater.from(BookShelf.this);
				View view = factory.inflate(R.layout.book_delete_alert, null);
				TextView tvDeleteBookName = (TextView) view.findViewById(R.id.tvDeleteBookName);
				tvDeleteBookName.setText(R.string.del_books__tip);
				final CheckBox cbWithDeleteLocalBook = (CheckBox) view.findViewById(R.id.cbWithDeleteLocalBook);

				new AlertDialog.Builder(BookShelf.this).setTitle(R.string.warning).setView(view).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Hitting the placeholder entry (addBookSsid) ends the confirmation at once.
						// Books deleted earlier in this loop stay deleted. The statistics, cursor
						// refresh, file deletion and selection reset below do not run.
						for (Book book : s) {
							if(book.getSsid() == addBookSsid) {
								return;
							}
							// Only shelf rows are deleted here; the book and recent rows stay,
							// unlike in the single-book dialog.
							shelfDao.delete(book.ssid);
						}
						// 删除图书成功，进行统计
						StatWrapper.onBsMoveBook(BookShelf.this.getApplicationContext());

						updateBooksCursor(classifyId);
						
						// Views are collected again after the reload, still by their selected
						// flag.
						final int k = booksViewWrapper.getChildCount();
						List<View> selectedViews = new ArrayList<View>(s.size());
						for (int i = 0; i < k; i++) {
							BookView v = (BookView) booksViewWrapper.getChildAt(i);
							if (v.isSelected()) {
								selectedViews.add(v);
							}
						}
						
						booksViewWrapper.removeViews(selectedViews.toArray(new View[0]));
						
						if (cbWithDeleteLocalBook.isChecked()) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									for (Book book : s) {
										deleteLocalBook(book);
									}
								}
							}).start();
						}

						seletedBooks.clear();
						countSelectedNum(seletedBooks.size());

						if (!isBookShelfHasBook()) {
							AllBooksDelete();
						}

					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
			}
		}

		void onClickSelectAll() {
			// The last visible child is left out, because k is one less than the child count: with
			// 5 children, indexes 0 to 3 are selected.
			final int k = booksViewWrapper.getChildCount() - 1;
			for (int i = 0; i < k; i++) {
				((BookView) booksViewWrapper.getChildAt(i)).setSelected(true);
			}
		}

		void onClickInverse() {
			// As in onClickSelectAll, the last visible child keeps its state.
			final int k = booksViewWrapper.getChildCount() - 1;
			for (int i = 0; i < k; i++) {
				BookView v = (BookView) booksViewWrapper.getChildAt(i);
				v.toggle();
			}
		}

		/**
		 * Toggling editButton goes through its listener, which leaves edit mode and swaps btnDel
		 * back to btnAdd.
		 */
		void onClickFinish() {
			editButton.toggle();
		}
	}

}
