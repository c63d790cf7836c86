/*
 * Base for HTTP senders: send checks the message and URL, encodes the text as UTF-8 and hands the
 * bytes to the subclass's post, which either transfers them or forwards them to another sender.
 * Subclasses also set the url field directly in their constructors.
 */
package app.message.sender;

import android.text.TextUtils;

import app.message.MessageSender;
import app.util.Logger;

import java.io.UnsupportedEncodingException;

/**
 * 普通Http消息发送抽象类
 *
 */
public abstract class AbstractHttpMessageSender implements MessageSender {

	private static final Logger logger = new Logger(
			AbstractHttpMessageSender.class.getName());

	/**
	 * 指定的URL地址
	 */
	protected String url = null;

	/**
	 * 发送一条消息以String表示
	 * 
	 * @param message
	 *            消息String对象
	 */
	@Override
	public void send(String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		if (TextUtils.isEmpty(getUrl())) {
			throw new RuntimeException(
					"url in AbstractHttpMessageSender is null.");
		}
		try {
			// Every Java platform must support UTF-8, so the catch below is not expected to run.
			byte[] data = message.getBytes("UTF-8");
			this.post(data);
		} catch (UnsupportedEncodingException e) {
			logger.error("AbstractHttpMessageSender.send()", e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * HTTP post一个byte[]数组到指定的URL地址
	 * 
	 * @param data
	 *            要post的byte[]数组
	 */
	public abstract void post(byte[] data);

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

}
