/*
 * Signs each posted body with an HMAC signer built from a secret given at construction, adds the
 * result as a sign parameter to this wrapper's URL, and forwards body and URL to a wrapped HTTP
 * sender.
 */
package app.message.sender;

import android.text.TextUtils;

import app.message.Signer;
import app.message.sign.HmacSigner;

/**
 * Http消息发送包装器，消息签名功能
 * <p>
 * 在发送前使用签名对象对提交的数据进行签名，并以sign参数加入URL参数中。
 * </p>
 * 
 *
 */
public class SignHttpMessageSender extends AbstractHttpMessageSender {

	/**
	 * 消息URL签名标志 true签名；false不签名
	 */
	private boolean signEnabled = true;

	/**
	 * Http消息发送接口，实际消息发送工作由此对象完成
	 */
	private AbstractHttpMessageSender httpSender = null;

	/**
	 * 消息签名功能接口，如使用签名功能则此对象不为null
	 */
	private Signer signer = null;

	/**
	 * @param httpSender
	 *            指定一个消息发送接口
	 * @param signature
	 *            签名秘钥
	 */
	public SignHttpMessageSender(AbstractHttpMessageSender httpSender,
			String signature) {
		this.httpSender = httpSender;
		signer = new HmacSigner(signature);
	}

	/**
	 * HTTP post一个byte[]数组到指定的URL地址
	 * 
	 * @param data
	 *            要post的byte[]数组
	 */
	@Override
	public void post(byte[] data) {
		if (data == null || data.length == 0) {
			return;
		}
		if (TextUtils.isEmpty(getUrl())) {
			throw new RuntimeException(
					"url in SignHttpMessageSender is null.");
		}
		if (httpSender == null) {
			throw new RuntimeException(
					"httpSender in SignHttpMessageSender is null.");
		}
		String url = getUrl();
		if (signer != null && signEnabled) {
			String result = signer.sign(data);
			// The signature is computed over the exact bytes passed to the inner post; it is added
			// with '&', so the URL must already hold a query string.
			url = url + "&sign=" + result;
		}
		// Under the inner sender's lock so its URL and the matching post do not interleave with
		// another thread's.
		synchronized (httpSender) {
			httpSender.setUrl(url);
			httpSender.post(data);
		}
	}

	public void setSignEnabled(boolean sign) {
		this.signEnabled = sign;
	}
}
