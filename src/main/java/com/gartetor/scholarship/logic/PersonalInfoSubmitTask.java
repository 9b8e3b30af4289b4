/*
 * Submits personal details in the background: doInBackground formats four strings into the modify
 * URL, JsonParser fetches and parses the reply, and only a non-null result whose code is 1 yields
 * true. onPostExecute then hands that boolean to the listener set through setAsyncTaskListener.
 */
package com.gartetor.scholarship.logic;

import android.util.Log;

import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.PersonalInfoModifyResult;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.MyAsyncTask;

public class PersonalInfoSubmitTask extends MyAsyncTask<String, Void, Boolean> {
	private static final String TAG = PersonalInfoSubmitTask.class.getSimpleName();
	private AsyncTaskListener asyncTaskListener;

	
	@Override
	protected Boolean doInBackground(String... params) {
		Boolean success = false;
		// Params must hold at least four entries in the order name, phone, school, email; fewer
		// throw ArrayIndexOutOfBoundsException.
		String name = params[0];
		String phone = params[1];
		String school = params[2];
		String email = params[3];
	
		// The URL template receives the values reordered as phone, email, name, school.
		String url = String.format(ScholarshipWebInterfaces.PERSONAL_INFO_MODIFY_URL, phone, email, name, school);
		PersonalInfoModifyResult result = JsonParser.getPersonInfoModifyResult(url);
		if(result != null){
			if (result.getResult() == 1) {
				Log.i(TAG, "submit result:"
						+ (result.getMsg() != null ? result.getMsg() : "")
						+ ", state code:" + result.getResult());
				success = true;
			} else {
				Log.i(TAG, "submit failed");
			}
		} else {
			Log.i(TAG, "submit failed");
		}
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		// Dropping the listener after one delivery means each registered listener hears a single
		// result.
		asyncTaskListener = null;
	}

	public AsyncTaskListener getAsyncTaskListener() {
		return asyncTaskListener;
	}

	public void setAsyncTaskListener(AsyncTaskListenerImpl asyncTaskListenerImpl) {
		this.asyncTaskListener = asyncTaskListenerImpl;
	}
}
