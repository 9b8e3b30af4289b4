package com.gartetor.scholarship.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese names, through pinyin4j: lower case, without tones, the first reading of a
 * character that has several. Characters that are not Chinese are kept as they are, so "c重庆"
 * gives "czhongqing" and "czq".
 */
public class PinYinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 全拼: "北京" gives "beijing". */
	public static String getPinYin(String src) {
		StringBuilder sb = new StringBuilder();
		if (src == null) {
			return "";
		}
		for (char c : src.toCharArray()) {
			String[] pinyin = toPinyin(c);
			sb.append(pinyin != null ? pinyin[0] : String.valueOf(c));
		}
		return sb.toString();
	}

	/** 每个字拼音的首字母: "北京" gives "bj". */
	public static String getPinYinHeadChar(String src) {
		StringBuilder sb = new StringBuilder();
		if (src == null) {
			return "";
		}
		for (char c : src.toCharArray()) {
			String[] pinyin = toPinyin(c);
			sb.append(pinyin != null ? pinyin[0].charAt(0) : c);
		}
		return sb.toString();
	}

	private static String[] toPinyin(char c) {
		try {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return pinyin != null && pinyin.length > 0 ? pinyin : null;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
