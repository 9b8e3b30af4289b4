/*
 * Each call first needs the service's binder: off the main thread it waits up to 5 s for the
 * connection, then it casts the binder to the service's Bridge and asks the manager to queue the
 * book. Every overload returns the handler unstarted; the download begins only when start() is
 * called on it.
 */
package com.elnoren.download;

import com.elnoren.core.ServiceBridge;
import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;

import java.io.IOException;
import java.net.URI;

/**
 * The binding to the download service (ConstantModule.BookDownloadManagerAction), through which
 * the screens queue downloads.
 */
public class BookDownloadBridgeProvider extends ServiceBridge {
	@Override
	protected String getAction() {
		return ConstantModule.BookDownloadManagerAction;
	}

	/** Off the main thread, a call made before the service arrived waits for it. */
	private BookDownloadManager manager() throws IOException {
		// On the main thread awaitForReady returns at once, so a call there before the connection
		// arrives fails below.
		if (!isReady()) {
			awaitForReady();
		}
		// instanceof is also false for a null binder, so an unbound or timed-out connection
		// becomes an IOException rather than a NullPointerException.
		if (!(getBinder() instanceof BookDownloadManager.Bridge)) {
			throw new IOException("download service not bound");
		}
		return ((BookDownloadManager.Bridge) getBinder()).getManager();
	}

	/**
	 * Neither of the first two overloads gives a certificate URI or sends login credentials; a
	 * null listener is ignored by the handler.
	 */
	public BookDownloadManager.DownloadHandler addDownloadTask(Book book, URI uri) throws IOException {
		return manager().addDownloadTask(book, null, uri, null, false);
	}

	public BookDownloadManager.DownloadHandler addDownloadTask(Book book, URI uri, BookDownloadManager.PdzListener listener) throws IOException {
		return manager().addDownloadTask(book, null, uri, listener, false);
	}

	public BookDownloadManager.DownloadHandler addDownloadTask(Book book, URI certUri, URI uri, BookDownloadManager.PdzListener listener, boolean withLogin) throws IOException {
		return manager().addDownloadTask(book, certUri, uri, listener, withLogin);
	}
}
