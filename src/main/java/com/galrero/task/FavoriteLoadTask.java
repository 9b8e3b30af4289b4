/*
 * Loads every saved favorite from the DAO on a background thread, hands them one at a time to a
 * listener, and reports page totals when done. Callers must set the DAO and the listener before
 * execute. Without a DAO nothing is loaded, and the listener receives a null page info. The
 * listener gets onPreExecute first, then one onUpdateProgress per favorite on the UI thread, then
 * onPostExecute with the page info built in the background.
 */
package com.galrero.task;

import android.content.Context;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.dao.SqliteFavoriteDao;
import com.gartetor.scholarship.document.RssPageInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.util.List;

/**
 * 收藏夹数据显示加载任务
 * 
 *
 */
public class FavoriteLoadTask extends MyAsyncTask<String, RssFavoriteInfo, Void> {
	//收藏管理类
	private SqliteFavoriteDao favoriteDao;
	//分页当前页
	private int pageNo = 1;
	//分页加载每页大小
	private int limit = 20;
	//分页信息
	private RssPageInfo pageInfo;
	//回调接口
	private AsyncTaskListener asyncTaskListener;
	
	public FavoriteLoadTask(Context ctx){
		super();
	}
	
	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		getChannelContentItemsOffline();
		return null;
	}   
	
	private void getChannelContentItemsOffline() {
		if (favoriteDao != null) {
			pageInfo = new RssPageInfo();
			int count = favoriteDao.getCount();
			// Ceiling division: 45 favorites with limit 20 give 2 full pages plus 1, so 3, while
			// 40 give exactly 2. A limit of 0 throws ArithmeticException here.
			int pages = (count % limit == 0) ? (count / limit) : (count / limit + 1);

			pageInfo.setCount(count);
			pageInfo.setTotalPage(pages);
			
			// pageNo is not read here; the whole list is streamed, and limit only feeds the page
			// total.
			List<RssFavoriteInfo> favoriteItems = favoriteDao.getAll();
			
			for (RssFavoriteInfo favoriteInfo : favoriteItems) {
				publishProgress(favoriteInfo);
			}
		}
	}
	
	protected void onProgressUpdate(RssFavoriteInfo... values) {
        // Once the task is cancelled, items still queued from the background loop are dropped
        // instead of reaching the listener.
        if (isCancelled()) {
			return;
		}
        if (asyncTaskListener != null) {
        	asyncTaskListener.onUpdateProgress(values[0]);
        }
	};

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (asyncTaskListener != null) {
        	asyncTaskListener.onPostExecute(pageInfo);
        }
    }
    
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
	public void setFavoriteDao(SqliteFavoriteDao favoriteDao) {
		this.favoriteDao = favoriteDao;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
