package com.gartetor.imagecache;

import android.content.Context;
import android.util.Log;

import com.elnoren.other.util.ConstantModule;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads the picture at params[0] into the file params[1] (making its folder). The listener
 * hears before, and after with the file's path (null when the download failed); a cancelled task
 * tells it nothing after.
 */
public class WebImgDownlaodTask extends MyAsyncTask<String, Object, String> {
	private static final String TAG = WebImgDownlaodTask.class.getSimpleName();
	private AsyncTaskListener asyncTaskListener;
	private boolean fromResource;

	public WebImgDownlaodTask() {
	}

	public WebImgDownlaodTask(Context context) {
	}

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	/** A cover of the resource service: the file name of its URL is sent UTF-8 encoded. */
	public void setFromResource(boolean fromResource) {
		this.fromResource = fromResource;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String url = fromResource ? encodeName(params[0]) : params[0];
		File file = new File(params[1]);
		File temp = new File(params[1] + ".tmp");
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (ConstantModule.USER_AGENT != null) {
				conn.setRequestProperty("User-Agent", ConstantModule.USER_AGENT);
			}
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(temp);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while (!isCancelled() && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			// The picture appears whole or not at all.
			if (isCancelled() || !temp.renameTo(file)) {
				return null;
			}
			return file.getPath();
		} catch (IOException e) {
			Log.e(TAG, url, e);
			return null;
		} finally {
			temp.delete();
		}
	}

	private static String encodeName(String url) {
		int index = url.lastIndexOf('/');
		try {
			return url.substring(0, index + 1) + URLEncoder.encode(url.substring(index + 1), "utf-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}
}
