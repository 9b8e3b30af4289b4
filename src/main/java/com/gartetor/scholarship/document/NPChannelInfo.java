/*
 * Mutable holder for one newspaper channel entry: name, dxid, cover, url, publication and insert
 * times kept as strings, and an int sorder. Most fields have a getter and a setter, but npName and
 * sorder can only be set, so nothing here reads them back.
 */
package com.gartetor.scholarship.document;

/** Newspaper channel entry. */
public class NPChannelInfo {

	private String npName;
	private String dxid;
	private String cover;
	private String url;
	private String pubDate;
	private String insertTime;
	private int sorder;

	public void setNpName(String npName) {
		this.npName = npName;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}
}
