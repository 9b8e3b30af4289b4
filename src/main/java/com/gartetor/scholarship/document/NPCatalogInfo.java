package com.gartetor.scholarship.document;

/** Newspaper issue date with its url. */
public class NPCatalogInfo {

	private String date;
	private String url;

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
