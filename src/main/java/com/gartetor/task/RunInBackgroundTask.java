/*
 * Adapts MyAsyncTask to a plain callback. Set the callback and the listener before execute. The
 * callback then runs on a pool thread, and the listener hears onPreExecute on the calling thread
 * and onPostExecute on the main thread.
 */
package com.gartetor.task;

/**
 * Runs a callback off the main thread and reports before and after to its listener.
 */
public class RunInBackgroundTask extends MyAsyncTask<Void, Void, Object> {

	private RunCallBack runCallBack;
	private AsyncTaskListener asyncTaskListener;

	public void setRunCallBack(RunCallBack runCallBack) {
		this.runCallBack = runCallBack;
	}

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		if (runCallBack != null) {
			runCallBack.run();
		}
		// Always null, so the listener's onPostExecute gets null. With no callback set, the task
		// does nothing in the background.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}

	public interface RunCallBack {
		void run();
	}
}
