/*
 * Checks that the splash signs in with the public account and opens the home channel. The stub
 * servers start once for the class and answer the sign-in.
 */
package com.galrero;

import android.app.Activity;
import android.content.Intent;

import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.scholarship.util.LoginHelper;
import com.galrero.ui.Logo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Test
	public void logoSignsInWithThePublicAccountAndOpensTheHome() {
		// This is a bare `ACTION_MAIN` intent, without the launcher category that `Start` adds.
		Activity logo = Robolectric.buildActivity(Logo.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Activity home = Screens.next(logo);

		assertTrue(home instanceof ResourceChannelActivity);
		assertTrue(logo.isFinishing());
		// The state is read only after it leaves `LOGINING`, so a sign-in still in progress cannot
		// fail the equality check.
		Screens.waitFor(() -> LoginHelper.LOGIN_STATE != LoginHelper.LOGINING);
		assertEquals(LoginHelper.LOGIN_PUBLIC, LoginHelper.LOGIN_STATE);
		// The school id and the unique id are checked in the saved login info, not in memory.
		assertEquals(6379, SaveLoginInfo.getSchoolId(RuntimeEnvironment.getApplication()));
		assertEquals(BaseRoboApplication.UNIQUE_ID, SaveLoginInfo.getUniqueId(RuntimeEnvironment.getApplication()));
	}
}
