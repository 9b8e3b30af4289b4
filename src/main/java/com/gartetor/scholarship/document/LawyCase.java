/*
 * Serializable bean for one case record, with fifteen private string fields, a getter and setter
 * for each, and a toString for debugging. No field is checked or converted, so every value stays
 * null until a setter fills it, and getters return whatever was last set. Because it is
 * Serializable, an instance can be passed whole, for example through an Android Intent or Bundle,
 * and rebuilt on the other side with all its fields.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

public class LawyCase implements Serializable{

	/**
	 * A fixed serialVersionUID keeps older serialized instances readable after compatible changes
	 * to the class; changing this number breaks that.
	 */
	private static final long serialVersionUID = 5368055389382210421L;

	private String rn;
	private String dxid;
	private String unit;
	private String pubDate;
	private String effdate;
	private String eff;
	private String text;
	private String jchart;
	private String d;
	private String detailUrl;
	private String gistName;
	private String proName;
	private String typeName;
	private String title;
	private String readUrl;
	public String getDxid() {
		return dxid;
	}
	public void setDxid(String dxid) {
		this.dxid = dxid;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getRn() {
		return rn;
	}
	public void setRn(String rn) {
		this.rn = rn;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public String getEffdate() {
		return effdate;
	}
	public void setEffdate(String effdate) {
		this.effdate = effdate;
	}
	public String getEff() {
		return eff;
	}
	public void setEff(String eff) {
		this.eff = eff;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getJchart() {
		return jchart;
	}
	public void setJchart(String jchart) {
		this.jchart = jchart;
	}
	public String getD() {
		return d;
	}
	public void setD(String d) {
		this.d = d;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public String getGistName() {
		return gistName;
	}
	public void setGistName(String gistName) {
		this.gistName = gistName;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getProName() {
		return proName;
	}
	public void setProName(String proName) {
		this.proName = proName;
	}
	/**
	 * Static accessor for the serialization id; it is not part of the record's data.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public String toString() {
		// Lists every field except readUrl, labelled as "Lawycase".
		return "Lawycase [dxid=" + dxid + ", unit=" + unit + ", rn=" + rn + ", pubDate="
				+ pubDate + ", effdate=" + effdate + ", eff=" + eff + ", text="
				+ text + ", jchart=" + jchart + ", d=" + d + ", detailUrl="
				+ detailUrl + ", gistName=" + gistName + ", typeName="
				+ typeName + ", proName=" + proName + ", title=" + title + "]";
	}
	public String getReadUrl() {
		return readUrl;
	}
	public void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}

}
