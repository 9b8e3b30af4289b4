/*
 * Holds a server reply as six fields set one by one. result and other are ints, so missing values
 * read as 0; the messages and codes are strings that stay null when unset.
 */
package com.gartetor.scholarship.document;

/** Server reply to a login or profile completion request. */
public class LoginResult {

	private int result;
	private String errorMsg;
	private int other;
	private String email;
	/**
	 * A long, so a leading zero in a phone number is lost, and an unset value reads as 0.
	 */
	private long phoneNumber;
	private String regCode;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getOther() {
		return other;
	}

	public void setOther(int other) {
		this.other = other;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(long phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getRegCode() {
		return regCode;
	}

	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}
}
