/*
 * A single shared instance forwards user, favorite and download requests to the one
 * ScholarshipActionCallback given to setScholarshipActionCallback. Until a callback is set, the
 * queries return null, -1 or false, and the void calls do nothing.
 */
package com.gartetor.scholarship;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.util.StringUtil;

public class ScholarshipManager {

	private static ScholarshipManager instance;

	private ScholarshipManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static ScholarshipManager getInstance() {
		if (instance == null) {
			instance = new ScholarshipManager();
		}
		return instance;
	}

	/**
	 * Empty, null or "guest" usernames become "unRegister". Other names get the school id as a
	 * prefix: school 12 and "reader" give "12_reader".
	 */
	public String getUsername4BookReader() {
		String username = getUsername();
		if (StringUtil.isEmpty(username) || username.equals("guest")) {
			username = "unRegister";
		} else {
			username = getSchoolId() + "_" + username;
		}
		return username;
	}

	/**
	 * 获取当前登陆用户
	 */
	public String getUsername() {
		String username = null;
		if (scholarshipActionCallback != null) {
			username = scholarshipActionCallback.getUsername();
		}
		return username;
	}

	/**
	 * 获取当前用户的schoolid
	 */
	public int getSchoolId() {
		int schoolId = -1;
		if (scholarshipActionCallback != null) {
			schoolId = scholarshipActionCallback.getSchoolId();
		}
		return schoolId;
	}

	/**
	 * 添加资源到收藏
	 * 
	 * @param rssFavoriteInfo
	 */
	public void add2Favorite(RssFavoriteInfo rssFavoriteInfo) {
		if (scholarshipActionCallback != null) {
			scholarshipActionCallback.onAdd2Favorite(rssFavoriteInfo);
		}
	}

	/**
	 * 删除收藏
	 * 
	 * @param fakeId
	 */
	public void deleteFromFavorite(String fakeId) {
		if (scholarshipActionCallback != null) {
			scholarshipActionCallback.onDeleteFromFavorite(fakeId);
		}
	}

	public void onBookDownload(int schoolId, String dxid, int ssid) {
		if (scholarshipActionCallback != null) {
			scholarshipActionCallback.onBookDownload(schoolId, dxid, ssid);
		}
	}

	public boolean isInFavorite(String fakeId) {
		boolean isInFavorite = false;
		if (scholarshipActionCallback != null) {
			isInFavorite = scholarshipActionCallback.isInFavorite(fakeId);
		}
		return isInFavorite;
	}

	/**
	 * Each setScholarshipActionCallback call replaces this field, and setting it to null brings
	 * back the fallback results.
	 */
	private ScholarshipActionCallback scholarshipActionCallback;

	public ScholarshipActionCallback getScholarshipActionCallback() {
		return scholarshipActionCallback;
	}

	public void setScholarshipActionCallback(
			ScholarshipActionCallback scholarshipActionCallback) {
		this.scholarshipActionCallback = scholarshipActionCallback;
	}
}
