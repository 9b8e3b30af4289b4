package com.gartetor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.galrero.R;

/**
 * An in-app web page: url is loaded in the layout's WebView (wvContent), links open in place,
 * pbWebClientWait shows while a page loads, and back steps through the pages before the screen
 * closes. Subclasses give the layout (setContentLayout), look up their own views (injectViews)
 * and set url (getUrl); a title-bar btnBack, where the layout has one, does onBackBtnPressed.
 */
public abstract class WebViewer extends Activity implements WebClient.WebClientListener {

	protected String url;
	protected WebClient webClient;
	private View pbWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		injectViews();
		WebView webView = (WebView) findViewById(R.id.wvContent);
		pbWait = findViewById(R.id.pbWebClientWait);
		View back = findViewById(R.id.btnBack);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackBtnPressed();
				}
			});
		}
		webClient = new WebClient(webView, this);
		webView.setWebViewClient(webClient);
		getUrl();
		webView.loadUrl(url);
	}

	protected abstract void setContentLayout();

	protected void injectViews() {
	}

	protected abstract void getUrl();

	protected void onBackBtnPressed() {
		finish();
	}

	@Override
	public void onBackPressed() {
		if (webClient.canGoBack()) {
			webClient.goBack();
		} else {
			onBackBtnPressed();
		}
	}

	@Override
	public void onOverridUrlLoading(WebView view, String url) {
		view.loadUrl(url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		pbWait.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		pbWait.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		pbWait.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}
}
