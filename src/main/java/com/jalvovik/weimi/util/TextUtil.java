/*
 * Breaks a string into lines of num characters joined by newlines, with no trailing newline, for
 * vertical display.
 */
package com.jalvovik.weimi.util;

public final class TextUtil {
	/**
	 * 将文字转换为竖排显示
	 */
	public static String textTovertical(String str, int num) {

		StringBuffer sb = new StringBuffer();

		char[] parts = str.toCharArray();
		// Row count is the ceiling of length / num: 7 chars with num 3 gives 3 rows, 6 chars gives
		// 2, an empty string gives an empty result; num 0 throws ArithmeticException.
		int tempRowTotal = parts.length / num + 1;

		if (parts.length % num ==0) {
			tempRowTotal-= 1;
		}

		for (int i = 0; i < tempRowTotal; i++) {
			for (int j = 0; j < num; j++) {
				if (i * num + j < parts.length) {
					sb.append(parts[i * num + j]);
				}
			}
			if(i != tempRowTotal -1) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}
}
