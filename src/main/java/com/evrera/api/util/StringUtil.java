/*
 * isEmpty treats null and whitespace-only strings as empty, so "  " counts as empty. trim turns
 * any object into its trimmed toString, and null into "".
 */
package com.evrera.api.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 任意对象转为去除首尾空白的字符串,null返回空串
	 */
	public static String trim(Object obj) {
		return obj == null ? "" : obj.toString().trim();
	}
}
