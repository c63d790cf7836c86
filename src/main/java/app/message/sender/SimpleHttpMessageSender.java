/*
 * Performs the actual HTTP POST of a byte array through HttpUtil, using the base class URL and a
 * timeout in milliseconds that defaults to 15000.
 */
package app.message.sender;

import android.text.TextUtils;

import app.util.HttpUtil;
import app.util.Logger;

import java.io.IOException;

/**
 * HTTP post消息发送器
 *
 */
public class SimpleHttpMessageSender extends AbstractHttpMessageSender {

	private static final Logger logger = new Logger(
			SimpleHttpMessageSender.class.getName());

	/**
	 * 默认HTTP连接超时时间15秒
	 */
	protected int timeoutMillis = 15000;

	/**
	 * 使用默认的URL地址和超时时间构建一个消息发送器，本构造函数不能完成消息发送（运行时报错），后续可调用{@link #setUrl}方法设置URL地址
	 */
	public SimpleHttpMessageSender() {
		// Leaves url null, so post throws until setUrl is called.
		this(null, 15000);
	}

	/**
	 * @param url
	 *            指定URL地址
	 * @param timeoutMillis
	 *            指定HTTP post超时时间, 单位毫秒
	 */
	public SimpleHttpMessageSender(String url, int timeoutMillis) {
		this.url = url;
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * HTTP post一个byte[]数组到指定的URL地址
	 * 
	 * @param data
	 *            要post的byte[]数组
	 */
	@Override
	public void post(final byte[] data) {
		if (data == null || data.length == 0) {
			return;
		}
		if (TextUtils.isEmpty(getUrl())) {
			throw new RuntimeException(
					"url in SimpleHttpMessageSender is null.");
		}
		try {
			HttpUtil.post(data, url, timeoutMillis);
		} catch (IOException e) {
			logger.error("SimpleHttpMessageSender.send()", e);
			// Wrapped and rethrown so a failed POST reaches the wrapping senders; the resending
			// sender, for one, stores the message on any Exception.
			throw new RuntimeException(e);
		}
	}

}
