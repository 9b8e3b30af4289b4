package com.elnoren.other.document;

import java.io.Serializable;

/**
 * A book on the shelf: a row of t_books, with its shelf state (t_shelf) and, for a download, where
 * it comes from. The ssid is also the row's _id. Two books are equal when their ssids are.
 */
public class Book implements Serializable {
	private static final long serialVersionUID = 1L;
	/** File extensions by book type: 0 pdz, 1 epub, 2 pdf, 3 pdg, 4 txt, 5 pdzx. */
	public static final String[] exts = { ".pdz", ".epub", ".pdf", ".pdg", ".txt", ".pdzx" };

	public int ssid;
	public int bookType;
	public String bookPath;
	public String title;
	public String author;
	public String subject;
	public String publisher;
	public String publishdate;
	public int pageNum;
	public int startPage;
	/** 0 downloading or unfinished, 1 complete, 2 download cancelled. */
	public int completed;
	public String classify;
	public String bookProtocol;
	public String certUrl;
	public String cover;
	public byte[] coverData;

	/** The book type of a file extension with its dot (".pdf" gives 2), or -1 for one not in exts. */
	public static int getBookType(String ext) {
		for (int i = 0; i < exts.length; i++) {
			if (exts[i].equalsIgnoreCase(ext)) {
				return i;
			}
		}
		return -1;
	}

	public int getSsid() {
		return ssid;
	}

	public int get_id() {
		return ssid;
	}

	/** The row id is the SS number. */
	public void set_id(int id) {
		ssid = id;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public void setClassify(String classify) {
		this.classify = classify;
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

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Book && ((Book) o).ssid == ssid;
	}

	@Override
	public int hashCode() {
		return ssid;
	}
}
