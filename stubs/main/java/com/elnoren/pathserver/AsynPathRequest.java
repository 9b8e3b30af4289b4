package com.elnoren.pathserver;

import com.elnoren.http.HttpAsyncClientProvider;

/**
 * Stand-in for the reader engine's path-server client: the request that turns a book protocol
 * into the URL of the book's file. There is no path server here, so every request fails with
 * NO_SERVER, so a download the path server started (BookShelf's resume of one) cannot go on.
 */
public class AsynPathRequest {
	public static final int NO_SERVER = -1;

	private String userName;
	private String uniqueId;
	private HttpAsyncClientProvider client;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setClient(HttpAsyncClientProvider client) {
		this.client = client;
	}

	/** The path server's answer for the protocol, or null when it cannot be asked. */
	PathResponse request(String bookProtocol) {
		return null;
	}
}
