package com.galrero.document;

import java.io.Serializable;

/**
 * An OPDS catalogue the app knows (opds.sqlite3, libraries): its name, description, root feed and
 * search template; its key (uuid) is the MD5 of the root feed's address.
 */
public class OpdsLibraryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String summary;
	private String mainUrl;
	private String uuid;
	private String searchUrl;
	private int order;

	public OpdsLibraryInfo(String title, String summary, String mainUrl, String uuid, String searchUrl) {
		this(title, summary, mainUrl, uuid, searchUrl, 0);
	}

	public OpdsLibraryInfo(String title, String summary, String mainUrl, String uuid, String searchUrl, int order) {
		this.title = title;
		this.summary = summary;
		this.mainUrl = mainUrl;
		this.uuid = uuid;
		this.searchUrl = searchUrl;
		this.order = order;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public String getUuid() {
		return uuid;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public int getOrder() {
		return order;
	}
}
