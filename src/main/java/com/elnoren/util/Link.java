package com.elnoren.util;

/**
 * A link of an OPDS feed or entry: its href (made absolute against the feed's address), type and
 * rel. A link without a type has the type "".
 */
public class Link {
	public String linkhref;
	private String linktype = "";
	private String rel;

	public Link() {
	}

	public Link(String linkhref, String linktype, String rel) {
		this.linkhref = linkhref;
		this.linktype = linktype == null ? "" : linktype;
		this.rel = rel;
	}

	public String getLinkhref() {
		return linkhref;
	}

	public void setLinkhref(String linkhref) {
		this.linkhref = linkhref;
	}

	public String getLinktype() {
		return linktype;
	}

	public String getRel() {
		return rel;
	}
}
