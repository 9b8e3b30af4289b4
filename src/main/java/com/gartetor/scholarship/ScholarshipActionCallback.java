package com.gartetor.scholarship;

import com.gartetor.document.RssFavoriteInfo;

/**
 * Implemented by the host app. ScholarshipManager forwards to it and falls back to defaults when
 * none is registered.
 */
public interface ScholarshipActionCallback {
	/**
	 * 获取当前登陆用户
	 * 
	 * @return
	 */
	String getUsername();

	/**
	 * 获取当前用户的schoolid
	 * 
	 * @return
	 */
	int getSchoolId();

	/**
	 * 添加资源到收藏
	 * 
	 * @param rssFavoriteInfo
	 */
	void onAdd2Favorite(RssFavoriteInfo rssFavoriteInfo);

	void onDeleteFromFavorite(String fakeId);

	/**
	 * 下载图书时的操作
	 * 
	 * @param schoolId
	 * @param dxid
	 *            图书下载对应的dxid
	 * @param ssid
	 *            图书下载对应的ssid
	 */
	void onBookDownload(int schoolId, String dxid, int ssid);

	boolean isInFavorite(String fakeId);
}
