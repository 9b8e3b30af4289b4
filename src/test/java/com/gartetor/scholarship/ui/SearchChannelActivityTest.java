/*
 * Tests the search channel reached from the home's menu: typed, spoken and earlier keywords, and
 * paged law and case results from the stub server. It also tests the search history, which is kept
 * per channel through SqliteSearchHistoryDao. The static helpers reach each screen by taps from a
 * fresh home and wait for loads. SearchResultsActivityTest imports these helpers and this reset,
 * so changing them changes both classes. Before each test Screens.freshStart runs and the static
 * LawCaseClassfyActivity.dataList is cleared.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.R;
import com.galrero.Screens;
import com.gartetor.scholarship.dao.SqliteSearchHistoryDao;
import com.gartetor.scholarship.document.LawyCase;
import com.gartetor.scholarship.document.SearchHistory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchChannelActivityTest {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void reset() throws Exception {
		Screens.freshStart();
		// dataList is static and would otherwise carry one test's classification tree into the
		// next.
		LawCaseClassfyActivity.dataList = null;
	}

	/** Opens the home's menu and taps its item at that position. */
	static Activity menu(int position) {
		// The menu lives in a PopupWindow, so it is found through the application's latest popup
		// rather than among the activity's views.
		Activity home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		home.findViewById(R.id.ibMenu).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView().findViewById(R.id.lv_menu)).performItemClick(null, position, 0);
		return Screens.next(home);
	}

	/** Types the word in the search channel and taps 搜索; the results screen once its page is in. */
	static Activity search(Activity channel, String word) {
		((EditText) channel.findViewById(R.id.etSearch)).setText(word);
		channel.findViewById(R.id.llSearch).performClick();
		// Returns only once the results screen's first page is in.
		return loaded(Screens.next(channel));
	}

	static Activity loaded(Activity results) {
		Screens.waitFor(() -> results.findViewById(R.id.pbWait).getVisibility() == View.GONE);
		return results;
	}

	static int rows(Activity results) {
		ListView list = (ListView) results.findViewById(R.id.lvContent);
		// getCount includes footer views, so they are subtracted to count result rows only.
		return list.getCount() - list.getFooterViewsCount();
	}

	static String row(Activity results, int position, int id) {
		ListView list = (ListView) results.findViewById(R.id.lvContent);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Scrolls the list as a finger does until its last row shows. */
	static void scrollToEnd(ListView list) {
		// Each step scrolls by half the list's height until the last position shows; the cap of 50
		// stops a list that never grows from looping forever.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Activity channel() {
		// Menu position 3 opens the search channel.
		return menu(3);
	}

	static ListView history(Activity channel) {
		return Screens.waitFor(() -> (ListView) channel.findViewById(R.id.lvSearchHistory));
	}

	static String keyword(ListView history, int position) {
		return ((TextView) history.getAdapter().getView(position, null, history).findViewById(R.id.tvKeyword)).getText().toString();
	}

	@Test
	public void aLawSearchLoadsItsNextPageOnScroll() {
		// SEARCH_PINGS grows across tests, so its size before the search marks where this test's
		// requests begin.
		int pings = StubServer.SEARCH_PINGS.size();
		Activity laws = search(channel(), "法");
		assertEquals("法规", text(laws, R.id.tvTitle));
		// The 17 hits arrive as a first page of 10, and scrolling to the end asks for the rest.
		assertEquals(10, rows(laws));
		assertEquals("共找到17条结果", text(laws, R.id.tvSearchResult));
		ListView list = (ListView) laws.findViewById(R.id.lvContent);
		scrollToEnd(list);
		Screens.waitFor(() -> rows(laws) == 17);
		assertArrayEquals(new String[] { "法", "17" }, StubServer.SEARCH_PINGS.get(pings));

		list.performItemClick(null, 12, 0);
		Intent detail = shadowOf(laws).getNextStartedActivity();
		assertEquals(Law_CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(row(laws, 12, R.id.tvTitle), ((LawyCase) detail.getSerializableExtra("info")).getTitle());
		// from is 0 for a law search and 1 for a case search, as theCaseTabSearchesCases checks.
		assertEquals(0, detail.getIntExtra("from", -1));
		assertEquals("%E6%B3%95", detail.getStringExtra("keyword"));
	}

	@Test
	public void theCaseTabSearchesCases() {
		Activity channel = channel();
		channel.findViewById(R.id.tvCase).performClick();
		// Idling the main looper lets the tab change update the box's hint before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("请输入案例关键词", ((EditText) channel.findViewById(R.id.etSearch)).getHint().toString());
		Activity cases = search(channel, "纠纷");
		assertEquals("案例", text(cases, R.id.tvTitle));
		assertEquals(10, rows(cases));
		scrollToEnd((ListView) cases.findViewById(R.id.lvContent));
		Screens.waitFor(() -> rows(cases) == 12);
		// Row 11, the last of 12, comes from the second page.
		assertEquals("案 由:金融借款合同纠纷", row(cases, 11, R.id.tvAuthor));
		((ListView) cases.findViewById(R.id.lvContent)).performItemClick(null, 0, 0);
		assertEquals(1, shadowOf(cases).getNextStartedActivity().getIntExtra("from", -1));
	}

	@Test
	public void theHistoryListsReusesAndDeletesKeywords() {
		search(channel(), "刑法");
		search(channel(), "劳动");
		// Searching 刑法 again leaves it in the history once, listed first as the latest.
		search(channel(), "刑法");
		Activity channel = channel();
		ListView history = history(channel);
		assertEquals(2, history.getCount() - history.getFooterViewsCount());
		assertEquals("刑法", keyword(history, 0));
		assertEquals("劳动", keyword(history, 1));

		history.performItemClick(null, 0, 0);
		assertEquals("中华人民共和国刑法", row(loaded(Screens.next(channel)), 0, R.id.tvTitle));

		Activity again = channel();
		ListView kept = history(again);
		kept.getAdapter().getView(0, null, kept).findViewById(R.id.btnDel).performClick();
		assertEquals("劳动", keyword(kept, 0));
		again.findViewById(R.id.btnClearHistory).performClick();
		assertEquals(View.GONE, again.findViewById(R.id.llSearchHistory).getVisibility());
		// A new channel screen shows no history either, so the clear reached the stored rows and
		// not only the shown list.
		assertEquals(View.GONE, channel().findViewById(R.id.llSearchHistory).getVisibility());
	}

	@Test
	public void aKeywordUpdatedInOneChannelLeavesTheOtherChannelsRow() {
		SqliteSearchHistoryDao dao = SqliteSearchHistoryDao.getInstance(RuntimeEnvironment.getApplication());
		for (int channel : new int[] { ResourceChannelActivity.CHANNEL_LAW, ResourceChannelActivity.CHANNEL_CASE }) {
			SearchHistory history = new SearchHistory();
			history.setKeyword("合同");
			history.setChannel(channel);
			history.setCount(1);
			dao.insert(history);
		}
		// Only the case row gets count 2; the law row with the same keyword must keep 1, so rows
		// are told apart by channel as well as keyword.
		SearchHistory again = dao.get(ResourceChannelActivity.CHANNEL_CASE).get(0);
		again.setCount(2);
		dao.update(again);
		assertEquals(1, dao.get(ResourceChannelActivity.CHANNEL_LAW).get(0).getCount());
	}

	@Test
	public void aNewKeywordShowsInTheHistoryAtOnceAndIsKeptOnce() {
		Activity channel = channel();
		((EditText) channel.findViewById(R.id.etSearch)).setText("刑法");
		channel.findViewById(R.id.llSearch).performClick();
		// A second tap with the same word must not add a second history row.
		channel.findViewById(R.id.llSearch).performClick();
		ListView history = history(channel);
		assertEquals(View.VISIBLE, channel.findViewById(R.id.llSearchHistory).getVisibility());
		assertEquals("刑法", keyword(history, 0));
		assertEquals(1, SqliteSearchHistoryDao.getInstance(channel).get().size());
		// A tap on the footer beside 清除历史 searches nothing.
		history.performItemClick(null, history.getCount() - 1, 0);
	}

	@Test
	public void aRecreatedChannelHoldsOneHistoryList() {
		ActivityController<SearchChannelActivity> controller = Robolectric.buildActivity(SearchChannelActivity.class).setup();
		// Recreating rebuilds the activity; the container must then hold one child, not the old
		// fragment plus a new one.
		controller.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragmentContainer)).getChildCount());
	}

	@Test
	public void theSpokenWordFillsTheBox() {
		Activity channel = channel();
		channel.findViewById(R.id.ivSpeak).performClick();
		Activity speech = Screens.next(channel);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("婚姻法", "婚姻")));
		// The recognizer delivers two candidates; the speech screen finishes, and the first, 婚姻法,
		// is expected in the box.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		assertTrue(speech.isFinishing());
		// The speech screen's result is delivered to the channel by hand with receiveResult.
		shadowOf(channel).receiveResult(speech.getIntent(), shadowOf(speech).getResultCode(), shadowOf(speech).getResultIntent());
		assertEquals("婚姻法", ((EditText) channel.findViewById(R.id.etSearch)).getText().toString());
	}

	@Test
	public void anEmptyKeywordIsRefused() {
		Activity channel = channel();
		// With the box empty, the tap only shows a toast and starts no results screen.
		channel.findViewById(R.id.llSearch).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(channel).getNextStartedActivity());
	}
}
