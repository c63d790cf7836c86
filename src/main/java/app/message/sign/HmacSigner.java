/*
 * Signs bytes with HMAC-SHA256, using the key's UTF-8 bytes, and returns lowercase hex. Any
 * failure is rethrown unchecked.
 */
package app.message.sign;

import app.message.Signer;
import app.util.DigestUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacSHA256签名, 结果为小写十六进制
 */
public class HmacSigner implements Signer {
	private String key = null;

	public HmacSigner(String key) {
		this.key = key;
	}

	@Override
	public String sign(byte[] source) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			// The 32-byte MAC becomes a 64-character hex string.
			return DigestUtil.toHex(mac.doFinal(source));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
