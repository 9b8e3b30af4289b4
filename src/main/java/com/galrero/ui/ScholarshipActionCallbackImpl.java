/*
 * Gives the scholarship module the signed-in username and school id read from SaveLoginInfo, keeps
 * per-user favorites in SQLite, and records book download details. Each favorite change that the
 * DAO reports as successful also stamps a new favorite version time.
 */
package com.galrero.ui;

import android.content.Context;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.ScholarshipActionCallback;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.dao.SqliteFavoriteDao;
import com.gartetor.scholarship.dao.UserSharedData;
import com.gartetor.util.StringUtil;
import com.galrero.dao.SqliteBookDownloadAssistDao;
import com.galrero.document.BookDownloadAssistInfo;

public class ScholarshipActionCallbackImpl implements ScholarshipActionCallback {
	private Context context;

	public ScholarshipActionCallbackImpl(Context context) {
		this.context = context;
	}

	@Override
	public String getUsername() {
		return SaveLoginInfo.getUsername(context.getApplicationContext());
	}

	@Override
	public int getSchoolId() {
		return SaveLoginInfo.getSchoolId(context.getApplicationContext());
	}

	@Override
	public void onAdd2Favorite(RssFavoriteInfo favoriteInfo) {
		// Looked up on each call with the current username, so favorites follow whoever is saved
		// as logged in.
		SqliteFavoriteDao favoriteDao = SqliteFavoriteDao.getInstance(context, getUsername());
		if (favoriteDao.insertOrUpdate(favoriteInfo)) {
			UserSharedData.saveFavoriteVersion(context, System.currentTimeMillis());
		}
	}

	@Override
	public void onDeleteFromFavorite(String id) {
		SqliteFavoriteDao favoriteDao = SqliteFavoriteDao.getInstance(context, getUsername());
		 if(favoriteDao.delete(id)) {
			 UserSharedData.saveFavoriteVersion(context, System.currentTimeMillis());
		 }
	}

	@Override
	public boolean isInFavorite(String id) {
		SqliteFavoriteDao favoriteDao = SqliteFavoriteDao.getInstance(context, getUsername());
		return favoriteDao.exist(id);
	}
	
	/**
	 * Prefixes the school id: username reader1 with school id 12 gives 12_reader1. An empty name
	 * or guest gives unRegister.
	 */
	public String getUsername4BookReader() {
		String userName = getUsername();
		if (!StringUtil.isEmpty(userName)
				&& !userName.equals("guest")) {
			userName = getSchoolId() + "_" + userName; 
		} else {
			userName = "unRegister";
		}
		return userName;
	}

	@Override
	public void onBookDownload(int schoolId, String dxid, int ssid) {
		SqliteBookDownloadAssistDao bookDownloadAssistDao = SqliteBookDownloadAssistDao
				.getInstance(context.getApplicationContext());
		BookDownloadAssistInfo assist = new BookDownloadAssistInfo();
		assist.setDxNumber(dxid);
		assist.setSsid("" + ssid);
		assist.setUnitid("" + schoolId);
		bookDownloadAssistDao.insertOrUpdate(assist);
	}
}
