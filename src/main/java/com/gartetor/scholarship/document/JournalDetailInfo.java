/*
 * Holds the detail of one journal article as nine strings set one by one. Values are copied as
 * given, with no parsing, and unset fields read as null.
 */
package com.gartetor.scholarship.document;

/** Detail of a journal article. */
public class JournalDetailInfo {

	private String kname;
	private String author;
	/**
	 * Kept as text, so its format is whatever the source supplied. Two dates compare as strings
	 * unless parsed first.
	 */
	private String publishDate;
	private String qihao;
	private String authorUnit;
	private String from;
	private String keyWord;
	/**
	 * A string, so a page range or a non-digit value passes through unchanged.
	 */
	private String page;
	private String ssnum;

	public String getKname() {
		return kname;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getQihao() {
		return qihao;
	}

	public void setQihao(String qihao) {
		this.qihao = qihao;
	}

	public String getAuthorUnit() {
		return authorUnit;
	}

	public void setAuthorUnit(String authorUnit) {
		this.authorUnit = authorUnit;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}
}
