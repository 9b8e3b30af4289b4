/*
 * Keeps one process-wide instance, made on first use, that stores the host's callback and passes
 * each request of the shelf straight to it, returning its answer unchanged.
 */
package com.elnoren.bookshelf;

import android.content.Context;

import com.elnoren.other.document.Book;
import com.gartetor.task.AsyncTaskListenerImpl;

/**
 * Holds the application's BookShelfActionCallBack for the bookshelf, and hands it the shelf's
 * requests.
 */
public class BookShelfManager {

	private static BookShelfManager instance;
	private BookShelfActionCallBack callBack;

	private BookShelfManager() {
	}

	/**
	 * Synchronized so that two threads asking first at once cannot make two instances, one of
	 * which would then hold a callback nobody reads.
	 */
	public synchronized static BookShelfManager getInstance() {
		if (instance == null) {
			instance = new BookShelfManager();
		}
		return instance;
	}

	/**
	 * Must run before any forwarding method, since each calls callBack without a null check and
	 * would throw NullPointerException; a later call replaces the earlier callback.
	 */
	public void setCallBack(BookShelfActionCallBack callBack) {
		this.callBack = callBack;
	}

	public void onAddBookAction(Context context) {
		callBack.onAddBookAction(context);
	}

	public String getUserName(Context context) {
		return callBack.getUserName(context);
	}

	public int getSchoolId(Context context) {
		return callBack.getSchoolId(context);
	}

	public void onExecutePathExpired(Context context, Book book, AsyncTaskListenerImpl listener) {
		callBack.onExecutePathExpired(context, book, listener);
	}

	public void onSetOpdsLoginInfo(Context context, String bookProtocol) {
		callBack.onSetOpdsLoginInfo(context, bookProtocol);
	}
}
