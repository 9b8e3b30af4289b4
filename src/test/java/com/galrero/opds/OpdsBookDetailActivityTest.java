/*
 * Robolectric tests that walk a user from an OPDS catalogue to a book and into a download, all
 * served by StubServer. Each test opens a catalogue and a section, then reaches a book either
 * through the detail screen or through the add icon on its list row, and confirms the download.
 * The result is read back from several places: the shelf row through the injected IShelfDao, the
 * stored file's bytes compared with the stub's file, the broadcasts the app sent, and the
 * downloading XML record. Shared static state is reset before every test so that one test's login
 * or server setting does not reach the next.
 */
package com.galrero.opds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.download.util.DownloadingXmlParser;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.dao.SqliteShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Util;
import com.galrero.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.nio.file.Files;
import java.nio.file.Paths;

import roboguice.RoboGuice;
import stub.StubServer;

import static com.galrero.opds.Catalogues.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpdsBookDetailActivityTest {
	/**
	 * Looked up from the application's RoboGuice injector in services(); downloaded() reads shelf
	 * rows through it.
	 */
	private IShelfDao shelfDao;

	/**
	 * Starts the stub server once for the class, before any test runs.
	 */
	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void services() {
		// Static, so it is set again before each test rather than keeping a value left by another
		// test.
		StubServer.dropAfter = -1;
		// Cleared so each test starts with no stored login; the details download test sets its own
		// and then checks that the download cleared it.
		ConstantModule.LoginName = null;
		ConstantModule.LoginPw = null;
		shelfDao = RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class);
		bindDownloadService();
		firstStart();
	}

	/** The ssid the app gives the book of that catalogue entry (its cover and file URLs). */
	private static int ssid(String host, String script, int id) {
		String base = "http://" + host + script;
		return Md5Util.buildSsidByUrl(base + "?cover=" + id, base + "?book=" + id);
	}

	private ListView section(OpdsSiteActivity site, String title) {
		// Clicks the row on the site's current list, then waits until the screen title matches;
		// the lambda yields null until then, so the list returned is the new level's list and not
		// the old one.
		click(loaded(site), title);
		return until(() -> title(site).equals(title) ? loaded(site) : null);
	}

	private Activity detail(OpdsSiteActivity site, String book) {
		click(section(site, "民商法"), book);
		// Robolectric only records the activities an app starts, so the intent the site started is
		// taken here and the detail screen is built from it by hand.
		Intent intent = until(() -> shadowOf(site).getNextStartedActivity());
		return Robolectric.buildActivity(OpdsBookDetailActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the download to end; the shelf row of the book then. */
	private Book downloaded(int ssid) {
		// Only the ssid is set on this Book; isRunning is asked with that alone.
		Book book = new Book();
		book.ssid = ssid;
		// The wait needs both conditions: the row exists and no download for it is running. This
		// way the row read next holds its final completed value and not an in-progress one.
		until(() -> shelfDao.isExist(ssid) && !BookDownloadManager.isRunning(book));
		return shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
	}

	private static byte[] stubFile(String name) throws Exception {
		// The path is relative, so it resolves against the JVM's working directory, and the tests
		// must run from the module that holds stubs/data.
		return Files.readAllBytes(Paths.get("stubs/data", name));
	}

	/**
	 * Scans every broadcast the application sent. An ssid of 0 matches on the action alone; any
	 * other value also needs the intent's "ssid" extra to be equal, and a missing extra reads as
	 * 0.
	 */
	private static boolean broadcast(String action, int ssid) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (intent.getAction().equals(action) && (ssid == 0 || intent.getIntExtra("ssid", 0) == ssid)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aBookShowsItsDetailAndCover() {
		OpdsSiteActivity site = open("书库");
		Activity detail = detail(site, "合同法总论");
		assertEquals("合同法总论", text(detail, R.id.tvTitle));
		assertEquals("作者:王利明", text(detail, R.id.tvData));
		assertEquals("日期：2018年3月", text(detail, R.id.tvIsbn));
		assertEquals("出版社：中国人民大学出版社", text(detail, R.id.tvPages));
		assertEquals("合同的订立、效力与履行。", text(detail, R.id.tvContentData).trim());
		// The cover loads after the screen is set up, so the test waits for the drawable instead
		// of asserting at once.
		until(() -> ((ImageView) detail.findViewById(R.id.ivCover)).getDrawable() != null);
		// a year in plain digits is shown as it is
		click(loaded(site), "公司法原理");
		// The site's list still shows the section that detail() opened, so the second book is
		// clicked there and its detail is built from the next started intent.
		Activity plain = Robolectric.buildActivity(OpdsBookDetailActivity.class, until(() -> shadowOf(site).getNextStartedActivity())).setup().get();
		assertEquals("日期：2018", text(plain, R.id.tvIsbn));
	}

	@Test
	public void theDetailsDownloadPutsTheBookOnTheShelfWithItsFileAndCover() throws Exception {
		Activity detail = detail(open("书库"), "合同法总论");
		// Id 11 on this catalogue belongs to the book opened above.
		int ssid = ssid("epub.5read.com", "/lucicat.php", 11);
		// the login an earlier download of a protected book used
		ConstantModule.LoginName = "reader";
		ConstantModule.LoginPw = "shuku2024";
		detail.findViewById(R.id.llDownload).performClick();
		confirmDownload(detail);
		// The login set just before must be gone once the download is confirmed.
		assertNull(ConstantModule.LoginName);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.already_add_to_bookshelf),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

		Book book = downloaded(ssid);
		assertEquals(1, book.completed);
		assertEquals("合同法总论", book.title);
		assertArrayEquals(stubFile("contract-law.epub"), Files.readAllBytes(Util.getBookFile(book).toPath()));
		assertTrue(UtilBookFileCover.getCoverFile(ssid).isFile());
		// The button's label changes only after the download ends, so it is polled rather than
		// read once.
		until(() -> text(detail, R.id.tvDownload).equals("已下载　"));
		// Passing 0 matches this action whatever ssid the intent carries.
		assertTrue(broadcast("com.superlib.opds.downloaded", 0));
	}

	@Test
	public void theListsAddIconDownloadsTheBookAndTellsWhichOne() throws Exception {
		OpdsSiteActivity site = open("书库");
		ListView books = section(site, "民商法");
		row(books, "物权法研究").findViewById(R.id.ivDownloadState).performClick();
		// another book asked for, and given up, before the first is confirmed
		row(books, "合同法总论").findViewById(R.id.ivDownloadState).performClick();
		// Takes the activity that the second click started for a result, so it gets no answer and
		// the confirmation below goes to the first book.
		shadowOf(site).getNextStartedActivityForResult();
		confirmDownload(site);
		// Id 12 is the first book clicked; finding it on the shelf shows that the abandoned second
		// request did not replace it.
		int ssid = ssid("epub.5read.com", "/lucicat.php", 12);
		Book book = downloaded(ssid);
		assertEquals(1, book.completed);
		assertEquals(2, book.bookType);
		assertArrayEquals(stubFile("civil-procedure.pdf"), Files.readAllBytes(Util.getBookFile(book).toPath()));
		until(() -> broadcast("com.superlib.opdsbookdetail.downloaded", ssid));
		// the row now shows the book on the shelf
		assertTrue(!row(books, "物权法研究").findViewById(R.id.ivDownloadState).isEnabled());
	}

	@Test
	public void aBookOfTheProtectedSectionDownloadsWithTheStoredLogin() throws Exception {
		OpdsSiteActivity site = open("书库");
		click(loaded(site), "登录我的书库");
		answer("reader", "shuku2024");
		// The logged-in level is taken to be loaded once it has more than two rows; until then the
		// lambda yields null and the wait goes on.
		ListView mine = until(() -> loaded(site).getAdapter().getCount() > 2 ? loaded(site) : null);
		row(mine, "证据法学（馆藏）").findViewById(R.id.ivDownloadState).performClick();
		confirmDownload(site);
		Book book = downloaded(ssid("epub.5read.com", "/lucicat.php", 32));
		assertEquals(1, book.completed);
		assertArrayEquals(stubFile("civil-procedure.pdf"), Files.readAllBytes(Util.getBookFile(book).toPath()));

		// a book of a catalogue with no stored login goes without it
		OpdsSiteActivity other = open("爱看书苑");
		row(section(other, "新书推荐"), "合同法（新版）").findViewById(R.id.ivDownloadState).performClick();
		confirmDownload(other);
		// This catalogue has no stored login, so none is set while its download runs.
		assertNull(ConstantModule.LoginName);
		downloaded(ssid("epubrss.superlib.com", "/lucicat.php", 42));
	}

	@Test
	public void aBookMissingOnTheServerStaysUnfinishedOnTheShelf() {
		OpdsSiteActivity site = open("爱看书苑");
		row(section(site, "新书推荐"), "物权法（已下架）").findViewById(R.id.ivDownloadState).performClick();
		confirmDownload(site);
		int ssid = ssid("epubrss.superlib.com", "/lucicat.php", 43);
		// The wait in downloaded() ends when nothing is running, so a failed download still
		// returns its row, here with completed 0.
		assertEquals(0, downloaded(ssid).completed);
		NodeList entries = DownloadingXmlParser.getInstance().getRootElement().getElementsByTagName(DownloadingXmlParser.BOOK);
		Element entry = null;
		// Looks for the book element whose ssid attribute matches; if several match, the last one
		// wins.
		for (int i = 0; i < entries.getLength(); i++) {
			if (((Element) entries.item(i)).getAttribute(DownloadingXmlParser.SSID).equals(String.valueOf(ssid))) {
				entry = (Element) entries.item(i);
			}
		}
		assertNotNull(entry);
		assertEquals("1", entry.getAttribute(DownloadingXmlParser.STATE));
	}
}
