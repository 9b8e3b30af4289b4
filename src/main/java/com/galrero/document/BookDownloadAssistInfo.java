package com.galrero.document;

/**
 * What a downloaded book's link is signed with: its dxNumber and the unit (school) id.
 */
public class BookDownloadAssistInfo {

	private String ssid;
	private String dxNumber;
	private String unitid;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getDxNumber() {
		return dxNumber;
	}

	public void setDxNumber(String dxNumber) {
		this.dxNumber = dxNumber;
	}

	public String getUnitid() {
		return unitid;
	}

	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}
}
