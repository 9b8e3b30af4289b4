/*
 * Runs work on a shared thread pool and posts progress and results to the main thread through a
 * Handler. Cancelling only sets a flag. doInBackground still runs to its end unless it polls
 * isCancelled, and the flag is read when each posted callback runs on the main thread.
 */
package com.gartetor.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's AsyncTask: onPreExecute runs on the caller's thread, doInBackground on a pool thread,
 * onProgressUpdate and onPostExecute on the main thread; a cancelled task gets no onPostExecute.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

	/**
	 * Cached pool shared by every task: idle threads are reused and new ones are made as needed,
	 * so tasks never wait behind one another.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile, so a cancel made on the main thread is seen by a pool thread polling isCancelled.
	 */
	private volatile boolean cancelled;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	protected final void publishProgress(final Progress... values) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					onProgressUpdate(values);
				}
			}
		});
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	/**
	 * The running thread is not interrupted, whatever the argument, and the answer is always true.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return true;
	}

	@SafeVarargs
	public final MyAsyncTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked when this runs, so a cancel made after doInBackground returned,
						// but before this was handled, still stops onPostExecute.
						if (!cancelled) {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}
}
