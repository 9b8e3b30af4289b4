/*
 * Mutable record for one searched keyword, with the channel, the search count and a long search
 * time beside it. Every field has a getter and a setter, and nothing here keeps the count or the
 * time in step.
 */
package com.gartetor.scholarship.document;

/**
 * 搜索历史：一条关键词，表 search_history 的一行
 */
public class SearchHistory {

	private String keyword;
	/** 搜索时所在频道 */
	private int channel;
	/** 搜索次数 */
	private int count;
	private long searchTime;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}
}
