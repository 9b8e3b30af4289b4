/*
 * Saves or removes a favorite in the background through SqliteFavoriteDao, with the add flag
 * passed to the constructor choosing insertOrUpdate or delete by news id. When adding resource
 * type 13, it first fetches the page at the URL held in the cover field. From that page it fills a
 * missing title, the article text and a publication date. The boolean result goes to the listener,
 * which is dropped after one delivery.
 */
package com.galrero.task;

import com.elnoren.core.util.StringUtil;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.dao.SqliteFavoriteDao;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

public class AddResourceToFavoriteTask extends MyAsyncTask<RssFavoriteInfo, Void, Boolean> {
	
	private SqliteFavoriteDao favoriteDao;
	private boolean add = true;
	private AsyncTaskListener asyncTaskListener;
	
	public AddResourceToFavoriteTask(SqliteFavoriteDao favoriteDao,
			boolean add) {
		super();
		this.favoriteDao = favoriteDao;
		this.add = add;
	}
	
	@Override
	protected Boolean doInBackground(RssFavoriteInfo... params) {
		// Only the first argument is used; a null one returns false without touching the DAO.
		RssFavoriteInfo favoriteInfo = params[0];
		if (favoriteInfo == null) {
			return false;
		}
		if (favoriteDao != null) {
			// resource type 13: web page
			if (add && favoriteInfo != null && favoriteInfo.getResourceType() == 13) {
				int pStart = -1;
				if (!StringUtil.isEmpty(favoriteInfo.getCover())) {
					String htmlResult = NetUtil.getString(favoriteInfo.getCover());
					if (StringUtil.isEmpty(favoriteInfo.getTitle()) && htmlResult.contains("<title>")) {
						// Takes the text between the first <title> and the first </title>:
						// "<title>News</title>" gives "News".
						String title = htmlResult.substring(htmlResult.indexOf("<title>") + 7, htmlResult.indexOf("</title>"));
						favoriteInfo.setTitle(title);
					}
					// 获取新闻内容
					if (htmlResult.contains("<p>")) {
						pStart = htmlResult.indexOf("<p>");
						int pEnd = htmlResult.lastIndexOf("</p>");
						if (pStart > -1 && pEnd > -1) {
							// Runs from the first <p> through the last </p>, with the +4 keeping
							// the closing tag in the article.
							String content = htmlResult.substring(pStart, pEnd + 4);
							favoriteInfo.setArticle(content);
						}
					}
					
					// The date is the text before the first <p>, cut at the last </div>, taken
					// after the last '>'. Example: "<div>Posted: today&nbsp;</div><p>" gives
					// "Posted: today". A <p> at index 0 skips this.
					if (pStart > 0) {
						htmlResult = htmlResult.substring(0, pStart);
						if (htmlResult.contains("</div>")) {
							htmlResult = htmlResult.substring(0, htmlResult.lastIndexOf("</div>"));
							htmlResult = htmlResult.substring(htmlResult.lastIndexOf(">") + 1).trim().replaceAll("&nbsp;", "");
							favoriteInfo.setPubData(htmlResult);
						}
					}
				}
			}
			
			if (add) {
				return favoriteDao.insertOrUpdate(favoriteInfo);
			} else {
				// Removal needs only the news id, so the page is not fetched.
				return favoriteDao.delete(favoriteInfo.getNewsId());
			}
		} else {
			return false;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		// Cleared after one delivery, so a listener set later is never called.
		asyncTaskListener = null;
	}
	
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

}
