/*
 * Offers one static MD5 helper; a missing MD5 provider, which every Java platform must supply,
 * becomes an unchecked exception.
 */
package com.vellalia.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypt {
	/** The hex MD5 of the string's UTF-8 bytes. */
	public static String MD5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8))) {
				// %02x keeps leading zeros, so 0x0a gives 0a and the 16 bytes give 32 digits.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
