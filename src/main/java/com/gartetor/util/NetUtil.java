package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP GET helpers. The session cookie that a sign-in (getStringAndCookie) receives is sent with
 * every later request.
 */
public class NetUtil {

	private static final CookieManager cookies = new CookieManager();

	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The body of the answer, or null when the request fails.
	 */
	public static String getString(String url) {
		return get(url, false);
	}

	public static String getStringAndCookie(String url) {
		return get(url, true);
	}

	public static String getFileString(String url) {
		return get(url, false);
	}

	private static String get(String url, boolean keepCookie) {
		HttpURLConnection conn = null;
		try {
			URI uri = new URI(url);
			// Letters outside ASCII go as UTF-8 escapes, as Android's HttpURLConnection sends them.
			conn = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			for (Map.Entry<String, List<String>> e : cookies.get(uri, conn.getRequestProperties()).entrySet()) {
				for (String value : e.getValue()) {
					conn.addRequestProperty(e.getKey(), value);
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			if (keepCookie) {
				cookies.put(conn.getURL().toURI(), conn.getHeaderFields());
			}
			return read(conn.getInputStream(), charset(conn.getContentType()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The query parameters of a URL, as they stand in it (not decoded). A parameter named twice
	 * keeps its last value.
	 */
	public static Map<String, String> parseUrl(String url) {
		Map<String, String> params = new HashMap<String, String>();
		int start = url == null ? -1 : url.indexOf('?');
		if (start < 0) {
			return params;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			} else if (pair.length() > 0) {
				params.put(pair, "");
			}
		}
		return params;
	}

	/**
	 * The parameter's value, or null when the URL has none.
	 */
	public static String getParam(Map<String, String> params, String key) {
		return params == null ? null : params.get(key);
	}

	private static String charset(String contentType) {
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			return contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).trim();
		}
		return "UTF-8";
	}

	private static String read(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString(charset);
	}
}
