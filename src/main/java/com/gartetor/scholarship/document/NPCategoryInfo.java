/*
 * Mutable holder for one newspaper in a province's list: id, name, period, ISSN and image link,
 * each with a getter and a setter. It is Serializable, so a whole entry can travel as an Intent
 * extra, as CategoryActivity does when it opens a newspaper.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** Newspaper of a category list. */
public class NPCategoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String npid;
	private String npname;
	private String period;
	private String issn;
	private String imgLink;

	public String getNpid() {
		return npid;
	}

	public void setNpid(String npid) {
		this.npid = npid;
	}

	public String getNpname() {
		return npname;
	}

	public void setNpname(String npname) {
		this.npname = npname;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}
}
