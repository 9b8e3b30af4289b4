/*
 * Robolectric tests of the favourites list and of paging through favourites in a ViewPager. Each
 * test starts as the app would, adds favourites through ScholarshipManager and opens the list from
 * the home menu. The tests check the row order and the lines shown, and that a row recycled for a
 * favourite with no author hides its author line. They also swipe through the pager, with time
 * advanced and scrolling settled by hand because nothing is drawn.
 */
package com.gartetor.favorite;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.galrero.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RssFavoriteActivityTest {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void asLogoDoes() throws Exception {
		// Gives each test a fresh start, so favourites added by one test do not appear in the
		// next.
		Screens.freshStart();
	}

	static void favourite(String id, int type, String title, String author) {
		RssFavoriteInfo info = new RssFavoriteInfo();
		info.setNewsId(id);
		info.setResourceType(type);
		info.setTitle(title);
		info.setAuthor(author);
		// Every favourite gets the same abstract; only id, type, title and author vary.
		info.setAbstracts("摘要");
		ScholarshipManager.getInstance().add2Favorite(info);
	}

	/** Opens the favourites from the home's menu, as a user does. */
	static Activity openFavourites() {
		Activity home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		home.findViewById(R.id.ibMenu).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.lv_menu);
		// Chooses the menu item at position 6, which opens the favourites screen.
		items.performItemClick(null, 6, 0);
		return Screens.next(home);
	}

	private static String line(ListView list, int position, int id) {
		TextView text = (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
		// Gives null when the line is not VISIBLE, so a hidden line and an empty one can be told
		// apart; each call builds a fresh row.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	@Test
	public void favouritesOfEachTypeAreListedAndATapPagesThroughThem() {
		favourite("000001", 11, "民法学原理", "王利明");
		favourite("mag001", 12, "法学研究", "法学研究");
		favourite("L0001", 16, "中华人民共和国民法典", "全国人民代表大会");
		Activity favourites = openFavourites();
		assertEquals("我的收藏", ((TextView) favourites.findViewById(R.id.tvTitle)).getText().toString());
		ListView list = (ListView) favourites.findViewById(R.id.lvRssChannelContent);
		// The list loads after the screen opens, so the test waits for all three rows.
		Screens.waitFor(() -> list.getAdapter().getCount() == 3);
		// The latest added comes first.
		assertEquals("中华人民共和国民法典", line(list, 0, R.id.tvRssContentTitle));
		assertEquals("全国人民代表大会", line(list, 0, R.id.tvRssContentTimeAndFrom));
		assertEquals("法学研究", line(list, 1, R.id.tvRssContentTimeAndFrom));
		assertEquals("民法学原理", line(list, 2, R.id.tvRssContentTitle));

		list.performItemClick(null, 1, 0);
		Activity pager = Screens.next(favourites);
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.vpReadContent);
		// The pager is ready once it has three pages and its progress bar is gone.
		Screens.waitFor(() -> viewPager.getAdapter() != null && viewPager.getAdapter().getCount() == 3
				&& pager.findViewById(R.id.pbWait).getVisibility() == View.GONE);
		settle(viewPager);
		assertEquals("法学研究", shownTitle(viewPager));
		TextView journal = (TextView) pager.findViewById(R.id.tvJourName);
		Screens.waitFor(() -> journal.getText().toString().equals("【刊　　名】法学研究"));

		// A swipe to the left moves to the next favourite.
		swipeLeft(viewPager);
		assertEquals(2, viewPager.getCurrentItem());
		settle(viewPager);
		// Once page 2 has settled it starts at twice the pager's width, which is what shownTitle
		// compares against.
		assertEquals(2 * viewPager.getWidth(), viewPager.getScrollX());
		assertEquals("民法学原理", shownTitle(viewPager));
		swipeLeft(viewPager);
		// Swiping left on the last page stays on it and shows a toast.
		assertEquals("已经是最后一篇了", ShadowToast.getTextOfLatestToast());
	}

	/** Frames pass until the page has slid in, as drawing would. */
	private static void settle(ViewPager viewPager) {
		// Runs one second of queued main-thread work; computeScroll then moves the pager's scroll
		// forward, since no drawing does so.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		viewPager.computeScroll();
		viewPager.computeScroll();
	}

	private static void swipeLeft(ViewPager viewPager) {
		long t = SystemClock.uptimeMillis();
		viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		// Moves run from x 380 down to 100 in steps of 20, fifteen moves, each timed (400 - x) / 4
		// ms after the press, so the move at x 100 comes at 75 ms, before the release at 80 ms.
		for (int x = 380; x >= 100; x -= 20) {
			viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + (400 - x) / 4, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** The title on the page the pager shows. */
	private static String shownTitle(ViewPager viewPager) {
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			View page = viewPager.getChildAt(i);
			// The page shown is the child whose left edge equals the pager's scrollX. The title
			// view is tvName when the page has one and tvTitle otherwise, and null is returned if
			// no child lines up.
			if (page.getLeft() == viewPager.getScrollX()) {
				return ((TextView) page.findViewById(page.findViewById(R.id.tvName) != null ? R.id.tvName : R.id.tvTitle)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void aBookWithNoAuthorShowsNoAuthorLineInARecycledRow() {
		favourite("000001", 11, "民法学原理", "王利明");
		favourite("000002", 11, "法理学", "");
		ListView list = (ListView) openFavourites().findViewById(R.id.lvRssChannelContent);
		Screens.waitFor(() -> list.getAdapter().getCount() == 2);
		// The latest favourite comes first, so position 0 is the book with no author. Rebinding
		// position 1's row, whose author line is visible, for position 0 checks that the line is
		// hidden again.
		View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertEquals(View.GONE, row.findViewById(R.id.tvRssContentTimeAndFrom).getVisibility());
	}

	@Test
	public void noFavouritesShowTheMessage() {
		Activity favourites = openFavourites();
		// Waits for loading to end before checking for the empty-list toast.
		Screens.waitFor(() -> favourites.findViewById(R.id.pbRssChannelContentWait).getVisibility() == View.GONE);
		assertEquals("您还没有收藏任何内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) favourites.findViewById(R.id.lvRssChannelContent)).getAdapter().getCount());
	}
}
