package com.elnoren.pathserver;

import java.io.Serializable;

/**
 * The path server's answer for a book: its ssid, name, media type and the URL of its file, or an
 * error code (300: the path expired).
 */
public class PathResponse implements Serializable {
	private String SSId;
	private String bookName;
	private String author;
	private String publisher;
	private String publishDate;
	private int pages;
	private String mediaType;
	private String pdzUrl;
	private int errorCode;

	public String getSSId() {
		return SSId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public int getPages() {
		return pages;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getPdzUrl() {
		return pdzUrl;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
