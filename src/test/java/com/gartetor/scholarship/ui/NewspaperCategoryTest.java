/*
 * Checks the newspaper screens reached from the home menu: provinces sorted by pinyin with a
 * letter index, one province's newspapers and the empty case, and the classified list of every
 * newspaper. fromHomeMenu opens the menu entry at a position and waits for the spinner to hide,
 * the sign that the list has loaded. texts reads names either from a ListView's adapter or from a
 * plain container of TextViews, so one call serves both the rows and the letter index.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.LoginHelper;
import com.galrero.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewspaperCategoryTest {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void signedOut() {
		LoginHelper.LOGIN_STATE = LoginHelper.UNLOGIN;
	}

	/** Opens the home's menu entry at position, and the screen it starts once its list is filled. */
	private Activity fromHomeMenu(int position) {
		Activity home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		home.findViewById(R.id.ibMenu).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.lv_menu);
		// The position is passed as the item's id as well.
		items.performItemClick(null, position, position);
		Activity screen = Screens.next(home);
		Screens.waitFor(() -> screen.findViewById(R.id.pbWait).getVisibility() == View.GONE);
		return screen;
	}

	private static List<String> texts(ViewGroup list) {
		List<String> texts = new ArrayList<String>();
		// A ListView's rows are read from its adapter, since its children cover only rows on
		// screen; the letter bar's children are read directly.
		ListView lv = list instanceof ListView ? (ListView) list : null;
		int count = lv != null ? lv.getAdapter().getCount() : list.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = lv != null ? lv.getAdapter().getView(i, null, lv) : list.getChildAt(i);
			// A row's name sits in its tvName child, while each letter is itself the TextView.
			TextView tv = (TextView) (lv != null ? v.findViewById(R.id.tvName) : v);
			texts.add(tv.getText().toString());
		}
		return texts;
	}

	@Test
	public void provincesAreSortedByPinyinWithTheirLetters_aLetterScrollsToItsGroup() {
		// Entry 4 of the home menu opens the provinces; entry 5 opens the classified list.
		Activity provinces = fromHomeMenu(4);
		ListView list = (ListView) provinces.findViewById(R.id.lvContent);
		// Sorted by pinyin rather than by character code: 重庆 (chong) falls between 北京 and 广东.
		assertEquals("[安徽, 北京, 重庆, 广东, 上海, 西藏]", texts(list).toString());
		ViewGroup letters = (ViewGroup) provinces.findViewById(R.id.llLetters);
		// One letter per group, in list order and in lower case.
		assertEquals("[a, b, c, g, s, x]", texts(letters).toString());

		long now = SystemClock.uptimeMillis();
		// Touching the fifth letter, s, selects 上海 at row 4, the first row in its group.
		letters.getChildAt(4).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Screens.waitFor(() -> list.getSelectedItemPosition() == 4);
		// The toast shows the letter in upper case.
		assertEquals("S", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(ShadowToast.getLatestToast().getView().getContext() instanceof Activity);
		// Dragged up into the button above, the finger picks its letter.
		View s = letters.getChildAt(4);
		// Half a button's height above its top falls in the button above, g, so row 3, 广东, is
		// selected.
		s.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, -s.getHeight() / 2f, 0));
		Screens.waitFor(() -> list.getSelectedItemPosition() == 3);
	}

	@Test
	public void aProvinceListsItsNewspapers_aNewspaperOpensItsIssues() {
		Activity provinces = fromHomeMenu(4);
		((ListView) provinces.findViewById(R.id.lvContent)).performItemClick(null, 1, 0);
		// peekNextStartedActivity reads the intent without consuming it, so the screen can still
		// be opened from it below.
		Intent intent = shadowOf(provinces).peekNextStartedActivity();
		assertEquals("北京", intent.getStringExtra("title"));
		// The province name goes into the URL template percent-encoded as UTF-8.
		assertEquals(String.format(ScholarshipWebInterfaces.URL_NP_PRO_DATA, "%E5%8C%97%E4%BA%AC"), intent.getStringExtra("cateUrl"));
		assertEquals(ResourceChannelActivity.CHANNEL_NEWSPAPER, intent.getIntExtra("channel", -1));

		Activity papers = Screens.next(provinces);
		ListView list = (ListView) papers.findViewById(R.id.lvContent);
		Screens.waitFor(() -> papers.findViewById(R.id.pbWait).getVisibility() == View.GONE);
		assertEquals("北京", ((TextView) papers.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("[法制日报, 人民法院报, 检察日报]", texts(list).toString());
		list.performItemClick(null, 2, 0);
		intent = shadowOf(papers).getNextStartedActivity();
		assertEquals(NewspaperOneCategoryInfoActivity.class.getName(), intent.getComponent().getClassName());
		// Row 2, 检察日报, carries the id np003.
		assertEquals("np003", ((NPCategoryInfo) intent.getSerializableExtra("npCategoryInfo")).getNpid());
	}

	@Test
	public void aProvinceWithNoNewspapersSaysSo() {
		Activity provinces = fromHomeMenu(4);
		((ListView) provinces.findViewById(R.id.lvContent)).performItemClick(null, 5, 0);
		// Row 5 is 西藏, for which the list comes back empty.
		Activity papers = Screens.next(provinces);
		Screens.waitFor(() -> papers.findViewById(R.id.pbWait).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) papers.findViewById(R.id.lvContent)).getAdapter().getCount());
		// An empty result shows the no-information text instead of leaving just a blank list.
		assertEquals(View.VISIBLE, papers.findViewById(R.id.tvNoInfor).getVisibility());
	}

	@Test
	public void theClassifiedListHoldsEveryNewspaperSortedByPinyin() {
		Activity sorted = fromHomeMenu(5);
		ListView list = (ListView) sorted.findViewById(R.id.lvContent);
		// This screen also waits for its adapter to fill, beyond the spinner hiding in
		// fromHomeMenu.
		Screens.waitFor(() -> list.getAdapter().getCount() > 0);
		// Here 重庆日报 sorts last, under z, while the province list files 重庆 under c, so the two
		// screens read 重 differently.
		assertEquals("[安徽日报, 法制日报, 检察日报, 南方日报, 人民法院报, 上海法治报, 重庆日报]", texts(list).toString());
		assertEquals("[a, f, j, n, r, s, z]", texts((ViewGroup) sorted.findViewById(R.id.llLetters)).toString());
		// Row 4, 人民法院报, opens its issues with the id np002.
		list.performItemClick(null, 4, 0);
		NPCategoryInfo paper = (NPCategoryInfo) shadowOf(sorted).getNextStartedActivity().getSerializableExtra("npCategoryInfo");
		assertEquals("np002", paper.getNpid());
		assertEquals("人民法院报", paper.getNpname());
	}

}
