package com.galrero.opds;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.other.util.ConstantModule;
import com.galrero.R;
import com.galrero.dao.SqliteLibraryDao;
import com.galrero.dao.SqliteLibraryLoginInfoDao;
import com.galrero.document.OpdsLibraryInfo;
import com.galrero.document.OpdsLoginInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A user's hands on the catalogue screens: waits let the screens' animations and background work
 * run (the main looper's clock goes on, so that a level slides in and then loads).
 */
class Catalogues {

	static <T> T until(Supplier<T> condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/**
	 * A first start: the catalogues' database outlives a test (its helper is kept for the
	 * process), so the catalogues and their logins are forgotten.
	 */
	static void firstStart() {
		SqliteLibraryDao libraries = new SqliteLibraryDao(RuntimeEnvironment.getApplication());
		for (OpdsLibraryInfo library : libraries.getAll()) {
			libraries.delete(library.getUuid());
		}
		SqliteLibraryLoginInfoDao logins = new SqliteLibraryLoginInfoDao(RuntimeEnvironment.getApplication());
		for (OpdsLoginInfo login : logins.getAll()) {
			logins.delete(login.getUuid());
		}
	}

	/** Robolectric makes no service on bindService: the test does what the system would. */
	static void bindDownloadService() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ConstantModule.BookDownloadManagerAction).setPackage(RuntimeEnvironment.getApplication().getPackageName()),
				new ComponentName(RuntimeEnvironment.getApplication(), BookDownloadManager.class),
				Robolectric.setupService(BookDownloadManager.class).onBind(null));
	}

	/** The catalogues list, as the home's menu opens it. */
	static OpdsLibrariesActivity libraries() {
		return Robolectric.buildActivity(OpdsLibrariesActivity.class).setup().get();
	}

	/** Opens the named catalogue from the list and waits for its root feed. */
	static OpdsSiteActivity open(String title) {
		OpdsLibrariesActivity libraries = libraries();
		click((ListView) libraries.findViewById(R.id.lvContent), title);
		Intent intent = until(() -> shadowOf(libraries).getNextStartedActivity());
		OpdsSiteActivity site = Robolectric.buildActivity(OpdsSiteActivity.class, intent).setup().get();
		loaded(site);
		return site;
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				View row = list.getAdapter().getView(i, null, list);
				titles.add(((TextView) row.findViewById(R.id.tvRssCataItemName)).getText().toString());
			}
		}
		return titles;
	}

	private static int position(ListView list, String title) {
		int position = titles(list).indexOf(title);
		if (position < 0) {
			throw new AssertionError(title + " not in " + titles(list));
		}
		return position;
	}

	static View row(ListView list, String title) {
		return list.getAdapter().getView(position(list, title), null, list);
	}

	static void click(ListView list, String title) {
		list.performItemClick(null, position(list, title), 0);
	}

	/** The level shown on top: the root, or the last one slid in. */
	static View level(Activity site) {
		ViewGroup container = (ViewGroup) site.findViewById(R.id.subscriptionContentConter);
		View last = container.getChildAt(container.getChildCount() - 1);
		return last.findViewById(R.id.pbSubContentWait) != null ? last : site.findViewById(R.id.llContentCenter);
	}

	/** The list of the level on top once its feed has loaded. */
	static ListView loaded(Activity site) {
		return until(() -> {
			View level = level(site);
			View wait = level == site.findViewById(R.id.llContentCenter) ? site.findViewById(R.id.pbContentWait)
					: level.findViewById(R.id.pbSubContentWait);
			return wait.getVisibility() == View.GONE ? (ListView) level.findViewById(R.id.lvContent) : null;
		});
	}

	static String title(Activity site) {
		return ((TextView) level(site).findViewById(R.id.tvTitle)).getText().toString();
	}

	/** The dialog shown. */
	static Dialog dialog() {
		return until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
	}

	/** Fills the shown dialog's fields (the first, then the second) and presses its OK button. */
	static void answer(String... fields) {
		Dialog dialog = dialog();
		int[] ids = { R.id.myedit1, R.id.myedit2 };
		for (int i = 0; i < fields.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
		}
		dialog.findViewById(R.id.btn_yes).performClick();
	}

	/** Confirms the download that the screen asked for, and hands the answer back to it. */
	static void confirmDownload(Activity from) {
		ShadowActivity.IntentForResult asked = until(() -> {
			ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
			return next != null && next.intent.getComponent().getClassName().equals(OpdsDownloadActivity.class.getName()) ? next : null;
		});
		OpdsDownloadActivity confirm = Robolectric.buildActivity(OpdsDownloadActivity.class, asked.intent).setup().get();
		confirm.findViewById(R.id.btn_yes).performClick();
		shadowOf(from).receiveResult(asked.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
	}
}
