/*
 * Forwards WebView events to one WebClientListener and keeps the WebView so that an activity can
 * ask it about history. Every callback calls the listener without a null check, so a listener must
 * be given. WebViewer creates it and answers the callbacks.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that hands a page's events to its listener. It serves one WebView, whose
 * history it steps back through.
 */
public class WebClient extends WebViewClient {

	private final WebView webView;
	private final WebClientListener listener;

	public WebClient(WebView webView, WebClientListener listener) {
		this.webView = webView;
		this.listener = listener;
	}

	/**
	 * Delegates to the WebView, whose back list is the only history used.
	 */
	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	/** The listener decides where a link goes; the WebView loads nothing by itself. */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// True is returned whatever the listener does. A listener that does not load the url
		// leaves the link without effect.
		listener.onOverridUrlLoading(view, url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		listener.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		listener.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		listener.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The default handling is not called. The listener decides through the handler, by calling
		// proceed or cancel.
		listener.onReceivedSslError(view, handler, error);
	}

	public interface WebClientListener {
		void onOverridUrlLoading(WebView view, String url);

		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onPageFinished(WebView view, String url);

		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

		void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
	}
}
