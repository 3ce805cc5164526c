/*
 * Decrypts with a raw key; one algorithm string, such as AES, names both cipher and key.
 */
package com.nordelor.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecretUtil {

	/** 用 algorithm 算法和 key 解密 data */
	public static byte[] decryptEncrypt(String algorithm, byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
		return cipher.doFinal(data);
	}
}
