/*
 * Process-wide static fields for local and server version data and update details; code elsewhere
 * fills and reads them, and they reset to these defaults on each process start.
 */
package com.gartetor.scholarship.document;

public class AppInfo {

	// 本地版本号  当前
	public static int localVersion = 0;
	
	/**
	 *  线上版本号
	 */
	public static int serverVersion = 0;
	/**
	 * 此项目在网络上的唯一命名
	 */
	public static String appName = "";
	/**
	 * apk文件名
	 */
	public static String apkName = "";
	/**
	 * 本地版本名
	 */
	public static String localVerName = "";
	/**
	 * 服务器取得版本名
	 */
	public static String verName = "";
	
	/**
	 * 更新内容
	 */
	public static String updateInfo = "";
	/**
	 * 下载地址
	 */
	public static String downloadUrl = "";
	
	public static int checkUpdate = 1;
	
}
