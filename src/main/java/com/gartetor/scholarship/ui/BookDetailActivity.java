package com.gartetor.scholarship.ui;

import com.elnoren.core.DefaultFragmentActivity;

/**
 * A book's detail, opened with the book (SEARCH_RESULT_INFO, DX_NUMBER).
 */
public class BookDetailActivity extends DefaultFragmentActivity {
	public static final String TYPE = "type";
	public static final String SEARCH_RESULT_INFO = "searchResultInfo";
	public static final String DX_NUMBER = "dxNumberUrl";
	public static final String D = "d";
}
