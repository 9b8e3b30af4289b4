/*
 * Drives the about screen under Robolectric, reaching it from the home menu the way a user does,
 * then checks the version check, its download offer, its toasts and the contact links. The setup
 * signs out, opens the menu and taps its last entry. Tests that change StubServer.updateVersion or
 * the static UPDATE_VERSION_URL rely on restore to put both back, so the next test sees the
 * defaults. checkForUpdate is the shared path: it taps the button, sees the spinner, waits for the
 * button to come back, then reads any toast.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutGalreRoActivityTest {

	/**
	 * Captured when the class loads so restore can put the static URL back after
	 * theServerDownFails points it elsewhere.
	 */
	private static final String UPDATE_URL = ScholarshipWebInterfaces.UPDATE_VERSION_URL;
	private Activity about;

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	/** Opened as a user does: the home's menu, its last entry. */
	@Before
	public void openFromTheHomeMenu() {
		// LOGIN_STATE is static and outlives a test, so it is reset before the home is built.
		LoginHelper.LOGIN_STATE = LoginHelper.UNLOGIN;
		Activity home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		home.findViewById(R.id.ibMenu).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.lv_menu);
		// The about entry is taken as the menu's last item, so an entry added after it would open
		// another screen here.
		items.performItemClick(null, items.getCount() - 1, 0);
		about = Screens.next(home);
	}

	@After
	public void restore() {
		// With null, the test that sets nothing gets version 1.1, newer than the app's 1.0, and so
		// the update dialog.
		StubServer.updateVersion = null;
		ScholarshipWebInterfaces.UPDATE_VERSION_URL = UPDATE_URL;
	}

	/** Taps the update button: the spinner shows while the check runs; the toast shown, if any. */
	private String checkForUpdate() {
		View button = about.findViewById(R.id.btnRight2);
		button.performClick();
		// Checked straight after the click with no wait, so the spinner has to show at once, not
		// after the request.
		assertEquals(View.VISIBLE, about.findViewById(R.id.pbWait).getVisibility());
		// The button showing again is the sign that the check has ended.
		Screens.waitFor(() -> button.getVisibility() == View.VISIBLE);
		// Null when no toast was shown, as when an update is offered through a dialog instead.
		return ShadowToast.shownToastCount() == 0 ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aNewerVersionOffersItsDownload() {
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.appSubTitle)).getText().toString());
		assertEquals(null, checkForUpdate());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("最新版本：1.1"));
		assertTrue(shadowOf(dialog).getMessage().toString().contains("新增法规分类浏览\n"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The view intent starts only after the positive button and may come later, so the test
		// polls for it.
		Intent download = Screens.waitFor(() -> shadowOf(about).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://legis.lawfirm.example:10080/apk/GalreRo-1.1.apk", download.getDataString());
	}

	@Test
	public void theSameVersionIsUpToDate() {
		// 1.0 on the server against the app's 1.0 gives the up-to-date toast and no dialog at all.
		StubServer.updateVersion = "1.0";
		assertEquals("已是最新版本", checkForUpdate());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anOlderServerVersionIsNoUpdate() {
		// 0.9.5 has three parts against 1.0's two, and must still rank as older.
		StubServer.updateVersion = "0.9.5";
		assertEquals("已是最新版本", checkForUpdate());
	}

	@Test
	public void theServerDownFails() {
		// A port other than the 10080 in the download link, so the connection is expected to fail
		// and the failure toast to show.
		ScholarshipWebInterfaces.UPDATE_VERSION_URL = "http://legis.lawfirm.example:10081/apk/update.txt";
		assertEquals("连接服务器失败", checkForUpdate());
	}

	@Test
	public void theContactsDialMailAndBrowse() {
		about.findViewById(R.id.tv_about_tele_value).performClick();
		// getNextStartedActivity consumes the intent it returns, so each later call sees the next
		// tap's intent.
		assertEquals("tel:010-00000000", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.tv_about_email_value).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		// The mail goes through a chooser, so its address sits on the wrapped intent in
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("service@galrero.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		about.findViewById(R.id.tv_about_website_value).performClick();
		assertEquals("http://www.galrero.example", shadowOf(about).getNextStartedActivity().getDataString());
	}
}
