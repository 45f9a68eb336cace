package com.soltavan.contactpro.util;

/**
 * Base64 encoding for Util.encrypt, CryptTool and VCardComposer, over android.util.Base64 (java.util.Base64 is
 * missing before API 26). The standard alphabet with '=' padding and no line breaks.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
