/*
 * Fills APPLY_TRY_URL with the string arguments and passes the URL to JsonParser.applyToTry in the
 * background. The returned message reaches the listener, which is then cleared.
 */
package com.galrero.task;

import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

public class ApplyTryTask extends MyAsyncTask<String, Void, String> {
	
	private AsyncTaskListener asyncTaskListener;
	
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Arguments 0, 1 and 3 through 8 fill the format and argument 2 is skipped, so callers
		// pass at least nine strings.
		String msg = JsonParser.applyToTry(String.format(
				ScholarshipWebInterfaces.APPLY_TRY_URL,
				params[0],
				params[1],
				params[3],
				params[4],
				params[5],
				params[6],
				params[7],
				params[8]));
		return msg;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		// Dropped after delivery, so the listener is called at most once.
		asyncTaskListener = null;
	}
}
