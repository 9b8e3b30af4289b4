/*
 * Imports books onto the shelf through the `BookInfoUtil` that the app's RoboGuice injector
 * supplies, then checks the result straight from the database. Each test passes a `Book` holding
 * only an id and a type, plus an epub file or a folder, and reads the stored title, author, page
 * count, type and completed flag back with `row`. Native graphics mode lets the extracted cover
 * decode into a real bitmap.
 */
package com.elnoren.booktransfer;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnoren.bookshelf.dao.DbHelper;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookInfoUtilTest {

	/**
	 * Each test gets new files and folders, which are deleted when it ends.
	 */
	@Rule
	public TemporaryFolder files = new TemporaryFolder();

	private BookInfoUtil util;

	@Before
	public void inject() {
		// The instance comes from the application's injector, so it gets the same dependencies the
		// app would give it.
		util = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookInfoUtil.class);
	}

	/**
	 * Only the id and type are set; the import fills in the rest from the file or folder.
	 */
	private static Book imported(int ssid, int type) {
		Book book = new Book();
		book.set_id(ssid);
		book.setBookType(type);
		return book;
	}

	/** The shelf's row of the book: title, author, pageNum, bookType, completed. */
	private static String[] row(int ssid) {
		DbHelper db = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(DbHelper.class);
		// The inner join returns a row only when the id is in both `t_books` and `t_shelf`. So a
		// book stored without a shelf entry makes `row` return null, and the caller's
		// `String.join` then throws.
		Cursor c = db.getReadableDatabase().rawQuery("SELECT title, author, pageNum, bookType, completed FROM t_books"
				+ " JOIN t_shelf ON t_books._id = t_shelf._id WHERE t_books._id = ?", new String[] { String.valueOf(ssid) });
		try {
			// Every column is read as a string, so a page count of 320 comes back as "320" and
			// joins into "…|320|3|1".
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4) } : null;
		} finally {
			// The cursor is closed in `finally`, so it is closed even when a `getString` throws.
			c.close();
		}
	}

	private static void bookinfo(File folder, String title) throws IOException {
		// Lines end in CRLF under a section header and are encoded in GBK, so the importer has to
		// decode GBK to get the title and author right.
		Files.write(new File(folder, "bookinfo.dat").toPath(), ("[General Information]\r\n书名=" + title + "\r\n作者=王利明\r\n页数=320\r\n"
				+ "SS号=12345678\r\n出版日期=2019.03\r\n").getBytes(Charset.forName("GBK")));
	}

	@Test
	public void anEpubGoesOnTheShelfWithItsTitleAuthorAndCover() throws IOException {
		// The bundled epub resource is copied to a real file, because the import takes a `File`.
		File epub = files.newFile("contract-law.epub");
		try (InputStream in = getClass().getResourceAsStream("contract-law.epub")) {
			Files.copy(in, epub.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		util.importBooks2Shelf(imported(20001, 1), epub);

		// An epub gets page count 0 and completed 1; the type is the 1 that was passed in.
		assertEquals("合同法讲义|李明|0|1|1", String.join("|", row(20001)));
		// The cover is written to `<homeFolder>/<id>/Cover.jpg`, and a non-null 6×8 decode shows
		// it is a readable image.
		byte[] jpg = Files.readAllBytes(new File(ConstantModule.homeFolder, "20001/Cover.jpg").toPath());
		Bitmap cover = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		assertNotNull(cover);
		assertEquals(6, cover.getWidth());
		assertEquals(8, cover.getHeight());
	}

	@Test
	public void aPdgFolderIsReadFromItsBookinfoAndReimportingUpdatesIt() throws IOException {
		File folder = files.newFolder("minfa");
		bookinfo(folder, "民法总论");
		util.importBooks2Shelf(imported(12345678, 3), folder);
		assertEquals("民法总论|王利明|320|3|1", String.join("|", row(12345678)));

		bookinfo(folder, "民法总论（第二版）");
		// A second import with the same id replaces the title. `row` reads only the first match,
		// so a duplicate row would go unnoticed here.
		util.importBooks2Shelf(imported(12345678, 3), folder);
		assertEquals("民法总论（第二版）|王利明|320|3|1", String.join("|", row(12345678)));
	}

	@Test
	public void aBookinfoWhoseNumbersAreNotPlainStillGivesTheBook() throws IOException {
		File folder = files.newFolder("xingfa");
		// The page count and SS number are not plain digits. The page count falls back to 0, and
		// the book is still stored under the id from `imported` (12345679), not the one in the
		// file.
		Files.write(new File(folder, "bookinfo.dat").toPath(), "[General Information]\r\n书名=刑法学\r\n作者=张明楷\r\n页数=约320\r\nSS号=SS12345678\r\n"
				.getBytes(Charset.forName("GBK")));
		util.importBooks2Shelf(imported(12345679, 3), folder);
		assertEquals("刑法学|张明楷|0|3|1", String.join("|", row(12345679)));
	}

	@Test
	public void aPdgFolderWithoutBookinfoIsNamedByTheFolderAndCountsItsPages() throws IOException {
		// With no `bookinfo.dat`, the folder name supplies the title before the underscore and the
		// SS number after it.
		File folder = files.newFolder("刑法学_10001234");
		new File(folder, "000001.pdg").createNewFile();
		// The upper-case extension still counts as a page, while the `.jpg` does not, which gives
		// 2 pages.
		new File(folder, "000002.PDG").createNewFile();
		new File(folder, "cov001.jpg").createNewFile();

		Book book = util.getBookInfo(folder, 3, false);
		assertEquals("刑法学", book.title);
		assertEquals(10001234, book.getSsid());
		assertEquals(2, book.pageNum);
	}
}
