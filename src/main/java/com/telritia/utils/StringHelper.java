package com.telritia.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class StringHelper {

	/**
	 * The MD5 of the UTF-8 text as 32 lower-case hex characters.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
