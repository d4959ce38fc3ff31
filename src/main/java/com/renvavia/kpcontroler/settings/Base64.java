package com.renvavia.kpcontroler.settings;

import java.io.IOException;

/**
 * Base64 coding of the binary files stored in the configuration XML
 */
public class Base64 {

	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * decodes base64 text, line breaks and other white space are skipped
	 */
	public static byte[] decode(String data) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException("invalid base64 data", e);
		}
	}
}
