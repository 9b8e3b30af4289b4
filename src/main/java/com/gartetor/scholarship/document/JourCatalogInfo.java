package com.gartetor.scholarship.document;

/** Journal catalogue entry (year or issue) with its url. */
public class JourCatalogInfo {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
