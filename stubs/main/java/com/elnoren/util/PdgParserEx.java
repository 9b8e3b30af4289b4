package com.elnoren.util;

/**
 * Stand-in for the vendor's native PDG/PDZ engine (book type, DRM certificate, metadata): it reads
 * nothing, so PDZ and PDZX books give no details.
 */
public class PdgParserEx {

	/** 1 = PDG, 2 = PDZ; 0 here: no type is recognised. */
	public int getBookType(String path) {
		return 0;
	}

	public void getCert(String path, String type, String uniqueId) {
	}

	/** The metadata XML; none here. */
	public String getMetaData() {
		return null;
	}

	/** The metadata XML of the file; none here. */
	public String getMetaDataEx(String fileName) {
		return null;
	}
}
