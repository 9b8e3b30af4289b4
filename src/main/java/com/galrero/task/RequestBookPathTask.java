/*
 * Resolves a fresh download link for a book identified by its ssid string. The background step
 * reads the stored assist record and signs a request with an MD5 of a key plus the current hour.
 * It then asks the server for book detail URLs and strips the protocol prefix from the first
 * entry's link. The result, or null when any step finds nothing, goes to the listener, which is
 * then cleared.
 */
package com.galrero.task;

import com.elnoren.core.util.StringUtil;
import com.elnoren.util.Md5Util;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.galrero.dao.SqliteBookDownloadAssistDao;
import com.galrero.document.BookDownloadAssistInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RequestBookPathTask extends MyAsyncTask<String, Void, String> {

	private SqliteBookDownloadAssistDao bookDownloadAssistDao;
	private AsyncTaskListener taskListener;

	@Override
	protected String doInBackground(String... params) {
		String ssid = params[0];

		String bookPath = null;

		// An empty ssid, a missing DAO or no stored assist record all end with a null result.
		if (ssid != null && !ssid.equals("") && bookDownloadAssistDao != null) {
			BookDownloadAssistInfo assist = bookDownloadAssistDao.get(ssid);
			if (assist == null) {
				return bookPath;
			}
			String key = "YOUR_BOOK_DOWNLOAD_KEY";
			// Formatting and then reparsing with an hour-level pattern truncates now to the start
			// of the current hour. As a result, every request made within the same hour carries
			// the same signature.
			DateFormat df = new SimpleDateFormat("yyyy-MM-ddHH");
			String strCurTime = df.format(new Date());
			Long lCurTime;
			try {
				lCurTime = df.parse(strCurTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				return bookPath;
			}
			// The hash is uppercased and placed in the URL beside the assist record's number and
			// unit id.
			String sum = Md5Util.strToMd5_32(key + lCurTime);
			sum = sum.toUpperCase();
			String pathRequestUrl = String.format(ScholarshipWebInterfaces.BOOK_DOWNLOAD_URL, assist.getDxNumber(), assist.getUnitid(), sum);
			List<BookDetailUrlInfo> urlInfoList = new ArrayList<BookDetailUrlInfo>();
			JsonParser.getBookDetailUrl(pathRequestUrl, urlInfoList);
			if (urlInfoList.size() > 0) {
				BookDetailUrlInfo urlInfo = urlInfoList.get(0);
				if (urlInfo != null) {
					String epubUrl = urlInfo.getEpuburl();
					// The epub URL takes priority, and the download URL is tried only when the
					// epub URL is empty. Each must start with its own protocol prefix, or the
					// result stays null.
					if (StringUtil.isEmpty(epubUrl)) {
						String downloadUrl = urlInfo.getDownurl();
						if (!StringUtil.isEmpty(downloadUrl) && downloadUrl.startsWith(ScholarshipWebInterfaces.PROTOCOL_BOOK_READ_URL)) {
							downloadUrl = downloadUrl.replace(ScholarshipWebInterfaces.PROTOCOL_BOOK_READ_URL, "");
							downloadUrl = getDownloadUrl(downloadUrl);
							return downloadUrl;
						}
					} else {
						if (epubUrl.startsWith(ScholarshipWebInterfaces.PROTOCOL_BOOK_DOWNLOAD_URL)) {
							epubUrl = epubUrl.replace(ScholarshipWebInterfaces.PROTOCOL_BOOK_DOWNLOAD_URL, "");
							epubUrl = getDownloadUrl(epubUrl);
							return epubUrl;
						}
					}
				}
			}
		}
		return bookPath;
	}
	
	protected String getDownloadUrl(String downUrl) {
		// Everything after the last "coverurl=" is URL-encoded as GB2312, while the part up to and
		// including the 9-character marker is kept. For example, "a?coverurl=b c" becomes
		// "a?coverurl=b+c". Without the marker, the string comes back unchanged.
		int index = downUrl.lastIndexOf("coverurl=");
		if (index != -1) {
			int length = downUrl.length();
			String beforIndex = downUrl.substring(0, index + 9);
			String afterIndex = downUrl.substring(index + 9, length);
			String encoded = null;
			try {
				encoded = URLEncoder.encode(afterIndex, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			downUrl = new StringBuffer(beforIndex).append(encoded).toString();
		}
		return downUrl;
	}
	
	public AsyncTaskListener getTaskListener() {
		return taskListener;
	}

	public void setTaskListener(AsyncTaskListener taskListener) {
		this.taskListener = taskListener;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (taskListener != null) {
			taskListener.onPostExecute(result);
		}
		
		this.taskListener = null;
	}

	public SqliteBookDownloadAssistDao getBookDownloadAssistDao() {
		return bookDownloadAssistDao;
	}

	public void setBookDownloadAssistDao(SqliteBookDownloadAssistDao bookDownloadAssistDao) {
		this.bookDownloadAssistDao = bookDownloadAssistDao;
	}
	
}
