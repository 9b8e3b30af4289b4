package com.elnoren.download.dao;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.elnoren.core.util.StringUtil;
import com.elnoren.download.util.DownloadingXmlParser;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import roboguice.RoboGuice;

/**
 * The download service (action ConstantModule.BookDownloadManagerAction). A download fetches the
 * book's file over HTTP into <homeFolder>/<ssid>/dl.temp, noting its URL and size in dl.index, so
 * that an interrupted download goes on from where it stopped (an HTTP Range request). When the
 * whole file is there it becomes Util.getBookFile(book) and the shelf row is marked complete.
 */
public class BookDownloadManager extends Service {
	private static final String TAG = BookDownloadManager.class.getSimpleName();
	private static final Map<Integer, DownloadHandler> tasks = new ConcurrentHashMap<Integer, DownloadHandler>();

	private IShelfDao shelfDao;

	public interface PdzListener {
		/** Called on the thread that starts the download. */
		void onStart(Book book, DownloadHandler handler);

		/** Called on the download's thread as bytes arrive; total is -1 when unknown. */
		void onProcess(Book book, long exist, long total, DownloadHandler handler);

		/** Called on the download's thread once the book's file is complete. */
		void onCompleted(Book book, File file, DownloadHandler handler);
	}

	public static class PdzListenerAdapter implements PdzListener {
		public void onStart(Book book, DownloadHandler handler) {
		}

		public void onProcess(Book book, long exist, long total, DownloadHandler handler) {
		}

		public void onCompleted(Book book, File file, DownloadHandler handler) {
		}
	}

	/** The listeners of one download. */
	public static class DownloadEventAdapter implements PdzListener {
		private final List<PdzListener> listeners = new CopyOnWriteArrayList<PdzListener>();

		public void addListener(PdzListener listener) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void removeListener(PdzListener listener) {
			listeners.remove(listener);
		}

		public void onStart(Book book, DownloadHandler handler) {
			for (PdzListener l : listeners) {
				l.onStart(book, handler);
			}
		}

		public void onProcess(Book book, long exist, long total, DownloadHandler handler) {
			for (PdzListener l : listeners) {
				l.onProcess(book, exist, total, handler);
			}
		}

		public void onCompleted(Book book, File file, DownloadHandler handler) {
			for (PdzListener l : listeners) {
				l.onCompleted(book, file, handler);
			}
		}
	}

	/** The dl.index of an unfinished download: its type (0, a single file) and book protocol. */
	public static class IndexInfo {
		protected final File dir;
		protected final Properties props;

		IndexInfo(File dir, Properties props) {
			this.dir = dir;
			this.props = props;
		}

		public int getType() {
			return StringUtil.parseInt(props.getProperty("type"));
		}

		public String getBookProtocol() {
			return props.getProperty("protocol");
		}

		public void setBookProtocol(String bookProtocol) {
			props.setProperty("protocol", bookProtocol == null ? "" : bookProtocol);
			try {
				save(dir, props);
			} catch (IOException e) {
				Log.e(TAG, "", e);
			}
		}
	}

	/** A single-file download: its URL, the bytes it has and its size (-1 if unknown). */
	public static class PdzIndexInfo extends IndexInfo {
		PdzIndexInfo(File dir, Properties props) {
			super(dir, props);
		}

		public String getUrl() {
			return props.getProperty("url");
		}

		public long getExistBytes() {
			return new File(dir, "dl.temp").length();
		}

		public long getTotalBytes() {
			return Long.parseLong(props.getProperty("total", "-1"));
		}
	}

	static void save(File dir, Properties props) throws IOException {
		OutputStream out = new FileOutputStream(new File(dir, "dl.index"));
		try {
			props.store(out, null);
		} finally {
			out.close();
		}
	}

	/** One book's download; it is listed until it ends, and started again to resume. */
	public static class DownloadHandler implements Runnable {
		private final BookDownloadManager manager;
		private final Book book;
		private final URI uri;
		private final boolean withLogin;
		private final DownloadEventAdapter events = new DownloadEventAdapter();
		private volatile boolean running;
		private volatile boolean cancelled;

		DownloadHandler(BookDownloadManager manager, Book book, URI uri, boolean withLogin) {
			this.manager = manager;
			this.book = book;
			this.uri = uri;
			this.withLogin = withLogin;
		}

		public synchronized void start() {
			if (running) {
				return;
			}
			running = true;
			cancelled = false;
			tasks.put(book.ssid, this);
			events.onStart(book, this);
			new Thread(this, "download-" + book.ssid).start();
		}

		/** Stops the download; what it has stays for a later resume. */
		public void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			try {
				download();
			} catch (IOException e) {
				Log.e(TAG, "download stopped: " + uri, e);
			} finally {
				running = false;
				tasks.remove(book.ssid, this);
				manager.stopIfIdle();
			}
		}

		private void download() throws IOException {
			File dir = Util.getBookDirectory(book);
			dir.mkdirs();
			File temp = new File(dir, "dl.temp");
			IndexInfo index = getIndexInfo(book.ssid);
			long exist = 0;
			if (index instanceof PdzIndexInfo && uri.toString().equals(((PdzIndexInfo) index).getUrl())) {
				exist = temp.length();
			}
			HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("User-Agent", ConstantModule.USER_AGENT);
			if (exist > 0) {
				conn.setRequestProperty("Range", "bytes=" + exist + "-");
			}
			if (withLogin && !StringUtil.isEmpty(ConstantModule.LoginName)) {
				String login = ConstantModule.LoginName + ":" + (ConstantModule.LoginPw == null ? "" : ConstantModule.LoginPw);
				conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			try {
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					exist = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				long length = conn.getContentLengthLong();
				long total = length < 0 ? -1 : exist + length;
				Properties props = new Properties();
				props.setProperty("type", "0");
				props.setProperty("url", uri.toString());
				props.setProperty("protocol", book.bookProtocol == null ? "" : book.bookProtocol);
				props.setProperty("total", String.valueOf(total));
				save(dir, props);

				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(temp, exist > 0);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while (!cancelled && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						exist += n;
						events.onProcess(book, exist, total, this);
					}
				} finally {
					out.close();
					in.close();
				}
				if (cancelled) {
					return;
				}
				if (total >= 0 && exist < total) {
					throw new IOException("connection closed after " + exist + " of " + total + " bytes");
				}
			} finally {
				conn.disconnect();
			}
			File file = Util.getBookFile(book);
			file.delete();
			if (!temp.renameTo(file)) {
				throw new IOException("cannot move " + temp + " to " + file);
			}
			new File(dir, "dl.index").delete();
			book.completed = 1;
			manager.shelfDao.updateCompletedFlag(book.ssid, 1);
			DownloadingXmlParser.getInstance().completeDownloadBook(book.ssid);
			events.onCompleted(book, file, this);
		}
	}

	/** What the bridge receives when it binds: the service itself. */
	public class Bridge extends Binder {
		public BookDownloadManager getManager() {
			return BookDownloadManager.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		shelfDao = RoboGuice.getOrCreateBaseApplicationInjector(getApplication()).getInstance(IShelfDao.class);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Bridge();
	}

	@Override
	public void onDestroy() {
		for (DownloadHandler handler : tasks.values()) {
			handler.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The download of the book, listed until it ends (not started yet). A book already listed
	 * gets its download back, with the listener added. withLogin sends the stored catalogue
	 * credentials (ConstantModule.LoginName/LoginPw). No caller gives a certificate URI.
	 */
	public DownloadHandler addDownloadTask(Book book, URI certUri, URI uri, PdzListener listener, boolean withLogin) {
		DownloadHandler handler = tasks.get(book.ssid);
		if (handler == null) {
			handler = new DownloadHandler(this, book, uri, withLogin);
			tasks.put(book.ssid, handler);
		}
		handler.events.addListener(listener);
		// Started as well as bound, so that downloads go on when the screens let the service go.
		startService(new Intent(this, BookDownloadManager.class));
		return handler;
	}

	void stopIfIdle() {
		if (tasks.isEmpty()) {
			stopSelf();
		}
	}

	public static boolean isRunning(Book book) {
		DownloadHandler handler = tasks.get(book.ssid);
		return handler != null && handler.running;
	}

	public static DownloadHandler getDownloadHandler(Book book) {
		return tasks.get(book.ssid);
	}

	public static DownloadEventAdapter getEventAdapter(Book book) {
		DownloadHandler handler = tasks.get(book.ssid);
		return handler == null ? null : handler.events;
	}

	/** The index of the book's unfinished download, or null when there is none. */
	public static IndexInfo getIndexInfo(int ssid) {
		File dir = new File(ConstantModule.homeFolder, String.valueOf(ssid));
		File file = new File(dir, "dl.index");
		if (!file.isFile()) {
			return null;
		}
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "", e);
			return null;
		}
		IndexInfo index = new IndexInfo(dir, props);
		return index.getType() == 0 ? new PdzIndexInfo(dir, props) : index;
	}
}
