/*
 * Lists the calls the bookshelf makes into the application that hosts it; the host implements them
 * and registers them through BookShelfManager.setCallBack, which forwards the shelf's requests
 * with the caller's Context.
 */
package com.elnoren.bookshelf;

import android.content.Context;

import com.elnoren.other.document.Book;
import com.gartetor.task.AsyncTaskListenerImpl;

/**
 * What the bookshelf asks of the application that hosts it.
 */
public interface BookShelfActionCallBack {

	void onBookDownloadAssiteDaoDeleteBook(int ssid);

	void onExecutePathExpired(Context context, Book book, AsyncTaskListenerImpl asyncTaskListenerImpl);

	void onSetOpdsLoginInfo(Context context, String bookProtocol);

	String getUserName(Context context);

	int getSchoolId(Context context);

	void onAddBookAction(Context context);
}
