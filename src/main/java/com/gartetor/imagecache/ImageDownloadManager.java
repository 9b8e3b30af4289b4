/*
 * Keeps at most one running image download per URL through a shared map from URL to task. The
 * download path defaults to one derived from the URL. A wrapping listener forwards progress, start
 * and finish to the caller and drops the URL from the map when the download finishes.
 * removeDownloadTask cancels a task, detaches its listener and frees the URL for a new request.
 */
package com.gartetor.imagecache;

import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;

import java.util.HashMap;
import java.util.Map;

public class ImageDownloadManager {
	private static ImageDownloadManager instance;
	private static Map<String, WebImgDownlaodTask> downloadingImageUrl;

	/**
	 * 构造方法
	 */
	private ImageDownloadManager() {
		downloadingImageUrl = new HashMap<String, WebImgDownlaodTask>();
	}

	/**
	 * 获取单例
	 * @return
	 */
	public static ImageDownloadManager getInstance() {
		if (instance == null) {
			instance = new ImageDownloadManager();
		}
		return instance;
	}
	
	public void addDownloadTask(final String url, String path, final AsyncTaskListener listener) {
		// A request for a URL that is still downloading is ignored, and its listener is never
		// called. Only the first caller's listener hears about that download.
		if (downloadingImageUrl.get(url) == null) {
			if (path == null) {
				path = PathUtil.getImageLocalPath(url);
			}
			WebImgDownlaodTask downloadTask = new WebImgDownlaodTask();
			downloadTask.setAsyncTaskListener(new AsyncTaskListenerImpl(){
				@Override
				public void onUpdateProgress(Object result) {
			        listener.onUpdateProgress(result);
				}
				
				@Override
				public void onPreExecute() {
					listener.onPreExecute();
				}
				
				@Override
				public void onPostExecute(Object result) {
					// The entry is removed only after the caller's listener returns. A request for
					// the same URL made inside onPostExecute is therefore still ignored.
					listener.onPostExecute(result);
					downloadingImageUrl.remove(url);
				}
			});
			downloadTask.execute(url, path);
			downloadingImageUrl.put(url, downloadTask);
		}
	}
	
	public void removeDownloadTask(String url) {
		WebImgDownlaodTask downloadTask = downloadingImageUrl.get(url);
		if (downloadTask != null) {
			if (!downloadTask.isCancelled()) {
				downloadTask.cancel(true);
			}
			// The listener is detached and the entry dropped, so a later addDownloadTask for this
			// URL starts a new task.
			downloadTask.setAsyncTaskListener(null);
			downloadingImageUrl.remove(url);
		}
	}

}
