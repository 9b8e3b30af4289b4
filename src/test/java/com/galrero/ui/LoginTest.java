/*
 * Robolectric tests of signing in and out from the home screen's menu against StubServer. The
 * static helpers here (open, home, menuFirstItem, signIn, toast) are also used by
 * ApplyActivityTest to drive the same screens. The sign-in state is the static
 * LoginHelper.LOGIN_STATE, shared by every screen; signIn() waits on it to leave LOGINING, and the
 * tests then assert on it together with what SaveLoginInfo has stored.
 */
package com.galrero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.scholarship.util.LoginHelper;
import com.gartetor.util.NetUtil;
import com.galrero.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	/**
	 * Run both before and after each test, so a signed-in state neither comes in from nor leaks
	 * out to other test classes in the same JVM.
	 */
	@Before
	@After
	public void signedOut() {
		LoginHelper.LOGIN_STATE = LoginHelper.UNLOGIN;
	}

	/** Starts the next screen started on this action (any, when null), resolving the action as the system does. */
	static Activity open(String action) {
		// getNextStartedActivity removes each intent it returns, so started intents with another
		// action are taken and dropped while waiting for a match.
		Intent intent = Screens.waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next != null && (action == null || action.equals(next.getAction())) ? next : null;
		});
		// An implicit intent names no component, so it is resolved through the package manager the
		// way the system would choose its activity.
		if (intent.getComponent() == null) {
			intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		}
		try {
			// Robolectric does not start activities on its own, so the class named by the intent
			// is built and set up with that intent.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Activity home() {
		Activity home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lvContent);
		// Waits for the home list to have rows, so the screen has finished loading before the menu
		// is used.
		Screens.waitFor(() -> list.getAdapter().getCount() > 0);
		return home;
	}

	/** Opens the home's menu and returns its first item, or chooses that item when choose is set. */
	static String menuFirstItem(Activity home, boolean choose) {
		home.findViewById(R.id.ibMenu).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.lv_menu);
		// getView with no convertView builds a fresh first row, whose label is the first menu
		// item's text.
		String text = ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.tv_menu_item)).getText().toString();
		if (choose) {
			// Either the first item is chosen or the popup is dismissed; dismissing it lets the
			// next call find a newly opened menu.
			items.performItemClick(null, 0, 0);
		} else {
			menu.dismiss();
		}
		return text;
	}

	/** From the home's menu to Login, where the user signs in with these words. */
	static Activity signIn(Activity home, String name, String password) {
		menuFirstItem(home, true);
		Activity login = open(null);
		assertTrue(login instanceof Login);
		((EditText) login.findViewById(R.id.etAccount)).setText(name);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		// Returns once the attempt ends, whether it succeeded, failed or is waiting on a dialog;
		// callers then check which of these happened.
		Screens.waitFor(() -> LoginHelper.LOGIN_STATE != LoginHelper.LOGINING);
		return login;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void signingInFromTheHomeMenuAndOutAgain() {
		Activity home = home();
		// When signed out the first item reads 登录; after signing in it reads 注销, and choosing it
		// signs out.
		assertEquals("登录", menuFirstItem(home, false));
		Activity login = signIn(home, "zhangsan", "123456");

		assertEquals(LoginHelper.LOGINED, LoginHelper.LOGIN_STATE);
		assertTrue(login.isFinishing());
		assertEquals("zhangsan", SaveLoginInfo.getUsername(login));
		assertEquals("注销", menuFirstItem(home, false));

		menuFirstItem(home, true);
		// Signing out sets the state to LOGIN_PUBLIC and clears the stored password.
		Screens.waitFor(() -> LoginHelper.LOGIN_STATE == LoginHelper.LOGIN_PUBLIC);
		assertEquals("", SaveLoginInfo.getPassword(home));
		assertEquals("登录", menuFirstItem(home, false));
	}

	@Test
	public void aWrongPasswordIsToldAndTheScreenStays() {
		Activity login = signIn(home(), "zhangsan", "654321");

		assertEquals("用户名或密码错误", toast());
		assertEquals(LoginHelper.UNLOGIN, LoginHelper.LOGIN_STATE);
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		// A failed attempt leaves the stored password empty.
		assertEquals("", SaveLoginInfo.getPassword(login));
	}

	@Test
	public void anExpiredAccountOffersToDialUs() {
		Activity login = signIn(home(), "lisi", "654321");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.expire_account_tip), shadowOf(dialog).getMessage().toString());
		// The dialog's positive button starts ACTION_DIAL for the number shown, and the user stays
		// signed out.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent dial = Screens.waitFor(() -> shadowOf(login).getNextStartedActivity());
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-00000000", dial.getDataString());
		assertEquals(LoginHelper.UNLOGIN, LoginHelper.LOGIN_STATE);
	}

	@Test
	public void anIncompleteProfileIsCompletedAndSignsIn() {
		Activity login = signIn(home(), "wangwu", "111111");

		// With an incomplete profile the user is not signed in yet; the profile dialog has to be
		// completed first.
		assertEquals(LoginHelper.UNLOGIN, LoginHelper.LOGIN_STATE);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("wangwu", ((TextView) dialog.findViewById(R.id.info_displayname)).getText().toString());
		((EditText) dialog.findViewById(R.id.info_phone)).setText("13700137000");
		((EditText) dialog.findViewById(R.id.info_mail)).setText("wangwu");
		dialog.findViewById(R.id.btn_complete).performClick();
		// An email with no domain is refused before anything is sent.
		assertEquals("邮箱不合法", toast());
		((EditText) dialog.findViewById(R.id.info_mail)).setText("wangwu@mail.example");
		dialog.findViewById(R.id.btn_complete).performClick();
		Screens.waitFor(() -> LoginHelper.LOGIN_STATE == LoginHelper.LOGINED);

		assertTrue(login.isFinishing());
		assertEquals("wangwu@mail.example", SaveLoginInfo.getEmail(login));
		// The phone number is stored as a long, not as text.
		assertEquals(13700137000L, SaveLoginInfo.getPhoneNumber(login));
		// The stub server keeps the profile's email at index 0.
		assertEquals("wangwu@mail.example", StubServer.PROFILES.get("wangwu")[0]);
	}

	@Test
	public void anAccountSignedInElsewhereIsSignedOutWithANotice() throws Exception {
		signIn(home(), "zhangsan", "123456");
		assertEquals(LoginHelper.LOGINED, LoginHelper.LOGIN_STATE);
		// Another device signs in with the same account.
		NetUtil.getString(ScholarshipWebInterfaces.LOGIN_URL
				+ URLEncoder.encode(String.format(ScholarshipWebInterfaces.LOGIN_PARAM, "zhangsan", "123456", "another-device"), "UTF-8"));

		// A new home screen checks the session, which starts the notice screen on the action
		// com.dialog.login.
		Robolectric.buildActivity(ResourceChannelActivity.class).setup();
		Activity notice = open("com.dialog.login");

		assertTrue(notice instanceof DialogLoginActivity);
		assertEquals(LoginHelper.LOGIN_OFF, LoginHelper.LOGIN_STATE);
		assertEquals("", SaveLoginInfo.getPassword(notice));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该账号已在其他设备上登陆", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> notice.isFinishing());
		// Confirming the notice finishes it and leads to Login through its own action.
		assertTrue(open("com.galrero.login") instanceof Login);
	}
}
