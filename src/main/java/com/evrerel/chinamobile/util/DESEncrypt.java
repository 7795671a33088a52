/*
 * Encrypts and decrypts strings with DES/ECB/PKCS5Padding, using a key built from a class
 * constant. Ciphertext travels as lowercase hex. Each call builds a fresh Cipher, so no cipher
 * state is shared between calls. Encryption turns UTF-8 bytes into ciphertext and then hex;
 * decryption reverses both steps. Any failure is rethrown as an unchecked exception.
 */
package com.evrerel.chinamobile.util;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密：发给服务器和本地存储的值以 DES(ECB/PKCS5) 加密，结果为十六进制字符串。
 */
public class DESEncrypt {
	private static final String KEY = "rcs@2016";

	private static Cipher cipher(int mode) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key material.
		Key key = SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8)));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher;
	}

	/** 加密，失败时抛出 IllegalStateException */
	public static String encrypt(String str) {
		try {
			// Output grows in 8-byte blocks: a 5-byte input is padded to one block, giving 16 hex
			// characters.
			return byteArr2HexStr(cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 解密十六进制密文，失败时抛出 IllegalStateException */
	public static String decrypt(String str) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(hexStr2ByteArr(str)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String byteArr2HexStr(byte[] arr) {
		StringBuilder sb = new StringBuilder(arr.length * 2);
		for (byte b : arr) {
			// Masking with 0xf removes sign extension; for example, byte -1 gives "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static byte[] hexStr2ByteArr(String str) {
		// An odd length throws here, and non-hex pairs throw NumberFormatException. Inside
		// decrypt, both end up as IllegalStateException.
		if (str.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] arr = new byte[str.length() / 2];
		for (int i = 0; i < arr.length; i++) {
			// parseInt gives 0..255, and the byte cast wraps, so "ff" becomes -1.
			arr[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return arr;
	}
}
