/*
 * Robolectric tests of the trial application form. Before each test the user is taken from the
 * home menu to Login and from there to the application screen, and submit() fills the form and
 * waits for the request to finish. The tests check what StubServer's APPLICATIONS map recorded:
 * every field on a first submission, the first entry kept when the same user name is sent again,
 * and nothing at all when the two passwords differ. They also check that a rightward fling closes
 * the screen.
 */
package com.galrero.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gartetor.scholarship.util.LoginHelper;
import com.galrero.R;
import com.galrero.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {

	private Activity apply;

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	/** From the home's menu to Login, and from there to the trial application. */
	@Before
	public void openApply() {
		// Static, so it is reset before each test; signed out, the menu's first item leads to
		// Login.
		LoginHelper.LOGIN_STATE = LoginHelper.UNLOGIN;
		LoginTest.menuFirstItem(LoginTest.home(), true);
		// The Apply button on Login starts the application screen, which open() then builds from
		// the next started intent.
		LoginTest.open(null).findViewById(R.id.btnApply).performClick();
		apply = LoginTest.open(null);
		assertTrue(apply instanceof ApplyActivity);
	}

	/** Fills the form's fields in their order and submits it. */
	private void submit(String... fields) {
		LinearLayout form = (LinearLayout) apply.findViewById(R.id.llEdit);
		// Values go in form order starting at child 1, so the caller's i-th value fills child i +
		// 1 of the form.
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.getChildAt(i + 1)).setText(fields[i]);
		}
		apply.findViewById(R.id.btnSub).performClick();
		// Waits until the progress bar is no longer visible, meaning the server's answer has been
		// handled.
		Screens.waitFor(() -> apply.findViewById(R.id.pbWait).getVisibility() != View.VISIBLE);
	}

	@Test
	public void anApplicationReachesTheServerFieldByFieldAndOnlyOnce() {
		// Nine values in form order: user name, password, the password again, name, phone, email,
		// city, unit and how the user heard of the service.
		submit("zhaoliu", "pw2024", "pw2024", "赵六", "13600136000", "zhaoliu@mail.test", "北京", "某律师事务所", "朋友推荐");

		assertEquals("申请已提交，我们将尽快审核", LoginTest.toast());
		Map<String, String> got = StubServer.APPLICATIONS.get("zhaoliu");
		assertEquals("pw2024", got.get("password"));
		assertEquals("赵六", got.get("name"));
		assertEquals("13600136000", got.get("phone"));
		assertEquals("zhaoliu@mail.test", got.get("email"));
		assertEquals("北京", got.get("city"));
		assertEquals("某律师事务所", got.get("unit"));
		assertEquals("朋友推荐", got.get("way"));

		// Same user name with other details; the server refuses it and keeps the first
		// application's fields.
		submit("zhaoliu", "other1", "other1", "钱七", "13500135000", "qianqi@mail.test", "上海", "某大学", "网络");
		assertEquals("该用户名已被注册", LoginTest.toast());
		assertEquals("赵六", StubServer.APPLICATIONS.get("zhaoliu").get("name"));

		// A fling to the right goes back to Login.
		View root = apply.findViewById(R.id.grLayout);
		// The touch moves from x 20 to x 300 in 40 ms while y changes by only 5, which reads as a
		// fast horizontal fling.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 302, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 305, 0));
		assertTrue(apply.isFinishing());
	}

	@Test
	public void passwordsThatDifferStopTheApplicationInTheApp() {
		// The two password fields differ, so the app stops the submission before it reaches the
		// server.
		submit("sunba", "pw2024", "pw2025", "孙八", "13600136001", "sunba@mail.test", "北京", "某法院", "朋友推荐");

		assertEquals("两次输入密码不一致", LoginTest.toast());
		assertFalse(StubServer.APPLICATIONS.containsKey("sunba"));
	}
}
