/*
 * Turns a scanned code string into an action: codes containing the BORROWMACHINE: marker are
 * decoded into a URL, parsed for book data and queued as a download onto the shelf; plain http(s)
 * URLs are opened in an external viewer; anything else is searched on the scholarship server as an
 * ISBN and shown either in BookDetailActivity or as a web page in CaptureISBNResult. Failures are
 * posted as message codes to a Handler, which shows a toast and usually finishes. onBackPressed
 * and onStop set isFinished, and process checks it after its parsing and search calls so a closed
 * screen skips the follow-up steps. The download bridge is bound in onStart and destroyed in
 * onStop.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnoren.core.util.StringUtil;
import com.elnoren.download.BookDownloadBridgeProvider;
import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.download.util.DownloadingXmlParser;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.pathserver.LoadingActivity;
import com.elnoren.bookshelf.FileManager;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Security;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.galrero.dao.SqliteLibraryLoginInfoDao;
import com.galrero.document.OpdsLoginInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaptureISBNLoading extends LoadingActivity {

    /**
     * Message codes for handler; the download-failure code carries its toast text in msg.obj,
     * while the others use fixed texts.
     */
    private static final int SEARCH_NO_NETWORK = 1;
    private static final int SEARCH_NO_RESULT = 0;
    private static final int DOWNLOAD_TOUCHMACHINE = 3;
    private static final int NETWORK_OUT_TIME = 2;
    private String TAG = CaptureISBNLoading.class.getSimpleName();

    private List<BookDetailUrlInfo> urlList;
    private SearchResultInfo searchResultInfo;
    private String isbn;
    private String jsonUrl;
    private boolean isFinished = false;
    /**
     * The ^ and $ anchors make find() in process match only when the whole scanned string is an
     * http or https URL.
     */
    String URL = "^http[s]?:\\/\\/([\\w-]+\\.)+[\\w-]+([\\w-./?%&=]*)?$";
    private SqliteLibraryLoginInfoDao loginInfoDao;
    /**
     * Computed in the marker branch from the cover and PDF URLs; copyCover2BookFolder reads it
     * later to find both cover files.
     */
    private int SSID;
    /**
     * Both injected fields are used from onStart onward: the bridge is bound in onStart, and the
     * shelf DAO is read in process and written by the download listener.
     */
    @Inject
    public BookDownloadBridgeProvider bdBridgeProvider;
    @Inject
    public IShelfDao shelfDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // process calls indexOf on this value, so the launching intent must supply this extra.
        isbn = getIntent().getStringExtra("CaptureIsbn");
        urlList = new ArrayList<BookDetailUrlInfo>();
        searchResultInfo = new SearchResultInfo();
        loading();
    }

    @Override
    protected int process(Intent intent) {
        L.i("Capture", "isbn == " + isbn);
        int index = isbn.indexOf(touchMachine);
        if (index > -1) {
            isbn = isbn.substring(index);
            // This local hides the searchResultInfo field; only the ISBN branch fills the field.
            SearchResultInfo searchResultInfo = new SearchResultInfo();

            Security security = new Security();
            String aestemp = isbn.replace(touchMachine, "");
            String url = security.Decode(aestemp, "DECODE_KEY_PLACEHOLDER", 0);
            L.i("Capture", "url == " + url);
            if (isFinished) {
                return 0;
            }
            // A result of 0 is reported as a network timeout, and the book is neither created nor
            // downloaded.
            int result = JsonParser.parseQRCode(url, searchResultInfo);
            if (result == 0) {
                handler.obtainMessage(NETWORK_OUT_TIME).sendToTarget();
            } else {
                SSID = Md5Util.buildSsidByUrl(searchResultInfo.getCoverUrl(), searchResultInfo.getPdfUrl());
                boolean exists = shelfDao.isExist(SSID);
                // Returns -1 both here, when the book is already on the shelf, and after a
                // successful download start; every other path returns 0.
                if (exists) {
                    return -1;
                }

                Book book = new Book();
                book.set_id(SSID);
                book.title = searchResultInfo.getTitle();
                book.bookProtocol = searchResultInfo.getPdfUrl();
                book.bookType = getBookType(searchResultInfo.getPdfUrl());
                book.cover = searchResultInfo.getCoverUrl();
                boolean success = beginOPDSDownload(book, searchResultInfo.getPdfUrl());
                if (!success) {
                    // The toast text means "download failed"; its handler case does not finish the
                    // activity.
                    handler.obtainMessage(DOWNLOAD_TOUCHMACHINE, "下载失败").sendToTarget();
                } else {
                    return -1;
                }
            }
        } else {
            Pattern pattern = Pattern.compile(URL);
            Matcher matcher = pattern.matcher(isbn);
            if (matcher.find()) {
                Intent startWebIntent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(isbn);
                startWebIntent.setData(content_url);
                startActivity(startWebIntent);
            } else {
                // With no saved school the method returns 0 without posting a message, so no toast
                // is shown.
                int schoolId = SaveLoginInfo.getSchoolId(this);
                if (schoolId == -1) {
                    return 0;
                }

                jsonUrl = String.format(ScholarshipWebInterfaces.ISBN_SEARCH_BASE_URL,
                        isbn, ScholarshipWebInterfaces.DOMAIN);
                L.i("Capture", "jsonUrl == " + jsonUrl);

                // Fills urlList and the searchResultInfo field and returns the raw JSON, which
                // setDetailInfo forwards unchanged.
                String jsonString = JsonParser.getISBNDetailUrl(jsonUrl, urlList, this.searchResultInfo);
                if (isFinished) {
                    return 0;
                }
                // Only the first result is used. The title goes first to the detail screen, then
                // the holdings URL (gcUrl), then the error URL, as web pages; with none of these a
                // "not found" toast is shown.
                if (urlList.size() > 0) {
                    BookDetailUrlInfo bdUrlInfo = urlList.get(0);
                    String gcUrl = bdUrlInfo.getGcurl();
                    String title = searchResultInfo.getTitle();
                    L.i("Capture", "馆藏URL = " + gcUrl);
                    if (searchResultInfo != null && !StringUtil.isEmpty(title)) {
                        setDetailInfo(searchResultInfo, bdUrlInfo, jsonString);
                    } else if (!StringUtil.isEmpty(gcUrl)) {
                        setWebView(gcUrl);
                    } else if (!StringUtil.isEmpty(bdUrlInfo.getErrorurl())) {
                        setWebView(bdUrlInfo.getErrorurl());
                    } else {
                        handler.obtainMessage(SEARCH_NO_RESULT).sendToTarget();
                    }
                } else {
                    // An empty result list counts as "no network" when the saved mode is not
                    // online, and as a timeout otherwise.
                    int mode = SaveLoginInfo.getMode(this);
                    if (mode != SaveLoginInfo.LOGIN_ONLINE) {
                        handler.obtainMessage(SEARCH_NO_NETWORK).sendToTarget();
                    } else {
                        handler.obtainMessage(NETWORK_OUT_TIME).sendToTarget();
                    }
                }
            }
        }
        return 0;
    }

    private int getBookType(String pdfUrl) {
        String suffix = null;
        if (!StringUtil.isEmpty(pdfUrl)) {
            int index = pdfUrl.lastIndexOf(".");
            if (index > -1) {
                suffix = pdfUrl.substring(index);
            }
        }
        int bookType = -1;
        if (suffix != null) {
            bookType = Book.getBookType(suffix);
        }
        if (bookType == -1) {
            bookType = 2;
        }
        return bookType;
    }

    private void setDetailInfo(SearchResultInfo searchResultInfo, BookDetailUrlInfo bookDetailUrlInfo, String jsonString) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra(BookDetailActivity.TYPE, BookDetailActivity.FROM_ISBN_SCANNER);
        intent.putExtra(BookDetailActivity.BOOK_DETAIL_URL_INFO, bookDetailUrlInfo);
        intent.putExtra(BookDetailActivity.SEARCH_RESULT_INFO, searchResultInfo);
        intent.putExtra(BookDetailActivity.JSON_STRING, jsonString);
        startActivity(intent);
    }

    private void setWebView(String gcUrl) {
        Intent intent = new Intent(this, CaptureISBNResult.class);
        intent.putExtra("gcUrl", gcUrl);
        startActivity(intent);
    }

    /**
     * Created at field initialisation on the activity's thread, so handleMessage runs on that
     * thread's looper; message codes without a case are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_TOUCHMACHINE:
                    ToastManager.showTextToast(CaptureISBNLoading.this, msg.obj.toString());
                    break;
                case SEARCH_NO_RESULT:
                    ToastManager.showTextToast(CaptureISBNLoading.this, "没有找到该书，我们一直在努力完善。");
                    finish();
                    break;
                case NETWORK_OUT_TIME:
                    ToastManager.showTextToast(CaptureISBNLoading.this, "网络不给力，连接超时。");
                    finish();
                    break;
                case SEARCH_NO_NETWORK:
                    ToastManager.showNoNetWorkMessage(CaptureISBNLoading.this);
                    finish();
                    break;
            }
        }
    };

    /**
     * Registers the book in the downloading list only if it is not already there, copies matching
     * library credentials into the static ConstantModule fields, then queues and starts the
     * download. Returns false when ssid is 0 or an IOException or URISyntaxException is caught,
     * and true once the task is added, even if no handler came back.
     */
    private boolean beginOPDSDownload(Book book, String pdfUrl) {
        StatWrapper.onOpenBookShelf(getApplicationContext());
        if (book.ssid != 0) {
            DownloadingXmlParser dxParser = DownloadingXmlParser.getInstance();
            if (dxParser.getDownloadingBook(book.ssid) == null) {
                dxParser.addDownloadingBook(book.ssid, book.title, pdfUrl, book.cover, String.valueOf(book.bookType));
            }
            try {
                // Created lazily on first use and closed in onDestroy.
                if (loginInfoDao == null) {
                    loginInfoDao = new SqliteLibraryLoginInfoDao(getApplicationContext());
                }
                List<OpdsLoginInfo> list = loginInfoDao.getAll();
                // The suffix starts at the first dot of the main URL; a later matching login
                // overwrites the credentials set by an earlier one.
                for (OpdsLoginInfo loginInfo : list) {
                    int dot = loginInfo.getMainUrl().indexOf(".");
                    String mainUrlSuffix = loginInfo.getMainUrl().substring(dot);
                    if (book.bookProtocol.contains(mainUrlSuffix) && isOnLibraryHost(book.bookProtocol, mainUrlSuffix)) {
                        ConstantModule.LoginName = loginInfo.getUsername();
                        ConstantModule.LoginPw = loginInfo.getPassword();
                    }
                }
                BookDownloadManager.DownloadHandler downloadHandler =
                        bdBridgeProvider.addDownloadTask(book, null,
                                new URI(pdfUrl), new BookDownloadListener(), true);
                if (downloadHandler != null) {
                    downloadHandler.start();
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

    private static boolean isOnLibraryHost(String bookUrl, String mainUrlSuffix) {
        String host = Uri.parse(bookUrl).getHost();
        if (host == null) {
            return false;
        }
        String domain = mainUrlSuffix;
        for (char c : new char[]{'/', ':', '?', '#'}) {
            int i = domain.indexOf(c);
            if (i > -1) {
                domain = domain.substring(0, i);
            }
        }
        return domain.length() > 0
                && host.toLowerCase(Locale.US).endsWith(domain.toLowerCase(Locale.US));
    }

    @Override
    protected void onStart() {
        // Binds before super.onStart; onStop releases the binding with destroy.
        bdBridgeProvider.bridge(getApplicationContext());
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        isFinished = true;
        finish();
    }

    @Override
    protected void onStop() {
        bdBridgeProvider.destroy();
        // Stops any process still running from starting screens or downloads after the user has
        // left.
        isFinished = true;
        super.onStop();
    }

    /**
     * Puts the book on the shelf when the download starts, not when it finishes; onCompleted does
     * nothing.
     */
    class BookDownloadListener extends BookDownloadManager.PdzListenerAdapter {

        @Override
        public void onStart(Book book, BookDownloadManager.DownloadHandler downloadHandler) {
            Log.d("wsg", "onStart()");
            copyCover2BookFolder();
            Log.v(TAG, "proccesPathResponse0 bdBridgeProvider.addDownloadTask  BookDownloadManager.PdzListenerAdapter()");
            shelfDao.insert(book);
            BookDownloadManager.getEventAdapter(book);
        }

        @Override
        public void onCompleted(Book book, File file, BookDownloadManager.DownloadHandler downloadHandler) {

        }

        /**
         * Creates only one missing directory level, and copies the cached cover only when the
         * shelf cover is absent and the cache file exists.
         */
        private void copyCover2BookFolder() {

            String coverPathFrom = PathUtil.getLocalOpdsCoverPath(SSID);
            File coverFileTo = UtilBookFileCover.getCoverFile(SSID);
            File coverFileFrom = new File(coverPathFrom);
            if (!coverFileTo.getParentFile().exists()) {
                coverFileTo.getParentFile().mkdir();
            }
            if (!coverFileTo.exists() && coverFileFrom.exists()) {
                FileManager.copyFile(coverFileFrom, coverFileTo.getParentFile(), coverFileTo.getName());
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (loginInfoDao != null) {
            loginInfoDao.close();
        }
        super.onDestroy();
    }

    public static final String touchMachine = "BORROWMACHINE:";
}
