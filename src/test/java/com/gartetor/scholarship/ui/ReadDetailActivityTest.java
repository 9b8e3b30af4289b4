/*
 * Checks the reader opened from a law or case detail screen: the HTML given to its WebView, word
 * search within it and the font button's stored level. It also checks TagsChecker.fix, which
 * closes a text cut off inside a tag. Detail screens are reached through
 * Law_CaseDetailActivityTest.open, and the stub server is started once for the class.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.util.LoginHelper;
import com.gartetor.scholarship.util.TagsChecker;
import com.galrero.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadDetailActivityTest {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	private static String page(Activity read) {
		return shadowOf((WebView) read.findViewById(R.id.rss_read)).getLastLoadDataWithBaseURL().data;
	}

	private static void find(Activity read, String words) {
		read.findViewById(R.id.content_search_words).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.myedit2)).setText(words);
		dialog.findViewById(R.id.btn_yes).performClick();
		Screens.waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void theFullTextOpensFromTheDetailAndAWordIsFoundInIt() {
		// Set in each test that opens the home, because the static login state is shared across
		// tests.
		LoginHelper.LOGIN_STATE = LoginHelper.UNLOGIN;
		// The third law of the home's list; the server's text leaves its last <div> open.
		Activity detail = Law_CaseDetailActivityTest.open(ResourceChannelActivity.CHANNEL_LAW, 2);
		// llRead opens the reader from the detail screen.
		detail.findViewById(R.id.llRead).performClick();
		Activity read = Screens.next(detail);
		View search = read.findViewById(R.id.content_search_words);
		Screens.waitFor(() -> search.getVisibility() == View.VISIBLE);
		String page = page(read);
		assertTrue(page.contains("中华人民共和国刑法</strong>"));
		assertTrue(page.contains("发布单位:</strong></font><font size=\"3\" color=\"#666666\">全国人民代表大会"));
		assertTrue(page.contains("第二条　中华人民共和国刑法的任务"));
		// Splitting with -1 keeps trailing empty pieces, so equal counts mean every opened div is
		// closed, even though the server's text leaves one open.
		assertEquals(page.split("<div", -1).length, page.split("</div>", -1).length);

		find(read, "刑罚");
		assertTrue(page(read).contains("是用<span  class=\"highlight\">刑罚</span>同一切犯罪行为作斗争"));
		find(read, "民法");
		assertEquals("未找到“民法”", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTextCutOffInATagIsStillClosed() {
		// Whether the text ends in a bare <, in </ or in an unfinished opening tag, the fragment
		// is kept as it is and a closing div is appended after it.
		assertEquals("<div>第一条<</div>", TagsChecker.fix("<div>第一条<"));
		assertEquals("<div>第一条</</div>", TagsChecker.fix("<div>第一条</"));
		assertEquals("<div>第一条<div class=\"a\"</div>", TagsChecker.fix("<div>第一条<div class=\"a\""));
	}

	@Test
	public void theFontButtonStepsTheSizeAndKeepsIt() {
		LoginHelper.LOGIN_STATE = LoginHelper.UNLOGIN;
		Activity detail = Law_CaseDetailActivityTest.open(ResourceChannelActivity.CHANNEL_CASE, 0);
		detail.findViewById(R.id.llRead).performClick();
		Activity read = Screens.next(detail);
		WebView page = (WebView) read.findViewById(R.id.rss_read);
		// Each click raises the stored level by one, from 2 to 4, where the page is at 22px; the
		// next click wraps back to level 1 and 16px.
		for (int level = 2; level <= 4; level++) {
			read.findViewById(R.id.rss_read_text).performClick();
			assertEquals(level, SaveLoginInfo.getFontLevel(read));
		}
		assertEquals("javascript:setFont('22px')", shadowOf(page).getLastLoadedUrl());
		read.findViewById(R.id.rss_read_text).performClick();
		assertEquals(1, SaveLoginInfo.getFontLevel(read));
		assertEquals("javascript:setFont('16px')", shadowOf(page).getLastLoadedUrl());
	}
}
