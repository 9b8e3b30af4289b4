/*
 * Stores login details, profile fields, the font level and the login mode as keys in one private
 * SharedPreferences file. Every method opens that file through the Context passed in. Each save
 * writes through commit(), which writes to disk on the calling thread before it returns, and its
 * result is ignored. Getters return fixed defaults for keys never written: "" for strings, -1 for
 * area, school, mode and phone, true for the editable flags, and 1 for the font level.
 */
package com.gartetor.scholarship.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetor.util.StringUtil;

public class SaveLoginInfo {
	// 字体大小的等级
	public static final String FONTSIZE = "font_size";
	private static final String UNIQUE_ID = "uniqueId";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String AREAID = "areaid";
	private static final String SCHOOLID = "schoolid";
	private static final String VERSION = "version";
	private static final String NAME = "name";
	private static final String SCHOOL = "school";
	private static final String EMAIL = "email";
	private static final String PHONE = "phone";
	private static final String NAME_EDITABLE = "nameEditable";
	private static final String SCHOOL_EDITABLE = "schoolEditable";
	private static final String EMAIL_EDITABLE = "emailEditable";
	private static final String PHONE_EDITABLE = "phoneEditable";
	/**
	 * All keys share this one file, including FONTSIZE, so clearing the file resets the font level
	 * and the credentials together.
	 */
	private static final String FILENAME = "user_info";

	/**
	 * Holds one of the login constants through saveMode. getMode returns -1 when nothing has been
	 * saved, which differs from UNLOGIN (0).
	 */
	private static final String MODE = "mode";
	/**
	 * 离线登录（无cookie）
	 */
	public static int LOGIN_OFFLINE = 1;

	/**
	 * 在线登录
	 */
	public static int LOGIN_ONLINE = 2;

	/**
	 * 未登陆
	 */
	public static int UNLOGIN = 0;

	/**
	 * The mode constants are not final, so assigning to them elsewhere would change the values
	 * compared with a saved mode.
	 */
	public static int LOGIN_OFFLINE_HASCOOKIE = 3;

	public static void saveFontLevel(Context con, int level) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putInt(FONTSIZE, level).commit();
	}

	public static int getFontLevel(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		// Returns level 1 until saveFontLevel has run.
		return sp.getInt(FONTSIZE, 1);
	}

	/**
	 * Each saveUserInfo overload writes only the keys it takes, all in one committed editor. Keys
	 * it does not take keep their earlier values, so the two-string form leaves area, school,
	 * phone and email untouched.
	 */
	public static void saveUserInfo(Context con, String usename,
			String password, int areaid, int schoolid, long phone, String email) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(USERNAME, usename).putString(PASSWORD, password)
				.putInt(AREAID, areaid).putInt(SCHOOLID, schoolid)
				.putLong(PHONE, phone).putString(EMAIL, email).commit();

	}

	public static void saveUserInfo(Context con, String usename,
			String password, int areaid, int schoolid) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(USERNAME, usename).putString(PASSWORD, password)
				.putInt(AREAID, areaid).putInt(SCHOOLID, schoolid).commit();

	}

	public static void saveUserInfo(Context con, String username,
			String password, long phoneNum, String email) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(USERNAME, username).putString(PASSWORD, password)
				.putLong(PHONE, phoneNum).putString(EMAIL, email).commit();

	}

	public static void saveUserInfo(Context con, String username,
			String password) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(USERNAME, username).putString(PASSWORD, password)
				.commit();
	}

	/**
	 * Despite the shared name, this form writes only the password and leaves the stored username
	 * as it is.
	 */
	public static void saveUserInfo(Context con, String password) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(PASSWORD, password).commit();
	}

	/**
	 * Writes only the school id; the area id saved by saveUserInfo stays as it was.
	 */
	public static void saveSchoolId(Context con, int schoolid) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putInt(SCHOOLID, schoolid).commit();
	}

	/**
	 * The version is kept as a string, and getVersionCode returns "" until this has run.
	 */
	public static void saveVersionCode(Context con, String version) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(VERSION, version).commit();
	}

	public static void saveMode(Context con, int mode) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putInt(MODE, mode).commit();
	}

	public static String getVersionCode(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		return sp.getString(VERSION, "");
	}

	public static String getUsername(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		return sp.getString(USERNAME, "");
	}

	public static String getPassword(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		return sp.getString(PASSWORD, "");
	}

	/**
	 * Removes the key rather than storing "", and getPassword then returns "" from its default.
	 */
	public static void removePassword(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().remove(PASSWORD).commit();
	}

	/**
	 * 返回-1,表示未设置地区;
	 * 
	 * @param con
	 * @return
	 */
	public static int getAreaId(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		return sp.getInt(AREAID, -1);
	}

	public static int getSchoolId(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		// Returns -1 when nothing has been saved, the same value ScholarshipManager.getSchoolId
		// returns when it has no callback.
		return sp.getInt(SCHOOLID, -1);
	}

	public static int getMode(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		return sp.getInt(MODE, -1);
	}

	public static long getPhoneNumber(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		// Returns -1 when nothing has been saved. The value is written by savePhoneNum or by the
		// saveUserInfo overload that takes a phone.
		return sp.getLong(PHONE, -1);
	}

	public static boolean getPhoneNumberEditable(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		// The editable flags default to true, so a field counts as editable until its matching
		// save method stores false.
		return sp.getBoolean(PHONE_EDITABLE, true);
	}

	public static String getEmail(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		return sp.getString(EMAIL, "");
	}

	public static boolean getEmailEditable(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(EMAIL_EDITABLE, true);
	}

	public static String getName(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		return sp.getString(NAME, "");
	}

	public static boolean getNameEditable(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(NAME_EDITABLE, true);
	}

	/**
	 * The department is read from the school key, the same key saveDepartment writes.
	 * SCHOOL_EDITABLE likewise backs the department-editable pair.
	 */
	public static String getDepartment(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		return sp.getString(SCHOOL, "");
	}

	public static boolean getDepartmentEditable(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(SCHOOL_EDITABLE, true);
	}

	public static void saveDepartment(Context con, String department) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(SCHOOL, department).commit();
	}

	public static void saveDepartmentEditable(Context con, boolean editable) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(SCHOOL_EDITABLE, editable).commit();
	}

	public static void saveName(Context con, String name) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(NAME, name).commit();
	}

	public static void saveNameEditable(Context con, boolean nameEditable) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(NAME_EDITABLE, nameEditable).commit();
	}

	public static void saveEmail(Context con, String email) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(EMAIL, email).commit();
	}

	public static void saveEmailEditable(Context con, boolean emailEditable) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(EMAIL_EDITABLE, emailEditable).commit();
	}

	public static void savePhoneNum(Context con, long phoneNum) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putLong(PHONE, phoneNum).commit();

	}

	public static void savePhoneEditable(Context con, boolean phoneEditable) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(PHONE_EDITABLE, phoneEditable).commit();

	}

	/**
	 * Overwrites any earlier id, and isHasUniqueId then reports on the new value.
	 */
	public static void saveUniqueId(Context con, String uniqueId) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(UNIQUE_ID, uniqueId).commit();
	}

	public static String getUniqueId(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		return sp.getString(UNIQUE_ID, "");
	}

	/**
	 * Returns the negation of StringUtil.isEmpty on the stored id, with a missing key read as "".
	 */
	public static boolean isHasUniqueId(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		String uniqueId = sp.getString(UNIQUE_ID, "");
		return !StringUtil.isEmpty(uniqueId);
	}
}
