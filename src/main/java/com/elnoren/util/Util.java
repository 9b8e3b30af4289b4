package com.elnoren.util;

import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;

import java.io.File;

public class Util {

	/** A book's own folder in the home folder, named by its SS number (its cover, its download). */
	public static File getBookDirectory(Book book) {
		return new File(ConstantModule.homeFolder, String.valueOf(book.getSsid()));
	}
}
