/*
 * Orders CateInfo objects by the pinyin of their names using plain String comparison; any argument
 * that is not a CateInfo is compared as the pinyin of an empty name.
 */
package com.gartetor.scholarship.util;

import com.gartetor.scholarship.document.CateInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Object>{

	@Override
	public int compare(Object lhs, Object rhs) {
		String a = "";
		String b = "";
		if(lhs instanceof CateInfo){
			a = ((CateInfo)lhs).getName();
		}
		if(rhs instanceof CateInfo){
			b = ((CateInfo)rhs).getName();
		}
		a = PinYinUtil.getPinYin(a); // 转换为全拼
		b = PinYinUtil.getPinYin(b); // 转换为全拼
		return a.compareTo(b);
	}

}
