package com.elnoren.core.util;

/**
 * The reader modules' name for com.gartetor.util.StringUtil.
 */
public class StringUtil extends com.gartetor.util.StringUtil {
}
