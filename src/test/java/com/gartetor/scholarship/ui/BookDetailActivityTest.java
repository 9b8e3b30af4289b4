/*
 * Checks the book and journal detail screens opened from the home list, and that a book starred on
 * its detail shows up in the favourites screen. open follows the user's path: build the home, wait
 * for its list, pick the channel's tab, tap a row, then wait until the detail's last field is
 * visible, since details fill in asynchronously. text gives null for a hidden field, so asserting
 * null checks that the field is hidden. Each test starts from Screens.freshStart.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.favorite.RssFavoriteActivity;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.galrero.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void asLogoDoes() throws Exception {
		Screens.freshStart();
	}

	/** Opens the home, switches to the channel's tab and taps the item, as a user does. */
	private static Activity open(int channel, int position, int shownLast) {
		Activity home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lvContent);
		// The home list fills asynchronously; the tab switch and the tap wait until it has
		// content.
		Screens.waitFor(() -> list.getAdapter().getCount() > 0);
		((ViewGroup) home.findViewById(R.id.selectBar)).getChildAt(channel).performClick();
		list.performItemClick(null, position, 0);
		Activity detail = Screens.next(home);
		// shownLast is the field that shows last, so once it is visible the fields asserted above
		// it have been filled.
		Screens.waitFor(() -> detail.findViewById(shownLast).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static String text(Activity activity, int id) {
		TextView text = (TextView) activity.findViewById(id);
		// Hidden fields give null rather than whatever text they still hold.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	@Test
	public void aBookAndAJournalShowTheirDetailsFromTheHome() {
		Activity book = open(ResourceChannelActivity.CHANNEL_BOOK, 0, R.id.tvPages);
		assertEquals("民法学原理", text(book, R.id.tvTitle));
		assertEquals("作者：王利明", text(book, R.id.tvAuthor));
		assertEquals("出版：中国人民大学出版社　2019", text(book, R.id.tvData));
		assertEquals("ISBN：978-7-300-00001-1", text(book, R.id.tvIsbn));
		assertEquals("页数：512", text(book, R.id.tvPages));
		assertEquals("本书系统阐述民法的基本原理与基本制度。", text(book, R.id.tvContentData));
		assertEquals(View.GONE, book.findViewById(R.id.llButton2).getVisibility()); // no holdings link from the home
		ImageView cover = (ImageView) book.findViewById(R.id.ivCover);
		Screens.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
		// Besides showing the cover, the screen has saved it as a file under the path for the
		// book's id.
		assertTrue(new File(PathUtil.getLocalResourceCoverPath("000001")).isFile());

		// Waits on tvJourName rather than tvStageNum, because this journal's issue field stays
		// hidden and the wait would never end.
		Activity journal = open(ResourceChannelActivity.CHANNEL_JOURNAL, 2, R.id.tvJourName);
		assertEquals("法律适用", text(journal, R.id.tvName));
		assertEquals("【刊　　名】法律适用", text(journal, R.id.tvJourName));
		assertEquals("【作　　者】国家法官学院", text(journal, R.id.tvAuthor));
		// The journal at row 2 has no issue number, so that row is hidden; the journal at row 0 is
		// opened next to see it filled.
		assertEquals(null, text(journal, R.id.tvStageNum));

		journal = open(ResourceChannelActivity.CHANNEL_JOURNAL, 0, R.id.tvStageNum);
		assertEquals("【出版日期】2024-01-15", text(journal, R.id.tvPublishDate));
		assertEquals("【期　　号】2024年第1期", text(journal, R.id.tvStageNum));
		assertEquals("【来　　源】中国社会科学院", text(journal, R.id.tvFrom));
	}

	@Test
	public void aBookMadeAFavouriteFromItsDetailJoinsTheFavourites() {
		ActivityController<RssFavoriteActivity> favourites = Robolectric.buildActivity(RssFavoriteActivity.class).setup();
		ListView list = (ListView) favourites.get().findViewById(R.id.lvRssChannelContent);
		// Paused first, so the later resume acts like coming back to the screen, which is what
		// reloads its list.
		favourites.pause();

		Activity book = open(ResourceChannelActivity.CHANNEL_BOOK, 1, R.id.tvPages);
		ImageView star = (ImageView) book.findViewById(R.id.rss_read_collect);
		star.performClick();
		// The star's drawable switching to rss_collected shows that the book was saved.
		assertEquals(R.drawable.rss_collected, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

		// Back on the favourites, the list reloads with the book.
		favourites.resume();
		// Exactly one row is expected: the book just starred.
		Screens.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("刑法学讲义", ((TextView) row.findViewById(R.id.tvRssContentTitle)).getText().toString());
		assertEquals("张明楷", ((TextView) row.findViewById(R.id.tvRssContentTimeAndFrom)).getText().toString());
	}
}
