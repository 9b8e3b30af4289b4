/*
 * Checks in the background whether a newer app version exists. It calls
 * JsonParser.getUpdateVersion, then compares the static AppInfo.verName with the installed
 * versionName. The listener gets 1 (update), 0 (no update) or -1 (no server version) through
 * onPostInteger.
 */
package com.galrero.task;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elnoren.core.util.StringUtil;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.AppInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;

public class CheckUpdateTask extends MyAsyncTask<String, Void, Integer> {
	private AsyncTaskListener asyncTaskListener;
	private Context mContext;
	
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
	
	public CheckUpdateTask (Context c) {
		mContext = c;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		// The return value is ignored; isUpdate reads AppInfo.verName afterwards.
		JsonParser.getUpdateVersion(ScholarshipWebInterfaces.UPDATE_VERSION_URL);
		// 1为更新 0为不更新 -1为未获取到服务器版本
		return isUpdate();
	}
	
	private int isUpdate() {
		int result = 0;
		String localVersion = null;
		try {
			localVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			// Keeps only the text before the first space: "2.1.0 beta" becomes "2.1.0".
			localVersion = localVersion.split(" ")[0];
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		L.i("wsg", "AppInfo.verName:" + AppInfo.verName + ", local version:" + localVersion);
		// An empty server version gives -1; an equal version gives 0; a different one gives 1 only
		// when compareVersion finds the server version higher.
		if (StringUtil.isEmpty(AppInfo.verName)) {
			result = -1;
		} else {
			if (!AppInfo.verName.equals(localVersion)){
				if (compareVersion(localVersion)) {
					result = 1;
				}
			}
		}
		
		
		return result;
	}

	/**
	 * Compares dot-separated numbers from the left, and the first differing part decides. Local
	 * "2.10" against server "2.9" gives false, since 9 < 10. When all shared parts match, the
	 * longer server version wins: local "2.1" against server "2.1.3" gives true.
	 */
	private boolean compareVersion(String localVersion) {
		boolean result = false;
		int index = -1;
		String[] locNums = localVersion.split("\\.");
		String[] serNums = AppInfo.verName .split("\\.");
		int length = serNums.length > locNums.length ? locNums.length : serNums.length;
		for (int i = 0; i < length; i++) {
			if (Integer.parseInt(serNums[i]) > Integer.parseInt(locNums[i])){
				index = i;
				result = true;
				break;
			} else if (Integer.parseInt(serNums[i]) < Integer.parseInt(locNums[i])){
				index = i;
				result = false;
				break;
			}
		}
		if (index == -1) {
			result = serNums.length > locNums.length ? true : false;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostInteger(result);
		}
	}

}
