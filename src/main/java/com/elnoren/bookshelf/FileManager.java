/*
 * Copies a file byte for byte, in 8 KB blocks, and reports any failure as false rather than an
 * exception.
 */
package com.elnoren.bookshelf;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File work of the shelf.
 */
public class FileManager {

	/** Copies src to destDir/destName (making destDir); false when it cannot. */
	public static boolean copyFile(File src, File destDir, String destName) {
		// The result of mkdirs is not checked: if the folder cannot be made, opening the output
		// throws FileNotFoundException, an IOException, and the method returns false.
		destDir.mkdirs();
		try {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(new File(destDir, destName));
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Both streams are closed even when a read or write fails, and an error while
					// closing is caught below as well.
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			Log.e("FileManager", "cannot copy " + src, e);
			return false;
		}
	}
}
