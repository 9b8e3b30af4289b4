/*
 * Callback contract for an async task: before start, on a result, on an integer result and on
 * progress.
 */
package com.gartetor.task;

public interface AsyncTaskListener {

    public void onPreExecute();

    public void onPostExecute(Object result);
    
    public void onPostInteger(Integer result);

    public void onUpdateProgress(Object values);

}
