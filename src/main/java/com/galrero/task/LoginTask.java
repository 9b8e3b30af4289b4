/*
 * Runs a login request off the UI thread and passes the parsed LoginResult, which may be null, to
 * the listener's onPostExecute.
 */
package com.galrero.task;

import com.gartetor.scholarship.document.LoginResult;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

/**
 * 后台异步处理登录请求的类
 *
 */
public class LoginTask extends MyAsyncTask<String, Void, Object>{

	private AsyncTaskListener asyncTaskListener;
	
	
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected Object doInBackground(String... params) {
		// params must hold at least two entries: the login URL first, then "yes" to have the
		// parser add a cookie. Any other value means no cookie, and a missing second entry throws.
		String loginUrl = params[0];
		boolean isAddCookie =  params[1].equals("yes");
		LoginResult result = JsonParser.getLoginResult(loginUrl, isAddCookie);
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(asyncTaskListener != null)
		{
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null)
		{
			asyncTaskListener.onPostExecute(result);
		}
	}
	
	
}
