package com.elnoren.other.document;

/**
 * A book on the shelf: a row of t_books, with its shelf state (t_shelf) and, for a download, where
 * it comes from. The ssid is also the row's _id. Two books are equal when their ssids are.
 */
public class Book {
	/** File extensions by book type: 0 pdz, 1 epub, 2 pdf, 3 pdg, 4 txt, 5 pdzx. */
	public static final String[] exts = { ".pdz", ".epub", ".pdf", ".pdg", ".txt", ".pdzx" };

	public int ssid;
	public int bookType;
	public String bookPath;
	public String title;
	public String author;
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

	public int getSsid() {
		return ssid;
	}

	public int get_id() {
		return ssid;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public int getPageNum() {
		return pageNum;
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
