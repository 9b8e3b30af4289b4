/*
 * Shows, in a web viewer titled "barcode scan result", the URL that CaptureISBNLoading passes in
 * the gcUrl extra; both back actions step back through the page history before leaving.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.ui.WebViewer;

public class CaptureISBNResult extends WebViewer {

	protected TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("条码扫描结果");
	}
	
	@Override
	protected void getUrl() {
		// The key must match the one CaptureISBNLoading.setWebView writes.
		url = getIntent().getStringExtra("gcUrl");
	}
	
    @Override
	protected void onBackBtnPressed() {
        if(webClient.canGoBack()){
        	webClient.goBack();
        }else{
        	finish();
        }
	}

    /**
     * Same as the on-screen back button except at the first page, where it defers to the
     * superclass's onBackBtnPressed instead of calling finish directly.
     */
    @Override
    public void onBackPressed() {
        if(webClient.canGoBack()){
        	webClient.goBack();
        }else{
            super.onBackBtnPressed();
        }
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.newspaper_webview);
    }

    @Override
    protected void injectViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }
}
