/*
 * Plain holder for a newspaper area: a numeric id with getter and setter, and a name that only has
 * a setter.
 */
package com.gartetor.scholarship.document;

/** Newspaper area. */
public class NPAreaInfo {

	private int areaId;
	private String areaName;

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
