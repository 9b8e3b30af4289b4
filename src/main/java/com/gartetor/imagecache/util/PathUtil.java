/*
 * Turns image URLs and ids into file paths under homeFolderPath, in the images, pho, covers and
 * icons subfolders. Every per-item method builds on one of the lazily built folder getters, so all
 * of them share the same folder strings. Names of URL-based images come from Md5Util.strToMd5_32
 * on the URL, so a URL maps to the same file each time. The two FromUrl variants first re-encode
 * the last path segment, so they can name a file differently from getImageLocalPath for the same
 * raw URL.
 */
package com.gartetor.imagecache.util;

import android.net.Uri;

import com.elnoren.core.util.StringUtil;
import com.elnoren.util.Md5Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds cache file paths under homeFolderPath. Each folder path is worked out once and then
 * cached, so homeFolderPath must be set before the first getter runs. Later changes to it are
 * ignored.
 */
public class PathUtil {
	private static String imgFolderPath = null;
	private static String siteCoverFolderPath = null;
	private static String iconFolderPath = null;
	private static String photographFolderPath = null;
	/**
	 * With the default "/", getImgFolderPath yields "//images" on Android, where File.separator is
	 * "/".
	 */
	public static String homeFolderPath = "/";

	public static final String getImgFolderPath() {
		if (imgFolderPath == null) {
			imgFolderPath = homeFolderPath + File.separator + "images";
		}
		return imgFolderPath;
	}

	public static final String getPhotographPath() {
		if (photographFolderPath == null) {
			photographFolderPath = homeFolderPath + File.separator + "pho";
		}
		return photographFolderPath;
	}

	public static final String getSiteCoverFolderPath() {
		if (siteCoverFolderPath == null) {
			siteCoverFolderPath = homeFolderPath + File.separator + "covers";
		}
		return siteCoverFolderPath;
	}

	public static final String getIconFolderPath() {
		if (iconFolderPath == null) {
			iconFolderPath = homeFolderPath + File.separator + "icons";
		}
		return iconFolderPath;
	}

	public static String getLocalCoverPath(String id) {
		return getImgFolderPath() + File.separator + id;
	}

	public static String getLocalSiteCoverPath(String siteid) {
		return getSiteCoverFolderPath() + File.separator + siteid;
	}

	public static String getImageLocalPath(String url) {
		int dotIdx = url.lastIndexOf('.');
		if (dotIdx < 0) { // 获取图片后缀
			return "";
		}
		return getImgFolderPath() + File.separator + "img_"
				+ Md5Util.strToMd5_32(url);
	}

	/**
	 * Same rule as the one-argument form, with preString in place of "img". For example, preString
	 * "thumb" gives images/thumb_<hash>.
	 */
	public static String getImageLocalPath(String url, String preString) {
		int dotIdx = url.lastIndexOf('.');
		if (dotIdx < 0) { // 获取图片后缀
			return "";
		}
		return getImgFolderPath() + File.separator + preString + "_"
				+ Md5Util.strToMd5_32(url);
	}

	/**
	 * ssid 0 is accepted and gives cover_0. Negative ids return null rather than "".
	 */
	public static String getLocalOpdsCoverPath(int ssid) {
		if (ssid < 0) {
			return null;
		}
		return getImgFolderPath() + File.separator + "cover_" + ssid;
	}

	public static String getLocalResourceCoverPath(String dxid) {
		if (StringUtil.isEmpty(dxid)) {
			return "";
		}
		return getImgFolderPath() + File.separator + "resource_" + dxid;
	}

	public static String getLocalIconPath(String url) {
		int slashIdx = url.lastIndexOf('/');
		String imgName;
		if (slashIdx < 0 || slashIdx == url.length() - 1) { // 取最后一个斜杠后的文件名
			imgName = url.toLowerCase();
		} else {
			imgName = url.substring(slashIdx + 1).toLowerCase();
		}
		return getIconFolderPath() + File.separator + imgName;
	}

	public static String getLocalIconPathById(String id) {
		return getIconFolderPath() + File.separator + id;
	}

	/**
	 * Only the text after the last slash is URL-encoded as UTF-8 before hashing, so "a b.png"
	 * becomes "a+b.png". With no slash, the source is hashed unchanged. Returns null, not "", when
	 * the URL has no dot.
	 */
	public static String getImageLocalPathFromUrlWithOutChinese(String source) {
		String imgUrl = source;
		try {
			int index = source.lastIndexOf('/');
			if (index > -1 && index < source.length()) {
				String path = source.substring(0, index + 1);
				String imgName = source.substring(index + 1);
				imgUrl = path
						+ URLEncoder.encode(imgName, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, imgUrl keeps the raw source, so the hash matches
			// getImageLocalPath.
			e.printStackTrace();
		}
		String localPath = null;
		if (imgUrl != null) {
			int idx = imgUrl.lastIndexOf('.');
			if (idx >= 0) { // 获取图片后缀
				localPath = getImgFolderPath() + File.separator + "img_"
						+ Md5Util.strToMd5_32(imgUrl);
			}
		}
		return localPath;
	}

	/**
	 * Encodes the last segment twice, first with Uri.encode and then with URLEncoder, so "a b.png"
	 * becomes "a%20b.png" and then "a%2520b.png". The hash therefore differs from the
	 * WithOutChinese form.
	 */
	public static String getImageLocalPathFromUrlWithChinese(String source) {
		String imgUrl = source;
		try {
			int index = source.lastIndexOf('/');
			if (index > -1 && index < source.length()) {
				String path = source.substring(0, index + 1);
				String imgName = source.substring(index + 1);
				imgUrl = path
						+ URLEncoder.encode(
								Uri.encode(imgName), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String localPath = null;
		if (imgUrl != null) {
			int idx = imgUrl.lastIndexOf('.');
			if (idx >= 0) { // 获取图片后缀
				localPath = getImgFolderPath() + File.separator + "img_"
						+ Md5Util.strToMd5_32(imgUrl);
			}
		}
		return localPath;
	}

}
