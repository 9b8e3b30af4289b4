/*
 * Holds one journal of a category list as seven strings set one by one through setters. Any field
 * left unset reads as null.
 */
package com.gartetor.scholarship.document;

/** Journal of a category list. */
public class JourCategoryInfo {

	private String magid;
	private String magname;
	private String kunit;
	private String language;
	private String issn;
	/**
	 * Stored as text, so it is shown or compared exactly as given, without parsing.
	 */
	private String period;
	private String imgLink;

	public String getMagid() {
		return magid;
	}

	public void setMagid(String magid) {
		this.magid = magid;
	}

	public void setMagname(String magname) {
		this.magname = magname;
	}

	public void setKunit(String kunit) {
		this.kunit = kunit;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}
}
