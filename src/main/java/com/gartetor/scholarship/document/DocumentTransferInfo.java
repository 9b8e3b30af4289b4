package com.gartetor.scholarship.document;

/** Result code and message of a document delivery request. */
public class DocumentTransferInfo {

	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
