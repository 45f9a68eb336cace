package com.soltavan.contactpro.stat;

import com.soltavan.contactpro.util.Base64;
import com.soltavan.contactpro.util.JbLog;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the statistics record that Stat.PostStatInfo posts.
 * <p>
 * Scheme, which the receiving server reverses:
 * <ul>
 * <li>key: the UTF-8 bytes of the key string, which must be 16, 24 or 32 bytes long (AES-128,
 * AES-192 or AES-256; Stat passes a 16-character key, so AES-128);</li>
 * <li>cipher: AES/CBC/PKCS5Padding over the UTF-8 bytes of the record, with a fresh random 16-byte
 * IV for each call;</li>
 * <li>output: Base64 (standard alphabet, '=' padding, no line breaks) of IV followed by the
 * ciphertext.</li>
 * </ul>
 * To decrypt: Base64-decode, take the first 16 bytes as the IV, and AES/CBC/PKCS5Padding-decrypt
 * the rest with the same key; the result is the UTF-8 record.
 */
public class CryptTool {

	private static final String LOG_TAG = "CryptTool";

	private static final int IV_LENGTH = 16;

	/**
	 * Gives the Base64 text described above, or null if data or key is null or encryption fails
	 * (for example a key of the wrong length).
	 */
	public static String encrypt(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
					new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeBytes(out);
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "encrypt failed", e);
			return null;
		}
	}
}
