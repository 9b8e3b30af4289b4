/*
 * Holds ten link strings of a book detail page, each null until its setter runs. Being
 * Serializable, an instance can be put in an Intent or written with Java serialization. The class
 * copies values as given and does no checking or building of URLs.
 */
package com.gartetor.document;

import java.io.Serializable;

/** Links of a book detail page: reading, download, comments and purchase. */
public class BookDetailUrlInfo implements Serializable {

	/**
	 * Pinned at 1, so Java serialization reads data written by any version of this class with the
	 * same id. Removing or retyping a field can still break reading older data.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each link is independent: setting one never fills or clears another.
	 */
	private String gcurl;
	private String readurl;
	private String downurl;
	private String epuburl;
	private String firsturl;
	private String othergcurl;
	private String wenzhaiurl;
	private String commenturl;
	private String recommendBuyUrl;
	private String errorurl;

	public String getGcurl() {
		return gcurl;
	}

	public void setGcurl(String gcurl) {
		this.gcurl = gcurl;
	}

	public String getReadurl() {
		return readurl;
	}

	public void setReadurl(String readurl) {
		this.readurl = readurl;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public String getEpuburl() {
		return epuburl;
	}

	public void setEpuburl(String epuburl) {
		this.epuburl = epuburl;
	}

	public String getFirsturl() {
		return firsturl;
	}

	public void setFirsturl(String firsturl) {
		this.firsturl = firsturl;
	}

	public void setOthergcurl(String othergcurl) {
		this.othergcurl = othergcurl;
	}

	public void setWenzhaiurl(String wenzhaiurl) {
		this.wenzhaiurl = wenzhaiurl;
	}

	public String getCommenturl() {
		return commenturl;
	}

	public void setCommenturl(String commenturl) {
		this.commenturl = commenturl;
	}

	public String getRecommendBuyUrl() {
		return recommendBuyUrl;
	}

	public void setRecommendBuyUrl(String recommendBuyUrl) {
		this.recommendBuyUrl = recommendBuyUrl;
	}

	public String getErrorurl() {
		return errorurl;
	}

	public void setErrorurl(String errorurl) {
		this.errorurl = errorurl;
	}
}
