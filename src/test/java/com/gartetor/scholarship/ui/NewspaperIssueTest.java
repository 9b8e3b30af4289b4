/*
 * Drives the newspaper screens under Robolectric against the stub server. The home's newspaper tab
 * opens a paper's calendar of issues and its article list. An article opens a reader, and the
 * tests check its page HTML, word search, font steps and favourite star. The helpers newspaper and
 * article reach each screen by real taps from a freshly built home activity, so every test passes
 * through the home first. StubServer is started once for the class, and the static login state is
 * reset to signed out before each test.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.dao.SqliteFavoriteDao;
import com.gartetor.scholarship.util.LoginHelper;
import com.galrero.Screens;
import com.galrero.ui.ScholarshipActionCallbackImpl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewspaperIssueTest {

	@BeforeClass
	public static void servers() {
		// Started before any activity is built, because the home's lists and every issue are
		// fetched from this server.
		StubServer.start();
	}

	@Before
	public void signedOut() {
		// LOGIN_STATE is a static field that outlives a single test, so each test resets it here
		// rather than inherit whatever another test left.
		LoginHelper.LOGIN_STATE = LoginHelper.UNLOGIN;
	}

	/** The newspaper the home lists at position, opened as a user taps it, once its newest issue is shown. */
	private Activity newspaper(int position) {
		Activity home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		((android.view.ViewGroup) home.findViewById(R.id.selectBar)).getChildAt(ResourceChannelActivity.CHANNEL_NEWSPAPER).performClick();
		ListView list = (ListView) home.findViewById(R.id.lvContent);
		// The list fills only after a load from the server, so the tap waits for rows; a tap on an
		// empty adapter would find no item at position.
		Screens.waitFor(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, position, 0);
		Activity paper = Screens.next(home);
		// Both spinners must be gone, calendarWait for the month's days and pbWait for the
		// articles, so the returned screen has both lists filled.
		Screens.waitFor(() -> paper.findViewById(R.id.calendarWait).getVisibility() == View.GONE
				&& paper.findViewById(R.id.pbWait).getVisibility() == View.GONE);
		return paper;
	}

	/**
	 * Collects each adapter item's toString in order, so a whole list compares as one string, for
	 * example [20日, 18日].
	 */
	private static List<String> texts(android.widget.AbsListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(list.getAdapter().getItem(i).toString());
		}
		return texts;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aNewspaperShowsItsIssuesNewestFirstAndTheArticlesOfTheChosenDay() {
		Activity paper = newspaper(0);
		GridView days = (GridView) paper.findViewById(R.id.calendar);
		ListView articles = (ListView) paper.findViewById(R.id.lvContent);
		assertEquals("法制日报", text(paper, R.id.tvTitle));
		assertEquals("2024年05月", text(paper, R.id.tvYearMonth));
		// The newest month holds two issue days, the later one listed first.
		assertEquals("[20日, 18日]", texts(days).toString());
		// the newest issue, all its pages
		assertEquals("[民法典施行后的首批合同纠纷, 基层法院推进诉源治理, 知识产权保护典型案例发布]", texts(articles).toString());
		// The shown month holds the newest issue, so there is no next month to go to.
		assertFalse(paper.findViewById(R.id.ibtnNextMonth).isEnabled());

		// Tapping the second day, the 18th, reloads the articles; a count of 1 tells the new load
		// is in, since the newest issue had 3.
		days.performItemClick(null, 1, 0);
		Screens.waitFor(() -> articles.getAdapter().getCount() == 1);
		assertEquals("律师执业规范修订", texts(articles).get(0));

		paper.findViewById(R.id.ibtnPreviousMonth).performClick();
		// The wait also checks the day list, so rows still left from the previous month can't
		// satisfy it.
		Screens.waitFor(() -> articles.getAdapter().getCount() == 1 && texts(days).equals(List.of("30日")));
		assertEquals("2024年04月", text(paper, R.id.tvYearMonth));
		assertEquals("劳动争议调解新规", texts(articles).get(0));
		paper.findViewById(R.id.ibtnPreviousMonth).performClick();
		Screens.waitFor(() -> articles.getAdapter().getCount() == 1 && texts(days).equals(List.of("31日")));
		assertEquals("2023年12月", text(paper, R.id.tvYearMonth));
		// 2023年12月 is the earliest month, so only the next-month button stays enabled.
		assertFalse(paper.findViewById(R.id.ibtnPreviousMonth).isEnabled());
		assertTrue(paper.findViewById(R.id.ibtnNextMonth).isEnabled());

		articles.performItemClick(null, 0, 0);
		// The started intent is read back instead of the reader, to check the article passed under
		// np_detail_info.
		Intent intent = shadowOf(paper).getNextStartedActivity();
		SearchResultInfo article = (SearchResultInfo) intent.getSerializableExtra("np_detail_info");
		assertEquals("NPA0006", article.getDxid());
		assertEquals("http://newspaper.m.library.example/npread.jsp?dxid=NPA0006", article.getReaderUrl());
	}

	@Test
	public void aNewspaperWithNoIssuesSaysSo() {
		// Position 1 of the home's newspaper list is a paper for which the server returns no
		// issues.
		Activity paper = newspaper(1);
		assertEquals("人民法院报", text(paper, R.id.tvTitle));
		assertEquals(View.VISIBLE, paper.findViewById(R.id.tvNoInfor).getVisibility());
		assertEquals(0, ((ListView) paper.findViewById(R.id.lvContent)).getAdapter().getCount());
	}

	/** The first article of the newspaper's newest issue, opened as a user taps it, once loaded. */
	private Activity article() {
		Activity paper = newspaper(0);
		((ListView) paper.findViewById(R.id.lvContent)).performItemClick(null, 0, 0);
		Activity read = Screens.next(paper);
		// The search button shows once the article is loaded, so page() reads this article and not
		// an earlier load.
		Screens.waitFor(() -> read.findViewById(R.id.content_search_words).getVisibility() == View.VISIBLE);
		return read;
	}

	private static String page(Activity read) {
		// Reads the HTML from the WebView's last loadDataWithBaseURL call, so every check sees the
		// page as last rendered, highlights included.
		return shadowOf((WebView) read.findViewById(R.id.rss_read)).getLastLoadDataWithBaseURL().data;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Opens the find dialog, types the word and confirms; waiting for the dialog to close lets the
	 * next check see either the highlighted page or the toast.
	 */
	private static void find(Activity read, String word) {
		read.findViewById(R.id.content_search_words).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.myedit2)).setText(word);
		dialog.findViewById(R.id.btn_yes).performClick();
		Screens.waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void anArticleIsReadWithoutItsHeading_aWordIsFoundInIt() {
		Activity read = article();
		assertEquals("民法典施行后的首批合同纠纷", text(read, R.id.tvTitle));
		assertTrue(page(read).contains("<p>民法典施行以来"));
		// The heading is shown in tvTitle, and the HTML passed to the WebView contains no h1
		// element.
		assertFalse(page(read).contains("<h1"));
		assertTrue(page(read).contains("<img onload=\"ResizeImage(this);\"  src="));

		find(read, "格式条款");
		assertTrue(page(read).contains("对<span  class=\"highlight\">格式条款</span>，提供方"));
		find(read, "刑法");
		assertEquals("未找到“刑法”", toast());
		// A lone space counts as no input, so it gives the prompt toast and searches nothing.
		find(read, " ");
		assertEquals("请输入要查找的内容", toast());
	}

	@Test
	public void theFontSizeStepsUpToTheLargestThenBackToTheFirst() {
		Activity read = article();
		WebView page = (WebView) read.findViewById(R.id.rss_read);
		// Sizes go 18, 20, 22 and then wrap to 16, so four clicks end on the first size; the list
		// assumes the stored level starts at the 16px one.
		int[] sizes = { 18, 20, 22, 16 };
		for (int size : sizes) {
			read.findViewById(R.id.rss_read_text).performClick();
			assertEquals("javascript:setFont('" + size + "px')", shadowOf(page).getLastLoadedUrl());
		}
		// Level 1 is the 16px size, so the stored level wrapped together with the page.
		assertEquals(1, SaveLoginInfo.getFontLevel(read));
	}

	@Test
	public void anArticleIsAddedToTheFavouritesAndRemoved() {
		Application app = RuntimeEnvironment.getApplication();
		// Adding a favourite goes through the ScholarshipManager callback, so one is set before
		// the star is tapped.
		ScholarshipManager.getInstance().setScholarshipActionCallback(new ScholarshipActionCallbackImpl(app));
		SqliteFavoriteDao favorites = SqliteFavoriteDao.getInstance(app, SaveLoginInfo.getUsername(app));
		// Deleting first makes the test start without this favourite, whatever an earlier run
		// stored.
		favorites.delete("NPA0001");
		Activity read = article();
		View star = read.findViewById(R.id.rss_read_collect);

		star.performClick();
		assertTrue(favorites.exist("NPA0001"));
		// The insert time is stored in seconds and must lie within 60 of the current time.
		assertEquals(System.currentTimeMillis() / 1000, favorites.getAll().stream()
				.filter(f -> "NPA0001".equals(f.getNewsId())).findFirst().get().getInsertTime(), 60);
		assertEquals("已收藏", toast());
		// A second tap on the same star removes the favourite again.
		star.performClick();
		assertFalse(favorites.exist("NPA0001"));
		assertEquals("已取消收藏", toast());
	}
}
