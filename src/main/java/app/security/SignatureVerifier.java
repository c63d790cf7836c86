/*
 * Checks a Base64 SHA512withRSA signature of a string against a Base64, X.509-encoded RSA public
 * key. verify returns false for empty input, decodes the key, then verifies; a key that cannot be
 * parsed raises SignatureValidationException, while failures during verification yield false.
 */
package app.security;

import android.text.TextUtils;
import android.util.Base64;

import iap.SignatureValidationException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * 签名校验
 *
 */
public class SignatureVerifier {

	/**
	 * 验证签名
	 * 
	 * @param publicKey
	 *            公钥
	 * @param inputData
	 *            输入的原始数据
	 * @param signature
	 *            输入的签名数据
	 * @return 是否验证通过true/false
	 */
	public static boolean verify(String publicKey, String inputData,
			String signature) {
		if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(inputData)
				|| TextUtils.isEmpty(signature)) {
			return false;
		}
		PublicKey pKey = decodePublicKey(publicKey);
		return verifySignature(pKey, inputData, signature);
	}

	/**
	 * 解码PublicKey字符串
	 * 
	 * @param publicKey
	 *            公钥
	 * @return 解码后的公钥实体
	 */
	private static PublicKey decodePublicKey(String publicKey) {
		try {
			// A string that is not valid Base64 makes decode throw IllegalArgumentException, which
			// this method does not catch.
			byte[] decoded = Base64.decode(publicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded);

			return keyFactory.generatePublic(spec);
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityException("RSA not available", e);
		} catch (InvalidKeySpecException e) {
			// 不声明即抛出该异常
			throw sneakyThrow(new SignatureValidationException(
					IapErrorCode.IAP_ERROR_SIGNATURE_NOT_VALIDATION));
		}
	}

	/**
	 * 验证签名
	 * 
	 * @param publicKey
	 *            公钥实体
	 * @param inputData
	 *            输入的原始数据
	 * @param signature
	 *            输入的签名数据
	 * @return 是否验证通过true/false
	 */
	private static boolean verifySignature(PublicKey publicKey,
			String inputData, String signature) {
		Signature sig;
		try {
			sig = Signature.getInstance("SHA512withRSA");
			sig.initVerify(publicKey);
			// getBytes without an argument uses the platform default charset, so the signing side
			// must encode the text the same way.
			sig.update(inputData.getBytes());
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return false;
			}
		} catch (NoSuchAlgorithmException e) {
			return false;
		} catch (InvalidKeyException e) {
			return false;
		} catch (SignatureException e) {
			return false;
		} catch (IllegalArgumentException e) {
			// Covers a signature string that is not valid Base64.
			return false;
		}

		return true;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so the Throwable is thrown as it is
		// while the declared return type stays RuntimeException.
		throw (T) thrown;
	}
}
