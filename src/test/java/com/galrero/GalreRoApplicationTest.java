/*
 * Covers the application's start-up and exit under Robolectric, after each test has emptied the
 * home folder. The start-up test calls `onCreate` several times, switching external storage
 * between removed and mounted, and polls with `Screens.waitFor` because unpacking finishes in the
 * background. The exit test ages icon files and checks which ones `exit` removes.
 */
package com.galrero;

import android.content.Context;
import android.os.Environment;

import com.elnoren.other.util.ConstantModule;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.dao.SaveLoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalreRoApplicationTest {

	private GalreRoApplication app;
	private File home;

	@Before
	public void clearHome() {
		// The cast holds only because Robolectric builds the manifest's application class.
		app = (GalreRoApplication) RuntimeEnvironment.getApplication();
		home = ConstantModule.homeFolder;
		delete(home);
	}

	/**
	 * Children are deleted before their parent, because `File.delete` fails on a non-empty
	 * directory. `listFiles` returns null for a plain file or a missing path, and that ends the
	 * recursion.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}

	private static String read(File f) {
		try {
			// A missing file or a failed read gives null, so a polling condition keeps waiting
			// instead of throwing.
			return f.isFile() ? new String(Files.readAllBytes(f.toPath())) : null;
		} catch (IOException e) {
			return null;
		}
	}

	@Test
	public void startUpUnpacksTheResourcesOnlyWhenStorageIsMountedAndOnlyOnce() throws InterruptedException {
		// Robolectric's storage starts out removed: the home folder is made, nothing is unpacked.
		assertEquals(Environment.MEDIA_REMOVED, Environment.getExternalStorageState());
		app.onCreate();
		assertTrue(new File(home, ".nomedia").isFile());
		assertFalse(new File(home, "resources").exists());
		// Even without storage, the first start stores a non-zero `HDDINFO` in the "ssreader"
		// preferences.
		int hddInfo = app.getSharedPreferences("ssreader", Context.MODE_PRIVATE).getInt("HDDINFO", 0);
		assertNotEquals(0, hddInfo);
		assertEquals(BaseRoboApplication.UNIQUE_ID, SaveLoginInfo.getUniqueId(app));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.onCreate();
		File version = new File(home, "resources/version");
		// The version is written between the two archives.
		Screens.waitFor(() -> "1".equals(read(version)) && new File(home, "skin_res").isDirectory());
		// Starting again with storage mounted keeps the same `HDDINFO` rather than making a new
		// one.
		assertEquals(hddInfo, app.getSharedPreferences("ssreader", Context.MODE_PRIVATE).getInt("HDDINFO", 0));

		// Up to date: a second start leaves the version file alone.
		version.setLastModified(1000000L);
		// After the back-dated timestamp, half a second lets any background unpack run; an
		// unchanged time shows the file was not rewritten.
		app.onCreate();
		Thread.sleep(500);
		assertEquals(1000000L, version.lastModified());

		// An older unpacked version is replaced.
		version.delete();
		// Planting version "0" makes the next start see an older unpack and redo it.
		app.writeFileSdcard(version.getPath(), "0");
		app.onCreate();
		Screens.waitFor(() -> "1".equals(read(version)));
	}

	@Test
	public void exitDeletesIconsOlderThanFiveDays() throws IOException {
		File icons = new File(PathUtil.getIconFolderPath());
		icons.mkdirs();
		File old = new File(icons, "old.png");
		File recent = new File(icons, "recent.png");
		old.createNewFile();
		recent.createNewFile();
		// Six and four days in milliseconds put the five-day cut-off between the two files; the
		// long literal keeps the product in long arithmetic.
		old.setLastModified(System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000);
		recent.setLastModified(System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);

		app.exit();
		// The deletion is asynchronous, so the test waits for it before checking that the recent
		// file survived.
		Screens.waitFor(() -> !old.exists());
		assertTrue(recent.exists());
		// `exit` also clears the static context.
		assertNull(BaseRoboApplication.getContext());
	}
}
