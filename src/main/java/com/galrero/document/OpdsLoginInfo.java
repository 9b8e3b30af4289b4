/*
 * One catalogue sign-in as the DAO reads and writes it: a username and password for the catalogue
 * keyed by uuid, along with its main address. All four values are set only in the constructor.
 */
package com.galrero.document;

/**
 * A catalogue's sign-in, kept in opds.sqlite3 (login_info).
 */
public class OpdsLoginInfo {
	private String username;
	private String password;
	private String mainUrl;
	private String uuid;

	public OpdsLoginInfo(String username, String password, String mainUrl, String uuid) {
		this.username = username;
		this.password = password;
		this.mainUrl = mainUrl;
		this.uuid = uuid;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public String getUuid() {
		return uuid;
	}
}
