/*
 * Static product settings, read elsewhere to pick HD or mobile page layouts.
 */
package com.gartetor.util;

/**
 * HD版与Mobile版打包页面切换配置
 */
public class ProductConfig {

	public static int productId = 1;
	public static String clientType = "";
	public static String version = "";

}
