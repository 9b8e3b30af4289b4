/*
 * No-op version of every AsyncTaskListener callback, so a subclass overrides only those it needs.
 */
package com.gartetor.task;

public class AsyncTaskListenerImpl implements AsyncTaskListener {

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(Object result) {
    }

    @Override
    public void onUpdateProgress(Object values) {
    }

	@Override
	public void onPostInteger(Integer result) {		
	}

}
