package com.elnoren.other;

import android.graphics.Bitmap;

import com.elnoren.other.util.UtilBookFileCover;
import com.gartetor.util.BitmapUtil;
import com.google.inject.Singleton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The covers of the shelf's books, by ssid, kept once read.
 */
@Singleton
public class CoverBitmapCache {
	private final Map<Integer, Bitmap> covers = new HashMap<Integer, Bitmap>();

	/** The cached cover, else Cover.jpg in the book's folder (then cached), else null. */
	public synchronized Bitmap createIfNotExist(int ssid) {
		Bitmap cover = covers.get(ssid);
		if (cover == null) {
			File file = UtilBookFileCover.getCoverFile(ssid);
			cover = BitmapUtil.getLocalBitmap(file.getAbsolutePath());
			if (cover != null) {
				covers.put(ssid, cover);
			}
		}
		return cover;
	}

	public synchronized void put(int ssid, Bitmap cover) {
		covers.put(ssid, cover);
	}
}
