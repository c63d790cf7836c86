package app.message;

/**
 * 签名功能接口
 *
 */
public interface Signer {
	/**
	 * 为源内容byte[]数组进行签名
	 * 
	 * @param source
	 *            源内容byte[]
	 * @return 签名后结果
	 */
	public String sign(byte[] source);
}
