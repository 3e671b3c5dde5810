package com.vellalia.utils;

import org.xxtea.XXTEA;

public class XXTEA2 {
	public static byte[] encrypt(String data, String key) {
		return XXTEA.encrypt(data, key);
	}

	public static String decryptBase64StringToString(String data, String key) {
		return XXTEA.decryptBase64StringToString(data, key);
	}
}
