package com.elnoren.other.document;

/**
 * A book on the shelf: its row of t_books (details) and of t_shelf (state, category), keyed by its
 * SS number.
 */
public class Book {
	public int ssid;
	public int bookType;
	public int pageNum;
	public int completed;
	public String classify;
	public String bookProtocol;
	public String title;
	public String author;
	public String subject;
	public String publisher;
	public String publishdate;
	public byte[] coverData;
	private String bookPath;

	public int getSsid() {
		return ssid;
	}

	/** The row id is the SS number. */
	public void set_id(int id) {
		ssid = id;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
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
}
