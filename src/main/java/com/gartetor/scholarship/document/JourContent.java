/*
 * Holds one article of an issue as ten strings set one by one. Unset fields stay null, and the
 * class does no parsing or checking.
 */
package com.gartetor.scholarship.document;

/** Article of a journal or newspaper issue. */
public class JourContent {

	/**
	 * A string, so any leading zeros or letters in the source id are kept.
	 */
	private String id;
	private String title;
	private String author;
	/**
	 * coverUrl, pdfUrl and url are independent links: setting one leaves the others unchanged.
	 */
	private String coverUrl;
	private String pdfUrl;
	private String url;
	/**
	 * Text, not a number, so ordering by it is lexical unless the caller parses it.
	 */
	private String year;
	private String qihao;
	private String kname;
	private String from;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getQihao() {
		return qihao;
	}

	public void setQihao(String qihao) {
		this.qihao = qihao;
	}

	public String getKname() {
		return kname;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
