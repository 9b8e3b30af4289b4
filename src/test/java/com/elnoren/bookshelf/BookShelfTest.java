/*
 * Robolectric tests of the book shelf screen against a stub HTTP server. Each test puts books on
 * the shelf through the DAO or through a real queued download, opens BookShelf, and reads what the
 * screen shows through the helpers. These give the visible grid or list, its BookViews, their
 * titles with a star when selected, and the completed flag from the content provider. The
 * completed values the tests rely on are 0 for an unfinished download, 1 for a complete book, and
 * 2 for a paused or cancelled one. StubServer.dropAfter sets how much each answer carries, -1
 * meaning all of it.
 */
package com.elnoren.bookshelf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnoren.bookshelf.dao.DbHelper;
import com.elnoren.booktransfer.BookInfoUtil;
import com.elnoren.download.BookDownloadBridgeProvider;
import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.download.util.DownloadingXmlParser;
import com.elnoren.http.HttpAsyncService;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.Util;
import com.galrero.R;
import com.galrero.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import stub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {
	private static final String EPUB = "stubs/data/contract-law.epub";
	private Application app;
	private IShelfDao shelfDao;

	/**
	 * Started once for the class. The server stays up across tests, and only its cut is reset for
	 * each test.
	 */
	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void services() {
		// No cut, so a cut left by an earlier test does not shorten this test's downloads.
		StubServer.dropAfter = -1;
		app = RuntimeEnvironment.getApplication();
		shelfDao = RoboGuice.getOrCreateBaseApplicationInjector(app).getInstance(IShelfDao.class);
		// Both services are bound before any screen opens, so the screen's bindService calls are
		// answered.
		bindAsTheSystem(ConstantModule.BookDownloadManagerAction, BookDownloadManager.class);
		bindAsTheSystem(ConstantModule.HttpServerAction, HttpAsyncService.class);
	}

	/** Robolectric makes no service on bindService: the test does what the system would. */
	private void bindAsTheSystem(String action, Class<? extends Service> type) {
		// Answers a bind to this action, in the app's own package, with the binder of a service
		// Robolectric has created.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
				new ComponentName(app, type), Robolectric.setupService(type).onBind(null));
	}

	private Book shelve(int ssid, String title, String classify, boolean withFile) throws Exception {
		Book book = new Book();
		book.ssid = ssid;
		book.title = title;
		book.author = "王利明";
		// Type 1 is shown as epub, and completed 1 marks a finished book.
		book.bookType = 1;
		book.completed = 1;
		book.classify = classify;
		shelfDao.insert(book);
		if (withFile) {
			Util.getBookFile(book).getParentFile().mkdirs();
			// The copy goes where Util.getBookFile points, which is the path that the reader
			// intent and the details dialog show.
			Files.copy(Paths.get(EPUB), Util.getBookFile(book).toPath());
		}
		Thread.sleep(5); // the shelf lists the newest first
		return book;
	}

	private BookShelf open(Intent intent) {
		BookShelf shelf = Robolectric.buildActivity(BookShelf.class, intent).setup().get();
		Screens.waitFor(() -> true);
		return shelf;
	}

	private AbsListView shown(BookShelf shelf) {
		ViewGroup switcher = (ViewGroup) shelf.findViewById(R.id.bookSwitcher);
		// The switcher shows one child at a time. The loop has no bound and fails if no child is
		// visible.
		for (int i = 0;; i++) {
			if (switcher.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (AbsListView) switcher.getChildAt(i);
			}
		}
	}

	private List<BookView> views(BookShelf shelf) {
		Screens.waitFor(() -> true);
		List<BookView> views = new ArrayList<BookView>();
		// In display order, with the add placeholder included.
		for (int i = 0; i < shown(shelf).getChildCount(); i++) {
			views.add((BookView) shown(shelf).getChildAt(i));
		}
		return views;
	}

	/** The names shown, a star on the selected ones. */
	private String titles(BookShelf shelf) {
		List<String> titles = new ArrayList<String>();
		for (BookView view : views(shelf)) {
			// A selected book gets a star, so [A*, B, 添加] means that only A is selected.
			titles.add(((TextView) view.findViewById(R.id.book_name)).getText() + (view.isSelected() ? "*" : ""));
		}
		return titles.toString();
	}

	private BookView view(BookShelf shelf, int ssid) {
		for (BookView view : views(shelf)) {
			if (view.getBook().ssid == ssid) {
				return view;
			}
		}
		// Fails the test rather than returning null.
		throw new AssertionError("book " + ssid + " not shown");
	}

	/** Long-presses the book and picks the item of its menu. */
	private void menu(BookShelf shelf, int ssid, String item) {
		view(shelf, ssid).performLongClick();
		// The long press opens an AlertDialog list, and every entry whose text equals item is
		// clicked.
		ListView items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getAdapter().getItem(i).toString().equals(item)) {
				items.performItemClick(null, i, i);
			}
		}
		Screens.waitFor(() -> true);
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The shelf's completed flag, as the provider gives it. */
	private int completed(int ssid) {
		Cursor c = app.getContentResolver().query(Uri.parse(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI + "" + ssid), null, null, null, null);
		c.moveToFirst();
		return c.getInt(c.getColumnIndexOrThrow("completed"));
	}

	@Test
	public void theShelfShowsItsBooksNewestFirstAsAGridOrAListAndKeepsTheChoice() throws Exception {
		// Two books shelved 5 ms apart: the later one, 刑法学, is listed first, and the add
		// placeholder comes last.
		shelve(20001, "民法总论", null, false);
		shelve(20002, "刑法学", null, false);
		ActivityController<BookShelf> controller = Robolectric.buildActivity(BookShelf.class).setup();
		BookShelf shelf = controller.get();
		assertEquals("[刑法学, 民法总论, 添加]", titles(shelf));
		// The grid is shown first.
		assertTrue(shown(shelf) instanceof GridView);
		shelf.findViewById(R.id.btnBooklist).performClick();
		assertTrue(shown(shelf) instanceof ListView);
		assertEquals("[刑法学, 民法总论, 添加]", titles(shelf));
		// Pausing and stopping the screen keeps the list choice, which a newly opened shelf then
		// shows.
		controller.pause().stop();
		assertTrue(shown(open(new Intent())) instanceof ListView);
	}

	@Test
	public void theAddPlaceholderOpensTheCatalogues() {
		BookShelf shelf = open(new Intent());
		view(shelf, BookShelf.addBookSsid).performClick();
		assertEquals("com.galrero.opds.OpdsLibrariesActivity", shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCategoryFromTheIntentOrTheLastVisitFiltersTheBooks() throws Exception {
		ContentValues law = new ContentValues();
		law.put("uuid", "c-law");
		law.put("name", "法律");
		law.put("insertTime", 0);
		law.put("updateTime", 0);
		// Written straight into t_classifys so that classify c-law names an existing category.
		RoboGuice.getOrCreateBaseApplicationInjector(app).getInstance(DbHelper.class).getWritableDatabase().insert("t_classifys", null, law);
		shelve(20011, "合同法", "c-law", false);
		shelve(20012, "诗经", null, false);
		// Opened with the category and then paused, so the visit is remembered. A plain open then
		// shows only 合同法, without the placeholder. An unknown category shows the uncategorised
		// book and the placeholder.
		Robolectric.buildActivity(BookShelf.class, new Intent().putExtra("classify", "c-law")).setup().pause();
		assertEquals("[合同法]", titles(open(new Intent())));
		assertEquals("[诗经, 添加]", titles(open(new Intent().putExtra("classify", "no-such"))));
	}

	@Test
	public void theSearchBarFindsBooksByTitle() throws Exception {
		shelve(20021, "合同法讲义", null, false);
		shelve(20022, "刑法学", null, false);
		ActivityController<BookShelf> controller = Robolectric.buildActivity(BookShelf.class).setup();
		BookShelf shelf = controller.get();
		// Shows the search bar. The search matches the keyword within titles, hides the bar, and
		// lists no placeholder.
		shelf.onSearchRequested();
		((EditText) shelf.findViewById(R.id.keyword)).setText("合同");
		shelf.findViewById(R.id.action).performClick();
		assertEquals("[合同法讲义]", titles(shelf));
		assertFalse(shelf.findViewById(R.id.keyword).isShown());
		shelf.onSearchRequested();
		((EditText) shelf.findViewById(R.id.keyword)).setText("物权");
		shelf.findViewById(R.id.action).performClick();
		// No book matches, so the list is empty.
		assertEquals("[]", titles(shelf));
		controller.pause().resume(); // back from a found book: the shelf's own books again
		assertEquals("[刑法学, 合同法讲义, 添加]", titles(shelf));
	}

	@Test
	public void editModeSelectsAndDeletesBooksWithOrWithoutTheirFiles() throws Exception {
		Book kept = shelve(20031, "民法典释义", null, true);
		Book gone = shelve(20032, "刑法学", null, true);
		BookShelf shelf = open(new Intent());
		shelf.findViewById(R.id.editBtn).performClick();
		// Selecting all marks every book but not the placeholder; inverse then clears both books.
		shelf.findViewById(R.id.selectAll).performClick();
		assertEquals("[刑法学*, 民法典释义*, 添加]", titles(shelf));
		shelf.findViewById(R.id.inverse).performClick();
		assertEquals("[刑法学, 民法典释义, 添加]", titles(shelf));

		// In edit mode a tap selects the book instead of opening it.
		view(shelf, 20032).performClick();
		shelf.findViewById(R.id.delete).performClick();
		((CheckBox) dialog().findViewById(R.id.cbWithDeleteLocalBook)).setChecked(true);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[民法典释义, 添加]", titles(shelf));
		Screens.waitFor(() -> !Util.getBookFile(gone).exists());

		view(shelf, 20031).performClick();
		// The other delete control, used without the file box: only the shelf entry goes, and
		// after 100 ms the file still exists.
		shelf.findViewById(R.id.btnDel).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[添加]", titles(shelf));
		shelf.findViewById(R.id.finish).performClick();
		// Finishing leaves edit mode, so the toggle is unchecked.
		assertFalse(((ToggleButton) shelf.findViewById(R.id.editBtn)).isChecked());
		Thread.sleep(100);
		assertTrue(Util.getBookFile(kept).exists());
	}

	@Test
	public void theDetailsShowTheBooksFields() throws Exception {
		Book book = shelve(20041, "合同法讲义", null, false);
		// The details come from the long-press menu. The path is shown even though no file was
		// copied.
		menu(open(new Intent()), book.ssid, "详细信息");
		assertEquals("合同法讲义", ((TextView) dialog().findViewById(R.id.book_name_detail)).getText().toString());
		assertEquals("王利明", ((TextView) dialog().findViewById(R.id.author_detail)).getText().toString());
		assertEquals("epub", ((TextView) dialog().findViewById(R.id.book_type_detail)).getText().toString());
		assertEquals(Util.getBookFile(book).getAbsolutePath(), ((TextView) dialog().findViewById(R.id.file_path_detail)).getText().toString());
	}

	@Test
	public void readingHandsTheBooksFileToTheReader() throws Exception {
		Book book = shelve(20051, "合同法讲义", null, true);
		BookShelf shelf = open(new Intent());
		view(shelf, book.ssid).performClick();
		Intent reader = shadowOf(shelf).getNextStartedActivity();
		// The reader gets the file as a URI with the epub MIME type.
		assertEquals("com.galrero.reader.ReaderEx", reader.getAction());
		assertEquals(Uri.fromFile(Util.getBookFile(book)), reader.getData());
		assertEquals("application/epub+zip", reader.getType());
	}

	@Test
	public void aPdgBooksTapHandsItsFolderToTheReader() throws Exception {
		// A pdg book is a folder of numbered .pdg pages under homeFolder. Importing it puts it on
		// the shelf, and a tap hands over the folder with bookType 3.
		File folder = new File(ConstantModule.homeFolder, "民法总论_10002000");
		folder.mkdirs();
		new File(folder, "000001.pdg").createNewFile();
		Book imported = new Book();
		imported.ssid = 10002000;
		imported.bookType = 3;
		RoboGuice.getOrCreateBaseApplicationInjector(app).getInstance(BookInfoUtil.class).importBooks2Shelf(imported, folder);
		BookShelf shelf = open(new Intent());
		view(shelf, 10002000).performClick();
		Intent reader = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Uri.fromFile(folder), reader.getData());
		assertEquals(3, reader.getIntExtra("bookType", -1));
	}

	/** Queues the book as the catalogue screens do; the server drops each answer after cut bytes. */
	private Book queue(int ssid, String file, int type, int cut) throws Exception {
		Book book = new Book();
		book.ssid = ssid;
		book.title = "下载的书";
		book.bookType = type;
		book.bookProtocol = "http://m.library.example/books/" + file;
		// Registered in the downloading list before the task is added.
		DownloadingXmlParser.getInstance().addDownloadingBook(ssid, book.title, book.bookProtocol, "", String.valueOf(type));
		BookDownloadBridgeProvider bridge = new BookDownloadBridgeProvider();
		bridge.bridge(app);
		// Waits until the bridge is ready before adding the task.
		Screens.waitFor(bridge::isReady);
		StubServer.dropAfter = cut;
		bridge.addDownloadTask(book, null, new URI(book.bookProtocol), new BookDownloadManager.PdzListenerAdapter() {
			@Override
			public void onStart(Book b, BookDownloadManager.DownloadHandler handler) {
				shelfDao.insert(b);
			}
		}, true).start();
		// With a cut the download stops early, so the book comes back partly downloaded.
		Screens.waitFor(() -> !BookDownloadManager.isRunning(book));
		bridge.destroy();
		return book;
	}

	@Test
	public void aPausedBookWhoseIndexIsEmptyIsListed() throws Exception {
		Book book = shelve(20121, "合同法讲义", null, false);
		shelfDao.updateCompletedFlag(book.ssid, 2);
		Util.getBookDirectory(book).mkdirs();
		Files.write(new File(Util.getBookDirectory(book), "dl.temp").toPath(), new byte[100]);
		new File(Util.getBookDirectory(book), "dl.index").createNewFile(); // as left while a download rewrites it
		BookShelf shelf = open(new Intent());
		assertEquals("[合同法讲义, 添加]", titles(shelf));
		assertEquals("0%", ((TextView) view(shelf, book.ssid).findViewById(R.id.process_text)).getText().toString());
	}

	@Test
	public void theDownloadingListStartsAnewOverAnUnreadableFileAndDropsEveryFinishedBook() throws Exception {
		// Clears the singleton so getInstance reads the file again. The file holds truncated XML,
		// and getInstance must start an empty list over it.
		Field instance = DownloadingXmlParser.class.getDeclaredField("mDownloadingXmlParser");
		instance.setAccessible(true);
		instance.set(null, null);
		ConstantModule.homeFolder.mkdirs();
		Files.write(new File(ConstantModule.homeFolder, DownloadingXmlParser.FILENAME).toPath(), "<Downloading".getBytes());
		DownloadingXmlParser downloading = DownloadingXmlParser.getInstance();
		for (int ssid = 20111; ssid <= 20113; ssid++) {
			downloading.addDownloadingBook(ssid, "下载的书", "http://m.library.example/books/contract-law.epub", "", "1");
		}
		// Two of the three are complete. Removing all downloads drops the finished ones and keeps
		// 20113.
		downloading.completeDownloadBook(20111);
		downloading.completeDownloadBook(20112);
		downloading.removeAllDownloadBooks();
		assertNull(downloading.getDownloadingBook(20111));
		assertNull(downloading.getDownloadingBook(20112));
		assertEquals("下载的书", downloading.getDownloadingBook(20113).title);
	}

	@Test
	public void anInterruptedDownloadResumesWhenTheShelfOpens() throws Exception {
		Book book = queue(20061, "contract-law.epub", 1, 4000);
		// The index records the 4000 bytes received, no book file exists yet, and the flag is 0.
		assertEquals(4000, ((BookDownloadManager.PdzIndexInfo) BookDownloadManager.getIndexInfo(book.ssid)).getExistBytes());
		assertFalse(Util.getBookFile(book).exists());
		assertEquals(0, completed(book.ssid));

		StubServer.dropAfter = -1;
		// With no cut the shelf resumes the download on opening. The finished file must equal the
		// source epub, the flag must be 1 and the index must be gone.
		BookShelf shelf = open(new Intent());
		Screens.waitFor(() -> view(shelf, book.ssid).getBook().completed == 1);
		assertArrayEquals(Files.readAllBytes(Paths.get(EPUB)), Files.readAllBytes(Util.getBookFile(book).toPath()));
		assertEquals(1, completed(book.ssid));
		assertNull(BookDownloadManager.getIndexInfo(book.ssid));
	}

	@Test
	public void aDownloadThatEndsWhileTheOtherViewIsShownLeavesThatViewsBookComplete() throws Exception {
		Book book = queue(20091, "civil-procedure.pdf", 2, 100);
		// From here a resumed download gets no bytes and does not end.
		StubServer.dropAfter = 0;
		BookShelf shelf = open(new Intent());
		shelf.findViewById(R.id.btnBooklist).performClick();
		menu(shelf, book.ssid, "取消下载"); // paused in the list, then resumed and ended in the grid
		shelf.findViewById(R.id.btnBooklist).performClick();
		StubServer.dropAfter = -1;
		// Back in the grid with the full server, the tap resumes the download.
		view(shelf, book.ssid).performClick();
		Screens.waitFor(() -> view(shelf, book.ssid).getBook().completed == 1);
		StubServer.dropAfter = 0; // a download started again would not end
		shelf.findViewById(R.id.btnBooklist).performClick();
		BookView listed = view(shelf, book.ssid);
		// The list view must show the book complete: no progress text, and a tap opens the reader
		// with the file.
		assertNull(listed.findViewById(R.id.process_text));
		listed.performClick();
		assertEquals(Uri.fromFile(Util.getBookFile(book)), shadowOf(shelf).getNextStartedActivity().getData());
	}

	@Test
	public void editModeLeavesAnEndedDownloadCompleteAndAPausedOnePaused() throws Exception {
		Book paused = queue(20101, "contract-law.epub", 1, 100);
		Book ended = queue(20102, "civil-procedure.pdf", 2, 100);
		StubServer.dropAfter = 0;
		BookShelf shelf = open(new Intent());
		menu(shelf, paused.ssid, "取消下载");
		StubServer.dropAfter = -1;
		view(shelf, ended.ssid).performClick();
		Screens.waitFor(() -> view(shelf, ended.ssid).getBook().completed == 1);
		// Requests are counted before edit mode, because entering it must start no download.
		int requests = StubServer.BOOK_REQUESTS.size();
		shelf.findViewById(R.id.editBtn).performClick();
		// Gives any download that edit mode might start time to show up in the count.
		Thread.sleep(300);
		Screens.waitFor(() -> !BookDownloadManager.isRunning(paused) && !BookDownloadManager.isRunning(ended));
		assertEquals(requests, StubServer.BOOK_REQUESTS.size());
		assertNull(view(shelf, ended.ssid).findViewById(R.id.process_text));
		// The paused book stays at 2, both in the provider and in its view.
		assertEquals(2, completed(paused.ssid));
		assertEquals(2, view(shelf, paused.ssid).getBook().completed);
	}

	@Test
	public void aCancelledDownloadIsNotResumed() throws Exception {
		Book book = queue(20071, "civil-procedure.pdf", 2, 100);
		StubServer.dropAfter = 0;
		BookShelf shelf = open(new Intent());
		// The 100 bytes of the pdf already downloaded show as 16%.
		assertEquals("16%", ((TextView) view(shelf, book.ssid).findViewById(R.id.process_text)).getText().toString());
		menu(shelf, book.ssid, "取消下载");
		// Cancelling stores flag 2.
		assertEquals(2, completed(book.ssid));

		StubServer.dropAfter = -1;
		// Reopening with the full server must not resume the download: there is still no file, and
		// the index still holds 100 bytes.
		open(new Intent());
		Thread.sleep(300);
		Screens.waitFor(() -> !BookDownloadManager.isRunning(book));
		assertFalse(Util.getBookFile(book).exists());
		assertEquals(100, ((BookDownloadManager.PdzIndexInfo) BookDownloadManager.getIndexInfo(book.ssid)).getExistBytes());
	}

	@Test
	public void theProviderAnswersOtherAppsForBooks() throws Exception {
		shelve(20081, "合同法讲义", null, false);
		// One book is shelved, so the provider's list holds exactly one.
		assertEquals(1, app.getContentResolver().query(ConstantModule.BooksProviderModel_ALL_BOOKS_URI, null, null, null, null).getCount());
		// The by-id URI ends with the ssid, and the projection asks only for title.
		Cursor one = app.getContentResolver().query(Uri.parse(ConstantModule.BooksProviderModel_BOOK_BY_ID_URI + "20081"), new String[] { "title" }, null, null, null);
		assertTrue(one.moveToFirst());
		assertEquals("合同法讲义", one.getString(0));
		shelve(20082, "刑法学", null, false);
		// Sorting by _id descending puts the later ssid first, which shows that _id is the book's
		// ssid.
		Cursor sorted = app.getContentResolver().query(ConstantModule.BooksProviderModel_ALL_BOOKS_URI, new String[] { "_id" }, null, null, "_id desc");
		assertTrue(sorted.moveToFirst());
		assertEquals(20082, sorted.getInt(0));
	}
}
