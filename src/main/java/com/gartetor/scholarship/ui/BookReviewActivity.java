package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The reviews of a book (extra "dxid"): the web page at the extra "commentUrl".
 */
public class BookReviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("commentUrl"));
	}
}
