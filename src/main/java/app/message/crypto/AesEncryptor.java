/*
 * Adapts AesUtil to the Encryptor interface using a key string fixed at construction; with a null
 * or empty key, encrypt returns null instead of encrypting.
 */
package app.message.crypto;

import app.message.Encryptor;
import app.util.AesUtil;

/**
 * AES加密功能接口实现
 *
 */
public class AesEncryptor implements Encryptor {
	/**
	 * 密钥
	 */
	private String key = null;

	/**
	 * @param key
	 *            加密密钥
	 */
	public AesEncryptor(String key) {
		this.key = key;
	}

	/**
	 * 加密byte[]数组
	 * 
	 * @param data
	 *            必须加密的byte[]数组
	 * @return 如加密成功，则返回加密后的byte数组；如加密失败，则返回null
	 */
	@Override
	public byte[] encrypt(byte[] data) {
		byte[] result = null;
		// Exceptions from AesUtil are rethrown wrapped, so a null result here means only that no
		// key was set.
		if (key != null && key.length() > 0) {
			try {
				result = AesUtil.encrypt(data, key);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}

}
