package com.gartetor.imagecache;

import android.content.Context;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Fetches the picture at params[0] and saves it at the local path params[1], making the folders.
 * The listener hears onPreExecute, then onPostExecute with the saved path, or null when nothing
 * was saved. A task made with a Context fetches nothing while the device is offline. A cover from
 * the library's resource server (setFromResource) is kept only when the server says it is a
 * picture, since that server answers a missing cover with a page.
 */
public class WebImgDownlaodTask extends MyAsyncTask<String, Void, String> {

	private Context context;
	private boolean fromResource;
	private AsyncTaskListener asyncTaskListener;

	public WebImgDownlaodTask() {
	}

	public WebImgDownlaodTask(Context context) {
		this.context = context;
	}

	public void setFromResource(boolean fromResource) {
		this.fromResource = fromResource;
	}

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		String path = params[1];
		if (url == null || url.length() == 0 || path == null || path.length() == 0) {
			return null;
		}
		if (context != null && !NetUtil.checkNetwork(context)) {
			return null;
		}
		HttpURLConnection conn = null;
		File file = new File(path);
		// Written aside first, so a broken download never stands at the path.
		File part = new File(path + ".part");
		try {
			conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String type = conn.getContentType();
			if (fromResource && (type == null || !type.startsWith("image"))) {
				return null;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1 && !isCancelled()) {
					out.write(buffer, 0, len);
				}
			}
			if (isCancelled() || !part.renameTo(file)) {
				part.delete();
				return null;
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			part.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}
}
