/*
 * Holds five strings describing one journal, each set one by one; any field not set stays null.
 */
package com.gartetor.scholarship.document;

/** Basic information of a journal. */
public class JourInfo {

	private String title;
	private String language;
	private String issn;
	/**
	 * The field keeps the spelling classfiy, so its setter is setClassfiy and callers must use
	 * that name.
	 */
	private String classfiy;
	private String imgurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public void setClassfiy(String classfiy) {
		this.classfiy = classfiy;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
