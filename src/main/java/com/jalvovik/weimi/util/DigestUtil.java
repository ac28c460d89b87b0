package com.jalvovik.weimi.util;

import java.security.MessageDigest;

public final class DigestUtil {

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes, 32 characters; safe as a file name.
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				builder.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return builder.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
