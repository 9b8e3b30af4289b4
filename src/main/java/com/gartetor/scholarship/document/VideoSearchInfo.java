/*
 * Mutable holder for one video search hit: dxid, title, link, picture url, subtitles,
 * introduction, keyword, catedoc and other, all strings. Every field can be set, but only dxid,
 * keyword and other have getters, so the rest cannot be read back through this class.
 */
package com.gartetor.scholarship.document;

/** Video search hit. */
public class VideoSearchInfo {

	private String dxid;
	private String videotitle;
	private String videolink;
	private String picurl;
	private String subtitles;
	private String introduction;
	private String keyword;
	private String catedoc;
	private String other;

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public void setVideotitle(String videotitle) {
		this.videotitle = videotitle;
	}

	public void setVideolink(String videolink) {
		this.videolink = videolink;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setSubtitles(String subtitles) {
		this.subtitles = subtitles;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setCatedoc(String catedoc) {
		this.catedoc = catedoc;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}
}
