package com.gartetor.scholarship.document;

/** Server reply to a personal info change. */
public class PersonalInfoModifyResult {

	private int result;
	private String msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
