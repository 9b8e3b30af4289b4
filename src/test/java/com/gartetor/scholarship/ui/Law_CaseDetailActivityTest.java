/*
 * Covers the law and case detail screens opened from the home: their rows of fields, the favourite
 * star and the database row it writes, document delivery by email, and the public account's lack
 * of delivery. open waits for llRead to show, taking that as the sign the detail has loaded.
 * signIn logs in as zhangsan and waits for LOGINED. deliver drives the delivery dialog; the stub
 * records each request in DELIVERIES and each profile update in PROFILES, and restoreUsers drops
 * zhangsan's profile after every test so the next one starts without it.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.dao.ScholarshipDbAdapter;
import com.gartetor.scholarship.dao.UserSharedData;
import com.gartetor.scholarship.util.LoginHelper;
import com.galrero.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Law_CaseDetailActivityTest {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void asLogoDoes() throws Exception {
		Screens.freshStart();
	}

	@After
	public void restoreUsers() {
		// Without this, a profile written in one test could let a later test pass without the app
		// having written it.
		StubServer.PROFILES.remove("zhangsan");
	}

	/** Opens the home, switches to the channel's tab and taps the item, as a user does. */
	static Activity open(int channel, int position) {
		Activity home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lvContent);
		Screens.waitFor(() -> list.getAdapter().getCount() > 0);
		((ViewGroup) home.findViewById(R.id.selectBar)).getChildAt(channel).performClick();
		list.performItemClick(null, position, 0);
		Activity detail = Screens.next(home);
		// llRead becoming visible is taken as the detail having filled its fields.
		Screens.waitFor(() -> detail.findViewById(R.id.llRead).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static String row(Activity detail, int index) {
		TextView row = (TextView) ((ViewGroup) detail.findViewById(R.id.llContent)).getChildAt(index);
		// Hidden rows give null, so a field a record lacks reads as null.
		return row.getVisibility() == View.VISIBLE ? row.getText().toString() : null;
	}

	private static void signIn() {
		new LoginHelper(RuntimeEnvironment.getApplication()).login("zhangsan", "123456");
		// Login runs asynchronously, so the tests that need the user wait for LOGINED.
		Screens.waitFor(() -> LoginHelper.LOGIN_STATE == LoginHelper.LOGINED);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aLawAndACaseShowTheirFields() {
		Activity law = open(ResourceChannelActivity.CHANNEL_LAW, 0);
		assertEquals("法律法规", ((TextView) law.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("【法律名称】中华人民共和国民法典", row(law, 1));
		assertEquals("【发布单位】全国人民代表大会", row(law, 2));
		// This law has no value for row 3, so that row is hidden.
		assertEquals(null, row(law, 3));
		assertEquals("【时 效 性】现行有效", row(law, 6));
		assertTrue(((TextView) law.findViewById(R.id.tvContentData)).getText().toString().startsWith("为了保护民事主体"));

		Activity lawsuit = open(ResourceChannelActivity.CHANNEL_CASE, 1);
		assertEquals("案例", ((TextView) lawsuit.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("【案例名称】王某盗窃案", row(lawsuit, 1));
		assertEquals("【审理法院】上海市浦东新区人民法院", row(lawsuit, 2));
		assertEquals("【案　　由】盗窃罪", row(lawsuit, 4));
	}

	@Test
	public void theStarAddsAndRemovesTheFavourite() {
		signIn();
		Activity detail = open(ResourceChannelActivity.CHANNEL_CASE, 0);
		ImageView star = (ImageView) detail.findViewById(R.id.rss_read_collect);
		star.performClick();
		assertEquals(R.drawable.rss_collected, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals("已收藏", toast());
		Cursor c = ScholarshipDbAdapter.getInstance(detail).getReadableDatabase().rawQuery(
				"select title, resourceType, cover, article, insertTime from favoritezhangsan where newsId=?", new String[] { "C0001" });
		assertTrue(c.moveToFirst());
		assertEquals("张某诉李某民间借贷纠纷案", c.getString(0));
		assertEquals(17, c.getInt(1));
		// For a case, the cover column holds the court and the article column the cause, not an
		// image or body text.
		assertEquals("北京市海淀区人民法院", c.getString(2));
		assertEquals("民间借贷纠纷", c.getString(3));
		// insertTime is in seconds; the 60-second tolerance allows for the clock moving during the
		// test.
		assertEquals(System.currentTimeMillis() / 1000, c.getLong(4), 60);
		c.close();
		// A positive favourite version shows that the change was recorded.
		assertTrue(UserSharedData.getFavoriteVersion(detail) > 0);

		star.performClick();
		assertEquals(R.drawable.rss_uncollected, shadowOf(star.getDrawable()).getCreatedFromResId());
		// The second tap removes it; the removal is checked through ScholarshipManager instead of
		// the table.
		assertFalse(ScholarshipManager.getInstance().isInFavorite("C0001"));
	}

	/** Taps the delivery row, puts the address in the dialog (null keeps the one shown) and confirms. */
	private static Dialog deliver(Activity detail, String address) {
		detail.findViewById(R.id.llTransfer).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null keeps the address the dialog was filled with, which the second delivery uses to
		// check that the saved address is shown.
		if (address != null) {
			((EditText) dialog.findViewById(R.id.etEmail)).setText(address);
		}
		dialog.findViewById(R.id.positiveButton).performClick();
		return dialog;
	}

	@Test
	public void aNewAddressReachesTheProfileFirstAndIsThenTheUsersAddress() throws Exception {
		signIn();
		Activity detail = open(ResourceChannelActivity.CHANNEL_LAW, 0);
		int before = StubServer.DELIVERIES.size();
		// A phone number is saved first so the profile update can be checked to carry it along
		// with the new address.
		SaveLoginInfo.savePhoneNum(detail, 13800138000L);
		// The app takes only 2 to 4 letter top-level domains.
		deliver(detail, "zs@new.test");
		// before marks where this test's entries begin, because the stub's DELIVERIES list grows
		// across tests.
		Screens.waitFor(() -> StubServer.DELIVERIES.size() > before);
		// A recorded delivery holds the channel's action, the resource id, the address, the title
		// and the user.
		assertArrayEquals(new String[] { "searchLegis", "L0001", "zs@new.test", "中华人民共和国民法典", "zhangsan" },
				StubServer.DELIVERIES.get(before));
		// The new address goes to the server profile together with the saved phone, and is then
		// stored locally.
		assertArrayEquals(new String[] { "zs@new.test", "13800138000" }, StubServer.PROFILES.get("zhangsan"));
		assertEquals("zs@new.test", SaveLoginInfo.getEmail(detail));
		assertEquals(13800138000L, SaveLoginInfo.getPhoneNumber(detail));
		Screens.waitFor(() -> "文献传递成功，请查收邮件".equals(toast()));

		// The profile is cleared so the next delivery shows whether an unchanged address updates
		// it again.
		StubServer.PROFILES.remove("zhangsan");
		Dialog dialog = deliver(detail, null);
		assertEquals("zs@new.test", ((EditText) dialog.findViewById(R.id.etEmail)).getText().toString());
		Screens.waitFor(() -> StubServer.DELIVERIES.size() > before + 1);
		assertEquals("zs@new.test", StubServer.DELIVERIES.get(before + 1)[2]);
		// The same address sends no profile update.
		assertEquals(null, StubServer.PROFILES.get("zhangsan"));

		deliver(detail, "zs@new");
		assertEquals("您邮箱输入有误", toast());
		// zs@new has no top-level domain, so it is rejected before any request and DELIVERIES
		// grows by no more than two.
		assertEquals(before + 2, StubServer.DELIVERIES.size());
	}

	@Test
	public void aCaseGoesOutOnItsChannel() {
		signIn();
		Activity detail = open(ResourceChannelActivity.CHANNEL_CASE, 1);
		int before = StubServer.DELIVERIES.size();
		deliver(detail, "zs@new.test");
		Screens.waitFor(() -> StubServer.DELIVERIES.size() > before);
		// A case goes out through searchLawsuit, where a law used searchLegis.
		assertEquals("searchLawsuit", StubServer.DELIVERIES.get(before)[0]);
		assertEquals("C0002", StubServer.DELIVERIES.get(before)[1]);
	}

	@Test
	public void leavingDuringADeliveryClosesItsDialog() {
		signIn();
		SaveLoginInfo.saveEmail(RuntimeEnvironment.getApplication(), "zs@new.test");
		// A second detail is built from the first one's intent, under a controller so the test can
		// drive its lifecycle.
		ActivityController<Law_CaseDetailActivity> controller = Robolectric.buildActivity(Law_CaseDetailActivity.class,
				open(ResourceChannelActivity.CHANNEL_LAW, 0).getIntent()).setup();
		Screens.waitFor(() -> controller.get().findViewById(R.id.llRead).getVisibility() == View.VISIBLE);
		int before = StubServer.DELIVERIES.size();
		deliver(controller.get(), null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// Destroying the screen must dismiss the progress dialog, yet the delivery still reaches
		// the server and its toast still shows.
		controller.pause().stop().destroy();
		assertFalse(progress.isShowing());
		Screens.waitFor(() -> StubServer.DELIVERIES.size() > before);
		Screens.waitFor(() -> "文献传递成功，请查收邮件".equals(toast()));
	}

	@Test
	public void thePublicAccountHasNoDelivery() {
		// login with no arguments signs in as the public account.
		new LoginHelper(RuntimeEnvironment.getApplication()).login();
		Screens.waitFor(() -> LoginHelper.LOGIN_STATE == LoginHelper.LOGIN_PUBLIC);
		Activity detail = open(ResourceChannelActivity.CHANNEL_LAW, 1);
		// INVISIBLE rather than GONE, so the row keeps its place in the layout.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.llTransfer).getVisibility());
	}
}
