/*
 * Tests the results screen of a search made in the search channel. It covers the sort and field
 * spinners, a second search within the results, the no-hit state, the classification filter
 * screen, browsing a classification from the home's menu, and the search button's way back to the
 * channel. It uses the static helpers and the reset of SearchChannelActivityTest, so both classes
 * begin each test in the same state against the stub server. A result set by a finishing screen is
 * passed back by hand with receiveResult.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.R;
import com.galrero.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stub.StubServer;

import static com.gartetor.scholarship.ui.SearchChannelActivityTest.channel;
import static com.gartetor.scholarship.ui.SearchChannelActivityTest.loaded;
import static com.gartetor.scholarship.ui.SearchChannelActivityTest.menu;
import static com.gartetor.scholarship.ui.SearchChannelActivityTest.row;
import static com.gartetor.scholarship.ui.SearchChannelActivityTest.rows;
import static com.gartetor.scholarship.ui.SearchChannelActivityTest.scrollToEnd;
import static com.gartetor.scholarship.ui.SearchChannelActivityTest.search;
import static com.gartetor.scholarship.ui.SearchChannelActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void reset() throws Exception {
		// Runs the other class's reset, so Screens.freshStart runs here too and dataList is
		// cleared.
		new SearchChannelActivityTest().reset();
	}

	/** Drops the spinner's list down and picks the item. */
	private static Activity choose(Activity results, int spinner, int position) {
		results.findViewById(spinner).performClick();
		// The spinner's choices open in a popup window whose content view is the list itself.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView()).performItemClick(null, position, 0);
		// Picking an item reloads the results, and loaded waits for the new page.
		return loaded(results);
	}

	/** Taps the rows of the classification screen's pages in turn, once its tree is in. */
	private static Activity classify(Activity classfy, int... positions) {
		// btnSubmit shows once the tree is in, so taps made earlier would hit an empty list.
		Screens.waitFor(() -> classfy.findViewById(R.id.btnSubmit).getVisibility() == View.VISIBLE);
		for (int position : positions) {
			// A tap can move the flipper to another page, so the current page is looked up again
			// before every tap.
			View page = ((ViewFlipper) classfy.findViewById(R.id.vfClassfy)).getCurrentView();
			((ListView) page.findViewById(R.id.lvclass)).performItemClick(null, position, 0);
		}
		return classfy;
	}

	@Test
	public void theSpinnersSortAndPickTheField() {
		Activity laws = search(channel(), "民事");
		assertEquals(3, rows(laws));
		assertEquals("中华人民共和国民事诉讼法", row(laws, 0, R.id.tvTitle));
		choose(laws, R.id.loRelation, 1);
		// Position 1 of the sort spinner is 按时间, which puts 民法典 first where 民事诉讼法 led before.
		assertEquals("按时间", text(laws, R.id.loRelation));
		assertEquals("中华人民共和国民法典", row(laws, 0, R.id.tvTitle));
		choose(laws, R.id.loAllField, 1);
		// The second field choice narrows the three hits to one.
		assertEquals(1, rows(laws));
	}

	@Test
	public void aSecondSearchLooksWithinTheResults() {
		Activity laws = search(channel(), "法");
		((EditText) laws.findViewById(R.id.etSecondSearch)).setText("民事");
		laws.findViewById(R.id.tvSecondSearch).performClick();
		assertEquals(3, rows(loaded(laws)));
		assertEquals("共找到3条结果", text(laws, R.id.tvSearchResult));
		((ListView) laws.findViewById(R.id.lvContent)).performItemClick(null, 0, 0);
		assertEquals("%E6%B0%91%E4%BA%8B", shadowOf(laws).getNextStartedActivity().getStringExtra("keyword"));

		// Each page asks again with the same second word.
		((EditText) laws.findViewById(R.id.etSecondSearch)).setText("人民");
		laws.findViewById(R.id.tvSecondSearch).performClick();
		assertEquals(10, rows(loaded(laws)));
		scrollToEnd((ListView) laws.findViewById(R.id.lvContent));
		Screens.waitFor(() -> rows(laws) == 17);
	}

	@Test
	public void aWordWithNoHitsSaysSo() {
		Activity laws = search(channel(), "宇宙");
		assertEquals(0, rows(laws));
		assertEquals(View.VISIBLE, laws.findViewById(R.id.tvNoInfor).getVisibility());
	}

	@Test
	public void aFilterChosenInTheClassificationNarrowsTheResults() {
		Activity laws = search(channel(), "法");
		laws.findViewById(R.id.loLanguage).performClick();
		// Tapping 0 and then 3 picks a category of the first group; the list then shows the chosen
		// path 时效性 > 失效.
		Activity classfy = classify(Screens.next(laws), 0, 3);
		assertEquals("时效性 > 失效", ((TextView) ((ListView) classfy.findViewById(R.id.lvclass)).getAdapter()
				.getView(0, null, null).findViewById(R.id.tvRssCataItemName)).getText().toString());
		classfy.findViewById(R.id.btnSubmit).performClick();
		assertTrue(classfy.isFinishing());
		// Handing over the filter screen's result makes the results screen search again with the
		// filter, leaving 4 rows.
		shadowOf(laws).receiveResult(classfy.getIntent(), shadowOf(classfy).getResultCode(), shadowOf(classfy).getResultIntent());
		assertEquals(4, rows(loaded(laws)));
		assertEquals("中华人民共和国婚姻法", row(laws, 0, R.id.tvTitle));
	}

	@Test
	public void theHomeBrowsesAClassification() {
		Activity classfy = classify(menu(2), 0, 1, 2);
		classfy.findViewById(R.id.btnSubmit).performClick();
		Activity cases = loaded(Screens.next(classfy));
		// Results browsed from a classification have no filter bar.
		assertEquals(View.GONE, cases.findViewById(R.id.rlFilter).getVisibility());
		assertEquals(2, rows(cases));
		assertEquals("赵某与钱某离婚纠纷案", row(cases, 0, R.id.tvTitle));
		// Back out of the results and the classification, as a user does.
		cases.finish();
		classfy.onBackPressed();

		// With no category tapped, submitting lists a first page of 15 rows, and scrolling brings
		// the total to 17.
		Activity all = classify(menu(1));
		all.findViewById(R.id.btnSubmit).performClick();
		Activity laws = loaded(Screens.next(all));
		assertEquals(15, rows(laws));
		assertEquals("中华人民共和国民法典", row(laws, 0, R.id.tvTitle));
		scrollToEnd((ListView) laws.findViewById(R.id.lvContent));
		Screens.waitFor(() -> rows(laws) == 17);
	}

	private static String firstCategory(int channel) {
		Activity classfy = classify(Robolectric.buildActivity(LawCaseClassfyActivity.class,
				new Intent().putExtra("from", channel)).setup().get());
		ListView list = (ListView) classfy.findViewById(R.id.lvclass);
		String text = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvRssCataItemName)).getText().toString();
		classfy.onBackPressed();
		return text;
	}

	@Test
	public void eachFilterScreenLoadsTheTreeOfItsChannel() {
		assertEquals("时效性", firstCategory(ResourceChannelActivity.CHANNEL_LAW));
		assertEquals("案由", firstCategory(ResourceChannelActivity.CHANNEL_CASE));
		// The empty list that a load still running for a closed screen leaves.
		LawCaseClassfyActivity.dataList = new ArrayList<>();
		// A cached list that is empty is not shown; the case tree is loaded again and its first
		// category still appears.
		assertEquals("案由", firstCategory(ResourceChannelActivity.CHANNEL_CASE));
	}

	@Test
	public void theSearchButtonGoesBackToTheChannelWithTheWord() {
		Activity laws = search(channel(), "宪法");
		laws.findViewById(R.id.btnSearch).performClick();
		// btnSearch opens the channel with the current word already in the box.
		Activity channel = Screens.next(laws);
		assertEquals("宪法", ((EditText) channel.findViewById(R.id.etSearch)).getText().toString());
		Activity next = search(channel, "刑法");
		assertEquals("中华人民共和国刑法", row(next, 0, R.id.tvTitle));
		// Handing the channel's result to the first results screen makes it finish, so only the
		// new results remain.
		shadowOf(laws).receiveResult(channel.getIntent(), shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
		assertTrue(laws.isFinishing());
	}
}
