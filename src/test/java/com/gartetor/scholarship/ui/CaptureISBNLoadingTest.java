/*
 * Tests how GalreroBook links are handled, following each one from the system's intent resolution
 * through Logo and the home to CaptureISBNLoading. Depending on the link, the loading screen opens
 * a book's detail or the library's holdings page, shows a toast, hands an address to the browser,
 * or decodes a borrow-machine code and downloads that book onto the shelf. open checks that the
 * link resolves to Logo, waits for the sign-in Logo starts, then steps two screens further. Every
 * test starts signed out; the borrow-machine test also binds the download service by hand, since
 * Robolectric creates none.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Security;
import com.elnoren.util.Util;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.util.LoginHelper;
import com.galrero.Screens;
import com.galrero.ui.Logo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;

import roboguice.RoboGuice;
import stub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureISBNLoadingTest {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void signedOut() {
		LoginHelper.LOGIN_STATE = LoginHelper.UNLOGIN;
	}

	/** The link opened as the system does: the app's screen for it (Logo, which signs in), the home, then the look-up. */
	private static Activity open(String link) {
		// BROWSABLE is added so resolution goes through the same intent filter a link tapped in a
		// browser would match.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		// Asserting the resolver's choice tests the manifest's filter, not only that Logo can be
		// built.
		assertEquals(Logo.class.getName(), target.activityInfo.name);
		// The resolved class is set on the same intent, so Logo gets the link data as if the
		// system had launched it.
		Activity logo = Robolectric.buildActivity(Logo.class, view.setClassName(target.activityInfo.packageName, target.activityInfo.name)).setup().get();
		// On a device the splash's 1.2 s let the sign-in end; Robolectric's clock skips that wait.
		Screens.waitFor(() -> LoginHelper.LOGIN_STATE != LoginHelper.LOGINING);
		Activity loading = Screens.next(Screens.next(logo));
		assertTrue(loading instanceof CaptureISBNLoading);
		return loading;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void anIsbnTheLibraryHasOpensTheBooksDetailWithItsHoldingsPage() {
		Activity loading = open("GalreroBook://978-7-300-00001-1");
		Activity detail = Screens.next(loading);
		assertTrue(detail instanceof BookDetailActivity);
		assertEquals("民法学原理", text(detail, R.id.tvTitle));
		assertEquals("作者：王利明", text(detail, R.id.tvAuthor));
		assertEquals("ISBN：978-7-300-00001-1", text(detail, R.id.tvIsbn));
		// The loading screen finishes itself once it has handed over to the detail.
		Screens.waitFor(loading::isFinishing);

		// the library's paper copies: the holdings page, from the detail
		detail.findViewById(R.id.llButton2).performClick();
		Activity holdings = Screens.next(detail);
		assertTrue(holdings instanceof CaptureISBNResult);
		assertEquals("http://m.library.example/opac/holdings.jsp?isbn=978-7-300-00001-1", shadowOf((WebView) holdings.findViewById(R.id.wvContent)).getLastLoadedUrl());
	}

	@Test
	public void anIsbnHeldOnlyOnPaperShowsItsHoldingsPageWhereBackStepsThroughThePages() {
		// An ISBN held only on paper skips the detail and goes straight to the holdings result.
		Activity result = Screens.next(open("GalreroBook://978-7-5197-0001-0"));
		assertTrue(result instanceof CaptureISBNResult);
		assertEquals("条码扫描结果", text(result, R.id.tvTitle));
		ShadowWebView page = shadowOf((WebView) result.findViewById(R.id.wvContent));
		assertEquals("http://m.library.example/opac/holdings.jsp?isbn=978-7-5197-0001-0", page.getLastLoadedUrl());

		// The shadow reports browser history on demand, so back first steps back a page and leaves
		// the screen open.
		page.setCanGoBack(true);
		result.onBackPressed();
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(result.isFinishing());
		page.setCanGoBack(false);
		// With no history left, the title bar's back button closes the screen.
		result.findViewById(R.id.btnBack).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void anUnknownIsbnIsReported() {
		Activity loading = open("GalreroBook://978-7-111-99999-9");
		Screens.waitFor(loading::isFinishing);
		assertEquals("没有找到该书，我们一直在努力完善。", toast());
		// No other screen is started, so the toast is the only outcome.
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void anAddressOpensInTheBrowser() {
		// An http address after the scheme is passed unchanged to a browser.
		Activity loading = open("GalreroBook://http://m.library.example/news/notice.html");
		Intent browser = Screens.waitFor(() -> shadowOf(loading).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.library.example/news/notice.html", browser.getDataString());
	}

	private static String borrowMachineCode(String id) {
		// A borrow-machine link is the BORROWMACHINE: marker followed by the book-info address for
		// id, encoded by Security.Encode with the key and number given here.
		return "GalreroBook://BORROWMACHINE:" + new Security().Encode("http://m.library.example/touch/bookinfo.jsp?id=" + id, "DECODE_KEY_PLACEHOLDER", 600);
	}

	@Test
	public void aBorrowMachineCodeDownloadsItsBookOntoTheShelfOnce() throws Exception {
		// Robolectric makes no service on bindService: the test does what the system would.
		Application app = RuntimeEnvironment.getApplication();
		// The binder from setupService is handed back for the download action's intent in this
		// package, so the app's bindService reaches a real BookDownloadManager.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ConstantModule.BookDownloadManagerAction).setPackage(app.getPackageName()),
				new ComponentName(app, BookDownloadManager.class), Robolectric.setupService(BookDownloadManager.class).onBind(null));
		IShelfDao shelf = RoboGuice.getOrCreateBaseApplicationInjector(app).getInstance(IShelfDao.class);
		Book book = new Book();
		// The expected book is rebuilt from its cover and file addresses, which its ssid is
		// derived from, so the test can locate its file.
		book.ssid = Md5Util.buildSsidByUrl("http://m.library.example/touch/cover/bm001.png", "http://m.library.example/books/civil-procedure.pdf");
		book.bookType = 2;

		Activity loading = open(borrowMachineCode("bm001"));
		Screens.waitFor(loading::isFinishing);
		assertEquals("民事诉讼法讲义", shelf.getAllshelfbooks().get(0).title);
		// Waits for the file and for the download to stop, so the byte comparison reads a complete
		// file.
		Screens.waitFor(() -> Util.getBookFile(book).isFile() && !BookDownloadManager.isRunning(book));
		// The downloaded file must match the stub's source file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/civil-procedure.pdf")), Files.readAllBytes(Util.getBookFile(book).toPath()));

		// On the shelf already: the same code fetches nothing, even with the file gone.
		Util.getBookFile(book).delete();
		Activity again = open(borrowMachineCode("bm001"));
		Screens.waitFor(again::isFinishing);
		assertFalse(BookDownloadManager.isRunning(book));
		assertFalse(Util.getBookFile(book).exists());
		// Still one shelf entry, so the repeated code added no duplicate.
		assertEquals(1, shelf.getAllshelfbooks().size());
	}

	@Test
	public void aCodeTheMachineDoesNotKnowIsReportedAsATimeout() {
		// bm999 is an id the machine does not know; the app reports it as a timeout, not as a
		// missing book.
		Activity loading = open(borrowMachineCode("bm999"));
		Screens.waitFor(loading::isFinishing);
		assertEquals("网络不给力，连接超时。", toast());
	}

	@Test
	public void withNoSchoolIdSavedNoIsbnIsLookedUp() {
		// No sign-in has succeeded, so none saved a school id.
		Activity home = Robolectric.buildActivity(ResourceChannelActivity.class, new Intent().putExtra("CaptureIsbn", "978-7-300-00001-1")).setup().get();
		// The home passes its CaptureIsbn extra on to the look-up screen, which then finishes with
		// no detail and no toast.
		Activity loading = Screens.next(home);
		Screens.waitFor(loading::isFinishing);
		assertNull(shadowOf(loading).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
	}
}
