/*
 * Compares IPv4 addresses as numbers against single addresses and inclusive ranges.
 */
package com.nordelor.utils;

public class IPUtil {

	/**
	 * ips 为逗号分隔的 IPv4 地址或 a.b.c.d-e.f.g.h 形式的范围，ip 是其中之一或在范围内时返回 true
	 */
	public static boolean ipVaild(String ip, String ips) {
		try {
			long value = toLong(ip);
			for (String part : ips.split(",")) {
				String[] range = part.split("-");
				// A single address gives both bounds; a malformed part reached before any match
				// ends with false.
				if (value >= toLong(range[0]) && value <= toLong(range[range.length - 1]))
					return true;
			}
		} catch (NumberFormatException e) {
			// 不是 IPv4 地址
		}
		return false;
	}

	private static long toLong(String ip) {
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4)
			throw new NumberFormatException(ip);
		long value = 0;
		for (String part : parts)
			value = value * 256 + Integer.parseInt(part);
		return value;
	}
}
