/*
 * Supplies the bookshelf with app-specific actions. These are: refreshing an expired book path
 * through RequestBookPathTask, picking stored OPDS credentials for a book's site, reading the
 * saved user name and school id, and opening the OPDS library list. Deleting a book from the
 * assist DAO does nothing here.
 */
package com.galrero.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.bookshelf.BookShelfActionCallBack;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.galrero.R;
import com.galrero.dao.SqliteBookDownloadAssistDao;
import com.galrero.dao.SqliteLibraryLoginInfoDao;
import com.galrero.document.OpdsLoginInfo;
import com.galrero.opds.OpdsLibrariesActivity;
import com.galrero.opds.OpdsSiteActivity;
import com.galrero.task.RequestBookPathTask;

import java.util.List;

public class BookShelfActionCallBackInstance implements BookShelfActionCallBack {

	@Override
	public void onBookDownloadAssiteDaoDeleteBook(int ssid) {

	}

	@Override
	public void onExecutePathExpired(Context context, Book book,
			AsyncTaskListenerImpl asyncTaskListenerImpl) {
		RequestBookPathTask requestBookPathTask = new RequestBookPathTask();
		requestBookPathTask.setTaskListener(asyncTaskListenerImpl);
		requestBookPathTask.setBookDownloadAssistDao(SqliteBookDownloadAssistDao.getInstance(context));
		// The ssid is passed as a string, and the given listener receives the new path, or null,
		// once the task finishes.
		requestBookPathTask.execute(String.valueOf(book.getSsid()));
	}

	@Override
	public void onSetOpdsLoginInfo(Context context, String bookProtocol) {
		SqliteLibraryLoginInfoDao sqliteLibraryLoginInfoDao = SqliteLibraryLoginInfoDao.getInstance(context);
		List<OpdsLoginInfo> list = sqliteLibraryLoginInfoDao.getAll();
		// Credentials are cleared first, so a book with no matching site leaves them null. If
		// several stored entries match, the last one in the list wins.
		ConstantModule.LoginName = null;
		ConstantModule.LoginPw = null;
		for (OpdsLoginInfo opdsLoginInfo : list) {
			// Keeps the main URL from its first dot onward, so a leading "www" is dropped, and
			// that tail must appear in the book protocol. With no dot, Math.max turns -1 into 0
			// and the whole URL is used.
			int domainPosition = opdsLoginInfo.getMainUrl().indexOf(".");
			String linkStringAfterWWW = opdsLoginInfo.getMainUrl().substring(
					Math.max(domainPosition, 0));
			if (OpdsSiteActivity.isSameSite(opdsLoginInfo.getMainUrl(), bookProtocol)
					&& bookProtocol.contains(linkStringAfterWWW)) {
				ConstantModule.LoginName = opdsLoginInfo.getUsername();
				ConstantModule.LoginPw = opdsLoginInfo.getPassword();
			}
		}
	}

	@Override
	public String getUserName(Context context) {
		return SaveLoginInfo.getUsername(context);
	}

	@Override
	public int getSchoolId(Context context) {
		return SaveLoginInfo.getSchoolId(context);
	}

	@Override
	public void onAddBookAction(Context context) {
		Intent intent = new Intent(context, OpdsLibrariesActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.hold);
	}

}
