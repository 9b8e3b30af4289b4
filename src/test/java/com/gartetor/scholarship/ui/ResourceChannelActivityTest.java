/*
 * Checks the home activity's channel lists against the stub server and that two entries of its
 * popup menu start their screens. Before each test a fresh home is built signed out, and the test
 * waits for its first list, so home and list are ready when a test body runs.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.util.LoginHelper;
import com.galrero.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResourceChannelActivityTest {

	/**
	 * Rebuilt before each test by openHome.
	 */
	private Activity home;
	private ListView list;

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Before
	public void openHome() {
		LoginHelper.LOGIN_STATE = LoginHelper.UNLOGIN;
		home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		list = (ListView) home.findViewById(R.id.lvContent);
		Screens.waitFor(() -> list.getAdapter().getCount() > 0);
	}

	private String row(int position, int id) {
		ListAdapter adapter = list.getAdapter();
		// Binds a fresh row view from the adapter for position, so rows that are off screen can be
		// read as well.
		return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the child of selectBar at the index given by the channel constant.
	 */
	private void tab(int channel) {
		((android.view.ViewGroup) home.findViewById(R.id.selectBar)).getChildAt(channel).performClick();
	}

	@Test
	public void eachChannelListsItsItemsFromTheServer() {
		// The channel shown first has three rows, with the ISBN shown in tvYear.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("民法学原理", row(0, R.id.tvTitle));
		assertEquals("ISBN：978-7-300-00001-1", row(0, R.id.tvYear));
		tab(ResourceChannelActivity.CHANNEL_JOURNAL);
		assertEquals("CN：11-1162/D", row(0, R.id.tvAuthor));
		// A journal without a CN number shows the label followed by 暂无.
		assertEquals("CN：暂无", row(2, R.id.tvAuthor));
		tab(ResourceChannelActivity.CHANNEL_NEWSPAPER);
		assertEquals("人民法院报", row(1, R.id.tvTitle));
		tab(ResourceChannelActivity.CHANNEL_LAW);
		assertEquals("中华人民共和国民法典", row(0, R.id.tvTitle));
		assertEquals("中华人民共和国刑法", row(2, R.id.tvTitle));
		tab(ResourceChannelActivity.CHANNEL_CASE);
		assertEquals("案由：民间借贷纠纷", row(0, R.id.tvAuthor));
	}

	@Test
	public void theShelfAndCatalogueEntriesOpenTheirScreens() {
		// The other entries are followed by the tests of their screens.
		String[] screens = { "BookShelf", "OpdsLibrariesActivity" };
		// Menu positions 7 and 8 map to screens[0] and screens[1]; the menu is opened again for
		// each entry.
		for (int i = 0; i < screens.length; i++) {
			home.findViewById(R.id.ibMenu).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView items = (ListView) menu.getContentView().findViewById(R.id.lv_menu);
			items.performItemClick(null, i + 7, 0);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertTrue(intent.getComponent().getClassName().endsWith("." + screens[i]));
			// The started component must also be declared, so that the package manager resolves
			// the intent.
			assertNotNull(home.getPackageManager().resolveActivity(intent, 0));
		}
	}

}
