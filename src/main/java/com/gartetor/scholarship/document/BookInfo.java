/*
 * Holds one entry of a channel list, filled field by field through its setters; unset fields stay
 * null. It has several identifier fields side by side (dxid, isbn, magid, issn, npid, ssnum).
 * Nothing here ties them together or requires any of them to be set, so callers read the ones that
 * apply to the entry.
 */
package com.gartetor.scholarship.document;

/** Hot book, journal or newspaper entry of a channel list. */
public class BookInfo {

	/**
	 * href and imgLink are stored exactly as given, with no resolving against a base address.
	 */
	private String href;
	private String imgLink;
	private String title;
	private String author;
	private String dxid;
	private String isbn;
	private String magid;
	private String period;
	private String issn;
	private String npid;
	private String ssnum;
	private String seriesName;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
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

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getMagid() {
		return magid;
	}

	public void setMagid(String magid) {
		this.magid = magid;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getNpid() {
		return npid;
	}

	public void setNpid(String npid) {
		this.npid = npid;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}
}
