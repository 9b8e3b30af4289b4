package com.gartetor.scholarship.document;

/**
 * Paging figures of a list load: how many items there are and how many pages they fill.
 */
public class RssPageInfo {

	private int count;
	private int totalPage;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
}
