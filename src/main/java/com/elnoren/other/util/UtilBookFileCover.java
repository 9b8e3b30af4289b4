package com.elnoren.other.util;

import java.io.File;

/**
 * Where a shelf book's cover is kept: Cover.jpg in the book's folder (<homeFolder>/<ssid>), where
 * the shelf reads it (CoverBitmapCache).
 */
public class UtilBookFileCover {

	public static File getCoverFile(int ssid) {
		return new File(new File(ConstantModule.homeFolder, String.valueOf(ssid)), "Cover.jpg");
	}
}
