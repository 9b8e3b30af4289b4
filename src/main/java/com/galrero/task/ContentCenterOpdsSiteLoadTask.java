/*
 * Reads an OPDS feed in the background through the IReaderEx given to setIReader before execution.
 * Each entry is classified by isDirOrData and wrapped in a single-key map whose key is one of the
 * constants that OpdsSiteAdapter.handleEntryType looks up. Maps are sent one at a time through
 * publishProgress, so the listener can add rows as they arrive. onPostExecute then calls the
 * listener with null and drops the context and listener.
 */
package com.galrero.task;

import android.content.Context;

import com.elnoren.util.Entry;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;
import com.galrero.R;
import com.galrero.util.IReaderEx;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentCenterOpdsSiteLoadTask extends
		MyAsyncTask<String, Map<String, Entry>, Void> {
	public static final String OPDS_ISDIR = "dir";
	public static final String OPDS_ISDATA = "data";
	public static final String OPDS_LOGIN = "login";
	public static final String OPDS_LOGOUT = "logout";
	public static final String OPDS_REGISTER = "register";

	/**
	 * Entries whose title exactly matches one of these are left out of the list.
	 */
	private String[] deleteList = { "新功能：在线网页文集汇编", "授权书目", "合作伙伴", "注册会员获取更多书籍" };
	private AsyncTaskListener asyncTaskListener;
	private final String TAG = ContentCenterOpdsSiteLoadTask.class
			.getSimpleName();

	private Context context;

	private IReaderEx iReader;

	public ContentCenterOpdsSiteLoadTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		String url = params[0];
		List<Map<String, Entry>> items = new ArrayList<Map<String, Entry>>();
		List<Map<String, Entry>> dataItems = new ArrayList<Map<String, Entry>>();
		// Without a reader, nothing is published, but onPostExecute still runs and notifies the
		// listener.
		if (iReader == null) {
			L.i(TAG, "do in background get a null ireader!");
			return null;
		}
		iReader.setPath(url);
		InputStream inputStream = iReader.getInputStream(url);
		if (inputStream == null) {
			return null;
		}
		// The second argument is true only when the reader has no search URL.
		iReader.read(inputStream, iReader.getSearchUrl() == null);

		List<Entry> entries = iReader.getEntrys();

		// 将顶层目录内容返回到ui线程
		int count = entries.size();
		if (entries.isEmpty()) {
			return null;
		}

		for (int i = 0; i < entries.size(); i++) {
			String key = isDirOrData(entries.get(i));
			if (key != null) {
				Map<String, Entry> channelEntryMap = new HashMap<String, Entry>();
				channelEntryMap.put(key, entries.get(i));
				items.add(channelEntryMap);
			} else {
				count--;
			}
		}

		// 逐条发布以加快显示
		if (items.size() > 0) {
			for (Map<String, Entry> item : items) {
				// Checked per item, so nothing more is published once the task is cancelled.
				if (!isCancelled()) {
					publishProgress(item);
				}
			}
		}

		L.i(TAG, " 当前目录有 " + count + " 本书！");

		return null;
	}

	/**
	 * Returns null (skip) for a null entry or one without a link. Fixed titles map to logout,
	 * register (compared after trimming) or login. Other entries matching deleteList are skipped.
	 * A link type containing application/atom+xml becomes dir; anything else becomes data.
	 */
	private String isDirOrData(Entry data) {
		String key = null;
		if (null == data || null == data.getLink()) {
			return key;
		}

		if (data.getTitle().equals("退出我的书库")) {
			key = OPDS_LOGOUT;
		} else if (data.getTitle().trim().equals("免费注册")) {
			key = OPDS_REGISTER;
		} else if (data.getTitle().equals(
				context.getString(R.string.opds_login_title))) {
			key = OPDS_LOGIN;
		} else {
			for (int i = 0; i < deleteList.length; i++) {
				if (data.getTitle().equals(deleteList[i])) {
					return key;
				}
			}

			if (data.getLink().getLinktype().contains("application/atom+xml")) {
				key = OPDS_ISDIR;
				return key;
			} else {
				key = OPDS_ISDATA;
				return key;
			}
		}
		return key;
	}

	@Override
	protected void onProgressUpdate(Map<String, Entry>... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(null);
		}
		// References are dropped after delivery, so the listener is called at most once.
		context = null;
		asyncTaskListener = null;
	}

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public IReaderEx getIReader() {
		return iReader;
	}

	public void setIReader(IReaderEx iReader) {
		this.iReader = iReader;
	}

}
