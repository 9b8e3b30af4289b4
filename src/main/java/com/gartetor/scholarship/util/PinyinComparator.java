package com.gartetor.scholarship.util;

import com.gartetor.scholarship.document.CateInfo;

import java.util.Comparator;

/**
 * Arguments that are not CateInfo compare as empty names, so they sort before any non-empty
 * pinyin.
 */
public class PinyinComparator implements Comparator<Object>{

	@Override
	public int compare(Object arg0, Object arg1) {
		String a = "";
		String b = "";
		if(arg0 instanceof CateInfo){
			a = ((CateInfo)arg0).getName();
		}
		if(arg1 instanceof CateInfo){
			b = ((CateInfo)arg1).getName();
		}
		a = PinYinUtil.getPinYin(a); // 转换为全拼
		b = PinYinUtil.getPinYin(b); // 转换为全拼
		return a.compareTo(b);
	}

}
