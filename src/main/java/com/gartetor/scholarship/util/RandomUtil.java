/*
 * Builds a digit string from the current time in tenths of a second, with the first two digits
 * dropped, followed by two random digits.
 */
package com.gartetor.scholarship.util;

public class RandomUtil {
	
	public static String getRandomPhone(){  
		  
        String strCurTime="";  
  
        String strDate="";  
  
        String strRand="";  
  
        // 系统时间（以100毫秒为单位）去掉前两位  
        System.out.println("** "+System.currentTimeMillis()/100);
        // Tenths of a second with two leading digits cut: 12345678901 becomes "345678901".
        strDate = String.valueOf(System.currentTimeMillis()/100).substring(2);  
  
        // 获取两位0--99的随机数  
  
        int ex = (int) Math.round(Math.random() * 99);  
  
        if (ex < 10) {  
  
             strRand = "0" + ex;// 一位数前补"0"
             
  
        } else {  
  
            strRand=ex+"";
        }  
  
        strCurTime=strDate+strRand;  
  
        return strCurTime;  
  
   } 

}
