package com.elnoren.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.core.util.StringUtil;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;

import java.io.File;

/**
 * Where the shelf keeps a book, and the intent that opens it in the reader.
 */
public class Util {
	private static final String[] MIME_TYPES = { "application/x-pdz", "application/epub+zip", "application/pdf", "application/x-pdg", "text/plain", "application/x-pdzx" };

	/** The book's folder: <homeFolder>/<ssid>. */
	public static File getBookDirectory(Book book) {
		return new File(ConstantModule.homeFolder, String.valueOf(book.ssid));
	}

	/** The book's own path when it has one (an imported book), else <ssid><ext> in its folder. */
	public static File getBookFile(Book book) {
		if (!StringUtil.isEmpty(book.bookPath)) {
			return new File(book.bookPath);
		}
		String ext = book.bookType >= 0 && book.bookType < Book.exts.length ? Book.exts[book.bookType] : "";
		return new File(getBookDirectory(book), book.ssid + ext);
	}

	/**
	 * The intent that hands the book's file, or a PDG book's folder, to the reader
	 * (ConstantModule.ReaderExAction), or null when it is not there.
	 */
	public static Intent getOpenIntent(Context context, Book book) {
		File file = getBookFile(book);
		if (book.bookType == 3 ? !file.isDirectory() : !file.isFile()) {
			return null;
		}
		Intent intent = new Intent(ConstantModule.ReaderExAction);
		String type = book.bookType >= 0 && book.bookType < MIME_TYPES.length ? MIME_TYPES[book.bookType] : null;
		intent.setDataAndType(Uri.fromFile(file), type);
		intent.putExtra("ssid", book.ssid);
		intent.putExtra("bookType", book.bookType);
		intent.putExtra("title", book.title);
		return intent;
	}
}
