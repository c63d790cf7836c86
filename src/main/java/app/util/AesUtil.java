package app.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
	/**
	 * AES/ECB/PKCS5Padding; the AES-128 key is the first 16 bytes of the key text's UTF-8 bytes
	 * (zero-padded when shorter).
	 */
	public static byte[] encrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
		return cipher.doFinal(data);
	}

	private static SecretKeySpec keySpec(String key) {
		byte[] bytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
		return new SecretKeySpec(bytes, "AES");
	}
}
