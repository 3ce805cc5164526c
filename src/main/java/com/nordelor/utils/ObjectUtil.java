/*
 * Lenient conversions with a default: getInt(" 12 ", 0) gives 12, getInt("1.5", 0) gives 0.
 */
package com.nordelor.utils;

public class ObjectUtil {

	public static String getString(Object obj, String def) {
		return obj == null ? def : obj.toString();
	}

	/** null 或不是整数时返回 null */
	public static Integer getInt(Object obj) {
		return getInt(obj, null);
	}

	public static Integer getInt(Object obj, Integer def) {
		if (obj == null)
			return def;
		try {
			return Integer.valueOf(obj.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
