/*
 * Carries one row of a user's favourites table between SqliteFavoriteDao and its callers.
 * insertOrUpdate writes each of the twelve fields to its T_favorite column, and getAll builds one
 * instance per row. It is Serializable without a declared serialVersionUID, so Java derives one
 * from the class shape.
 */
package com.gartetor.document;

import java.io.Serializable;

/**
 * One favourite of the signed-in user (table "favorite" + user name).
 */
public class RssFavoriteInfo implements Serializable {

	/**
	 * This is the table's primary key. Saving another favourite with the same newsId replaces the
	 * stored row instead of adding one.
	 */
	private String newsId;
	/**
	 * Stored in an integer column and read back with getInt; an unset value is written as 0.
	 */
	private int resourceType;
	private String title;
	private String author;
	private String isbn;
	private String pubData;
	private String detailUrl;
	private String abstracts;
	private String cover;
	private String article;
	private String owner;
	/**
	 * An int: it defaults to 0 when never set, and 0 is then stored as is.
	 */
	private int insertTime;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getPubData() {
		return pubData;
	}

	public void setPubData(String pubData) {
		this.pubData = pubData;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(int insertTime) {
		this.insertTime = insertTime;
	}
}
