/*
 * Holds one global switch, read elsewhere, for showing the book store.
 */
package com.galrero;

// 应用级配置文件
public class ApplicationConfig {
	
    public static boolean isVisibleBookStore = true;
    
}
