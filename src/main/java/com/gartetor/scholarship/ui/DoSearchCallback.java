/*
 * Single-method contract that takes a keyword and runs a search with it.
 */
package com.gartetor.scholarship.ui;

/**
 * 执行搜索，搜索历史列表点击关键词时回调
 */
public interface DoSearchCallback {

	void doSearch(String keyword);
}
