package app.message;

/**
 * 加密功能接口
 *
 */
public interface Encryptor {
	/**
	 * 加密byte[]数组
	 * 
	 * @param data
	 *            必须加密的byte[]数组
	 * @return 如加密成功，则返回加密后的byte数组；如加密失败，则返回null
	 */
	public byte[] encrypt(byte[] data);
}
