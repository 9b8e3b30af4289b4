/*
 * A flat Serializable holder of 23 strings for one search hit or detail record. Which fields are
 * filled depends on the kind of item, and unset ones stay null. Nothing here converts or
 * validates. Year, pagenum and pages stay text, so any numeric use needs parsing by the caller,
 * including handling null and non-digit values.
 */
package com.gartetor.document;

import java.io.Serializable;

/** Search result or detail of one book, journal article or newspaper item. */
public class SearchResultInfo implements Serializable {

	/**
	 * Fixed at 1, so Java serialization accepts data written by any shape of this class with that
	 * id. Adding fields then needs no change, but removing or retyping one can break reading
	 * stored data.
	 */
	private static final long serialVersionUID = 1L;

	private String dxid;
	private String title;
	private String author;
	private String kname;
	private String isbn;
	/**
	 * Text, not a number, so a value such as a range passes through unchanged. Sorting by it is
	 * lexical unless parsed.
	 */
	private String year;
	private String detailUrl;
	private String introduce;
	private String coverUrl;
	private String imgLink;
	private String pdfUrl;
	/**
	 * url, readUrl and readerUrl are separate fields: setting one leaves the other two as they
	 * were.
	 */
	private String url;
	private String readUrl;
	private String content;
	/**
	 * pagenum and pages are independent strings; neither is derived from the other.
	 */
	private String pagenum;
	private String qiHao;
	private String firsturl;
	private String readerUrl;
	private String pages;
	private String keyword;
	private String ssnum;
	/**
	 * The field is called from, which is legal in Java; its accessors are getFrom and setFrom.
	 */
	private String from;
	private String publisher;

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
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

	public String getKname() {
		return kname;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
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

	public String getReadUrl() {
		return readUrl;
	}

	public void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPagenum() {
		return pagenum;
	}

	public void setPagenum(String pagenum) {
		this.pagenum = pagenum;
	}

	public String getQiHao() {
		return qiHao;
	}

	public void setQiHao(String qiHao) {
		this.qiHao = qiHao;
	}

	public String getFirsturl() {
		return firsturl;
	}

	public void setFirsturl(String firsturl) {
		this.firsturl = firsturl;
	}

	public String getReaderUrl() {
		return readerUrl;
	}

	public void setReaderUrl(String readerUrl) {
		this.readerUrl = readerUrl;
	}

	public String getPages() {
		return pages;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
}
