/*
 * Static regex helpers: the check methods return false for null (or empty) input and require the
 * whole string to match. The get methods use find to return the first match or null.
 */
package com.gartetor.scholarship.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

	public static boolean checkEmail(String email) {
		boolean flag = false;
		if (email == null) {
			flag = false;
		} else {
			String check = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
			flag = Pattern.matches(check, email);
		}

		return flag;
	}
	
	
	/**
	 * 
	 * phone的正则表达式
	 * 
	 */
	
	public static boolean checkPhone(String phone) {
		boolean flag = false;
		if (phone == null) {
			flag = false;
		} else {
			// Exactly 11 digits starting with 1: "13800000000" passes, "+8613800000000" fails.
			String check = "^(1)\\d{10}$";
			flag = Pattern.matches(check, phone);
		}

		return flag;
	}
	
	
	/**
	 * ISBN的正则表达式
	 * 
	 */
	
	public static boolean checkISBN(String ISBN) {
		boolean flag = false;
		if (TextUtils.isEmpty(ISBN)) {
			flag = false;
		} else {
			// A 1 to 5 digit group, three more groups each with an optional hyphen, then a final
			// digit or X, so both "978-7-111-12345-X" and plain 10 or 13 digit runs match.
			String check = "(\\d){1,5}(-?(\\d){1,5}){3}-?(\\d|X)";
			flag = Pattern.matches(check, ISBN);
		}

		return flag;
	}
	
	/**
	 * 获取ISBN号码，可能是纯数字,也可能是带-
	 * @param str 字符串
	 * @return ISBN
	 */
	public static String getISBN(String str)
	{
		String isbn = null;
		if(!TextUtils.isEmpty(str))
		{
			String check = "(\\d){1,5}(-?(\\d){1,5}){3}-?(\\d|X)";
			Pattern pat=Pattern.compile(check);
			Matcher mat=pat.matcher(str);
			// find locates the first match anywhere, so "ISBN 7111123451 book" yields
			// "7111123451".
			if(mat.find())
			{
				isbn = mat.group();
			}
		}
		return isbn;
	}
	/**
	 * 检查URL
	 * @param url 
	 * @return
	 */
	public static boolean checkUrl(String url)
	{
		boolean flag = false;
		if (TextUtils.isEmpty(url)) {
			flag = false;
		} else {
			String check = "^((http[s]?:\\/\\/)|www\\.)([\\w-]+\\.)+[\\w-]+([\\w-.:/?%&=]*)?$";
			flag = Pattern.matches(check, url);
		}

		return flag;
	}
	
	public static String getUrl(String str)
	{
		String url = null;
		if(!TextUtils.isEmpty(str))
		{
			// The pattern is anchored at both ends, so find succeeds only when the whole string is
			// a URL, and then returns the whole string.
			String check = "^((http[s]?:\\/\\/)|www\\.)([\\w-]+\\.)+[\\w-]+([\\w-.:/?%&=]*)?$";
			Pattern pat=Pattern.compile(check);
			Matcher mat=pat.matcher(str);
			if(mat.find())
			{
				url = mat.group();
			}
		}
		return url;
	}
	
}
