package com.galrero;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.dao.ScholarshipDbAdapter;
import com.gartetor.scholarship.dao.SqliteFavoriteDao;
import com.gartetor.scholarship.dao.SqliteSearchHistoryDao;
import com.gartetor.scholarship.util.LoginHelper;
import com.galrero.ui.ScholarshipActionCallbackImpl;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the host does: the main looper is idled while the app's background work ends.
 */
public class Screens {

	public static <T> T waitFor(Supplier<T> condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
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

	/** Starts the screen that the given screen started, as the system would. */
	public static Activity next(Activity from) {
		Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Signed out, with the favourites callback that Logo sets, and the databases opened anew: their
	 * singletons would keep the previous test's closed database.
	 */
	public static void freshStart() throws Exception {
		LoginHelper.LOGIN_STATE = LoginHelper.UNLOGIN;
		for (Class<?> type : new Class<?>[] { ScholarshipDbAdapter.class, SqliteSearchHistoryDao.class }) {
			Field instance = type.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Field daos = SqliteFavoriteDao.class.getDeclaredField("instances");
		daos.setAccessible(true);
		((Map<?, ?>) daos.get(null)).clear();
		ScholarshipManager.getInstance().setScholarshipActionCallback(new ScholarshipActionCallbackImpl(RuntimeEnvironment.getApplication()));
	}
}
