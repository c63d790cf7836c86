/*
 * Hashes text to MD5 and renders byte arrays as lowercase hex; a missing digest algorithm is
 * rethrown unchecked.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DigestUtil {
	/**
	 * MD5 of the UTF-8 text, as lowercase hex.
	 */
	public static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return toHex(hash);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte such as -1 into 255, which prints as "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
