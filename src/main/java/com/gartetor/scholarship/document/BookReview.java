/*
 * Holds one review as seven fields set one at a time, with nothing linking them. id and userId are
 * ints, so unset values read as 0 rather than null.
 */
package com.gartetor.scholarship.document;

/** One reader review of a book. */
public class BookReview {

	private int id;
	private int userId;
	private String username;
	private String dxid;
	private String title;
	private String detail;
	/**
	 * Kept as the text given, not parsed into a date.
	 */
	private String inserttime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}
}
