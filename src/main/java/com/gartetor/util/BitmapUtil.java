/*
 * Loads pictures from file paths: whole, stretched to a given size, or subsampled by a power of
 * two to save memory.
 */
package com.gartetor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Pictures read from files; each answers null when the file is missing or unreadable.
 */
public class BitmapUtil {

	public static Bitmap getLocalBitmap(String path) {
		// Checking isFile first keeps missing paths and directories from reaching the decoder.
		return path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
	}

	public static Bitmap getScaledLocalBitmap(String path, int size) {
		Bitmap bitmap = getLocalBitmap(path);
		// Stretches to a square without keeping the aspect ratio: a 200×100 picture at size 50
		// becomes 50×50.
		return bitmap == null ? null : getScaleBitmap(bitmap, size, size);
	}

	public static Bitmap getScaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap decodeSampleBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles while both halved sides still reach the request. For example, 4000×3000 asked
		// for 1000×700 goes to 2, then 4, and stops before 8 (500 < 1000), so it decodes at
		// 1000×750.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
