package com.elnoren.util;

/**
 * Stand-in for the vendor's native PDZ engine (DRM certificate, metadata): it reads nothing.
 */
public class pdzParser {

	public void getCert(String path, String type, String uniqueId) {
	}

	/** The metadata XML; none here. */
	public String getMetaData() {
		return null;
	}
}
