/*
 * Robolectric tests of the OPDS catalogue list and the catalogue screen, with all feeds, searches,
 * login challenges and register pages served by StubServer. The tests cover listing the default
 * catalogues, moving down through sections and back up with back presses, and loading the next
 * page either on scroll or because the first page fits the screen. They also cover both kinds of
 * search, and login to a protected section, whose password is stored in and removed from the login
 * DAO. Catalogue rows and login rows are both keyed by the MD5 of the catalogue's URL.
 */
package com.galrero.opds;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.util.Md5Util;
import com.galrero.R;
import com.galrero.dao.SqliteLibraryDao;
import com.galrero.dao.SqliteLibraryLoginInfoDao;
import com.galrero.document.OpdsLibraryInfo;
import com.galrero.util.OpdsLibrariesManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.StubServer;

import static com.galrero.opds.Catalogues.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpdsSiteActivityTest {
	/**
	 * Its MD5 is the key under which both the library DAO and the login DAO store this catalogue.
	 */
	private static final String SHUKU = OpdsLibrariesManager.OPDS_SHUKU_URL;
	private Application app;

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void app() {
		app = RuntimeEnvironment.getApplication();
		firstStart();
	}

	@Test
	public void theDefaultCataloguesAreListedOnceAndOpenWithTheirOwnDescription() {
		// Listed twice: opening the list a second time must not add the default catalogues again.
		assertEquals(Arrays.asList("书仓", "书库", "爱看书苑"), titles((ListView) libraries().findViewById(R.id.lvContent)));
		assertEquals(Arrays.asList("书仓", "书库", "爱看书苑"), titles((ListView) libraries().findViewById(R.id.lvContent)));

		OpdsSiteActivity site = open("书库");
		assertEquals("书库", title(site));
		// the partners' entry is left out; the feed's subtitle becomes the catalogue's description
		assertEquals(Arrays.asList("民商法", "诉讼法", "登录我的书库", "免费注册"), titles(loaded(site)));
		// The description is read from the library DAO under the MD5 of the catalogue's URL, not
		// from the screen.
		assertEquals("海量法律图书，随时随地阅读", new SqliteLibraryDao(app).get(Md5Util.strToMd5(SHUKU)).getSummary());

		// registering is the catalogue's web page, in the browser
		click(loaded(site), "免费注册");
		// The register row starts an ACTION_VIEW intent for a web page rather than another level
		// of the catalogue.
		Intent browser = until(() -> shadowOf(site).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://epub.5read.com/register.html", browser.getDataString());
	}

	@Test
	public void aSectionOpensALevelWhoseFirstPageFitsTheScreenThenItsNextAndBackGoesUp() {
		OpdsSiteActivity site = open("书库");
		click(loaded(site), "民商法");
		ListView section = loaded(site);
		assertEquals("民商法", title(site));
		assertEquals("作者：王利明", ((TextView) row(section, "合同法总论").findViewById(R.id.tvRssCataItemAbstract)).getText().toString());
		// the first page (5 entries) fits the screen: the next one follows with no scroll
		until(() -> section.getAdapter().getCount() == 8);
		assertEquals(Arrays.asList("合同法总论", "物权法研究", "婚姻家庭法", "侵权责任法", "公司法原理", "担保法精要", "知识产权法"), titles(section));
		// a row bound again for a book with no summary shows none
		View again = section.getAdapter().getView(4, row(section, "合同法总论"), section);
		assertEquals(View.GONE, again.findViewById(R.id.tvRssCataItemAbstract2).getVisibility());

		// The first back press loads the parent level again and shows its four rows; a second
		// press at the root finishes the screen.
		site.onBackPressed();
		until(() -> title(site).equals("书库"));
		assertEquals(4, titles(loaded(site)).size());
		site.onBackPressed();
		assertTrue(site.isFinishing());
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void theRootsNextPageFollowsWhenItsListIsScrolledToItsEnd() {
		// on this low screen the root's first page (5 entries) is longer than its list
		ListView root = loaded(open("书仓"));
		assertEquals(5, root.getAdapter().getCount());
		// Selecting the fifth and last row scrolls the list to its end, which is what triggers the
		// next page on this screen size.
		root.setSelection(4);
		until(() -> root.getAdapter().getCount() == 6);
	}

	@Test
	public void theRootsNextPageFollowsWhenItsFirstPageFitsTheScreen() {
		ListView root = loaded(open("书仓"));
		// On the default screen the five rows fit without scrolling, so the sixth entry arrives
		// with no user action.
		until(() -> root.getAdapter().getCount() == 6);
		assertEquals(Arrays.asList("法学经典", "宪法学", "行政法学", "刑法学", "国际法学", "法制史"), titles(root));
	}

	@Test
	public void aSearchGoesByTheCataloguesTemplateOrItsOpenSearchDescription() {
		OpdsSiteActivity site = open("书库");
		site.findViewById(R.id.btnSearch).performClick();
		answer("诉讼");
		assertEquals("搜索结果", title(site));
		assertEquals(Arrays.asList("民事诉讼法学", "刑事诉讼法"), titles(loaded(site)));

		site = open("爱看书苑");
		site.findViewById(R.id.btnSearch).performClick();
		answer("韩世远");
		assertEquals(Arrays.asList("合同法（新版）"), titles(loaded(site)));
	}

	@Test
	public void theProtectedSectionAsksForLoginUntilTheRightPasswordAndLogoutForgetsIt() {
		SqliteLibraryLoginInfoDao logins = new SqliteLibraryLoginInfoDao(app);
		OpdsSiteActivity site = open("书库");
		click(loaded(site), "登录我的书库");
		answer("reader", "wrong");
		// Waits for the server's answer to the wrong password before looking at the dialog that
		// asks again.
		loaded(site);
		// the server's 401 asks again, with what was typed
		assertEquals("reader", ((TextView) dialog().findViewById(R.id.myedit1)).getText().toString());
		answer("reader", "shuku2024");
		ListView mine = until(() -> loaded(site).getAdapter().getCount() > 2 ? loaded(site) : null);
		assertEquals(Arrays.asList("退出我的书库", "证据法学（馆藏）"), titles(mine));
		// the logout row bound again on the book's row keeps none of its add button
		assertFalse(mine.getAdapter().getView(0, row(mine, "证据法学（馆藏）"), mine).findViewById(R.id.ivDownloadState).performClick());
		assertEquals("shuku2024", logins.get(Md5Util.strToMd5(SHUKU)).getPassword());

		click(mine, "退出我的书库");
		until(() -> title(site).equals("书库"));
		// Logging out deletes the stored login row, so looking it up gives null.
		assertNull(logins.get(Md5Util.strToMd5(SHUKU)));
	}

	@Test
	public void aCatalogueThatCannotBeReachedSaysSo() {
		// Nothing listens on port 1 of the loopback host, so connecting to this catalogue fails.
		String main = "http://127.0.0.1:1/opds";
		new SqliteLibraryDao(app).insertOrUpdate(new OpdsLibraryInfo("旧书库", "", main, Md5Util.strToMd5(main), null));
		OpdsLibrariesActivity libraries = libraries();
		click((ListView) libraries.findViewById(R.id.lvContent), "旧书库");
		Intent intent = until(() -> shadowOf(libraries).getNextStartedActivity());
		// The activity is only set up and not kept, because only the toast is checked.
		Robolectric.buildActivity(OpdsSiteActivity.class, intent).setup();
		until(() -> ShadowToast.showedToast("连接服务器失败"));
	}
}
