/*
 * Mutable holder for one news search hit, with title, content, publish date and url as strings.
 * Every field has a getter and a setter, and nothing is checked or derived.
 */
package com.gartetor.scholarship.document;

/** News search hit. */
public class NewsSearchResult {

	private String title;
	private String content;
	private String publishdate;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
