/*
 * Pairs a category id with its name; both are strings, so ids compare as text.
 */
package com.gartetor.scholarship.document;

/** Category id and name. */
public class CateInfo {

	private String cId;
	private String name;

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
