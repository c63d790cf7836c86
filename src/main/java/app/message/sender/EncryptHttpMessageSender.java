/*
 * Encrypts each posted body with AES under a key given at construction and forwards it, with an
 * adjusted URL, to a wrapped HTTP sender. The inherited send UTF-8 encodes a string message before
 * it reaches post here.
 */
package app.message.sender;

import android.text.TextUtils;

import app.message.Encryptor;
import app.message.crypto.AesEncryptor;
import app.util.Logger;

/**
 * Http消息发送包装器，消息可加密功能。本包装类会在消息发送前加密消息String对象
 * （或byte[]数组）后再使用包装的消息发送对象发出。
 * 
 *
 */
public class EncryptHttpMessageSender extends AbstractHttpMessageSender {

	private static final Logger logger = new Logger(
			EncryptHttpMessageSender.class.getName());

	/**
	 * 消息发送时是否加密的标志 true加密；false不加密
	 */
	private boolean encryptEnabled = true;

	/**
	 * 消息发送接口，实际消息发送工作由此对象完成
	 */
	private AbstractHttpMessageSender httpSender = null;

	/**
	 * 消息加密功能接口，如使用加密功能则此对象不为null
	 */
	private Encryptor encryptor = null;

	/**
	 * @param httpSender
	 *            指定一个消息发送接口
	 * @param serverURL
	 *            服务器URL地址
	 * @param key
	 *            加密密钥
	 */
	public EncryptHttpMessageSender(AbstractHttpMessageSender httpSender,
			String serverURL, String key) {
		this.httpSender = httpSender;
		// This is the wrapper's own URL; the inner sender's URL is overwritten on every post.
		this.url = serverURL;
		encryptor = new AesEncryptor(key);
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
					"url in EncryptHttpMessageSender is null.");
		}
		if (httpSender == null) {
			throw new RuntimeException(
					"httpSender in EncryptHttpMessageSender is null.");
		}
		String url = getUrl();
		if (encryptEnabled) {
			if (encryptor == null) {
				throw new RuntimeException(
						"encryptor in EncryptHttpMessageSender is null when isEncrypt is true.");
			}
			// 加密成功后才替换数据并在url中加入crypto参数
			byte[] d = encryptor.encrypt(data);
			// encrypt returns null only for a null or empty key; the plain bytes are then sent
			// with the URL unchanged.
			if (d != null) {
				data = d;
				// Appended with '&', so the configured URL must already carry a query string.
				url += "&crypto=1&platform=android";
			}
		}
		// Setting the URL and posting under the inner sender's lock keeps concurrent posts from
		// pairing one caller's data with another's URL; an inner signing sender signs the
		// encrypted bytes.
		synchronized (httpSender) {
			httpSender.setUrl(url);
			httpSender.post(data);
		}
	}

	/**
	 * @param encryptEnabled
	 *            设置加密标志
	 */
	public void setEncryptEnabled(boolean encryptEnabled) {
		this.encryptEnabled = encryptEnabled;
	}
}
