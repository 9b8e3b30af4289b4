package com.elnoren.other.document;

/**
 * A book on the shelf.
 */
public class Book {
	private int ssid;
	public String bookProtocol;

	public int getSsid() {
		return ssid;
	}
}
