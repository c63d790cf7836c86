/*
 * Sends each message at once through a wrapped MessageSender and, if that throws, keeps the
 * message in a MessageStore. A background thread, started on the first send, wakes every
 * resendIntervalSeconds and retries stored messages in batches of batchSize, deleting each from
 * the store only after it was sent again.
 */
package app.message.sender;

import android.text.TextUtils;

import app.message.MessageSender;
import app.message.MessageStore;
import app.util.Logger;
import app.util.ThreadUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 一个"建议"消息发送器包装类，以线程方式异步"建议"可重复发送Message。
 * 
 *
 */
public class ResendableMessageSender implements MessageSender {

	private static final Logger logger = new Logger(
			ResendableMessageSender.class.getName());

	/**
	 * 启动异步重发线程标志
	 */
	private Boolean started = false;

	/**
	 * 线程停止标志，true表示停止
	 */
	private boolean stopped = false;

	/**
	 * 消息存储接口，存储失败的消息
	 */
	private MessageStore messageStore = null;
	/**
	 * 消息发送接口，实际消息发送工作由此对象完成
	 */
	private MessageSender messageSender = null;

	/**
	 * 重发时，如果重发队列有多条消息，指定每次读取并发送的消息条数
	 */
	private int batchSize = 50;

	/**
	 * 重发间隔秒数
	 */
	private int resendIntervalSeconds = 200;

	/**
	 * @param messageSender
	 *            指定一个消息发送接口
	 * @param messageStore
	 *            指定一个消息存储接口
	 */
	public ResendableMessageSender(MessageSender messageSender,
			MessageStore messageStore) {
		this.messageSender = messageSender;
		this.messageStore = messageStore;
	}

	/**
	 * 存储消息
	 * 
	 * @param message
	 *            消息字符串对象
	 */
	private void saveMessage(String message) {
		messageStore.add(message);
	}

	/**
	 * 启动重发线程
	 */
	@SuppressWarnings("static-access")
	synchronized private void startThread() {
		// Synchronized with the started flag so each instance creates only one resend thread.
		if (started) {
			return;
		}
		Thread resendThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// resendLoop catches every Exception itself, so only an Error reaches this
					// catch and ends the thread.
					resendLoop();
				} catch (Throwable e) {
					logger.error("ResendableMessageSender.resendThread.run() ",
							e);
				}
			}
		}, "message-resender-thread");
		resendThread.start();
		started = true;
	}

	/**
	 * 循环重发全部存储消息
	 */
	private void resendLoop() {
		while (true) {
			try {
				if (messageStore.count() > 0) {
					resendAll();
				}
			} catch (Exception e) {
				logger.error("ResendableMessageSender.resend() ", e);
			} finally {
				// Sleeping in finally spaces rounds by the interval, 200 seconds by default, even
				// when the count or a resend throws.
				ThreadUtil.sleep(getResendIntervalSeconds() * 1000);
			}
		}
	}

	/**
	 * 重发全部消息
	 */
	private void resendAll() {
		// Reads batches of batchSize until one comes back short, which means the store is drained.
		// A full batch triggers another read at once, unless a send failed; the rest then waits
		// for the next round.
		while (true) {
			Map<String, String> resendMap = messageStore
					.getMessages(getBatchSize());
			boolean allSent = resendMessages(resendMap);
			if (isStopped()) {
				return;
			}
			// Example with batchSize 50 and 120 stored messages that all send: reads of 50, 50 and
			// then 20, stopping at the short one; a null map also ends the round.
			if (!allSent || resendMap == null || resendMap.size() < getBatchSize()) {
				return;
			}
		}
	}

	/**
	 * @return 检查线程停止标志
	 */
	synchronized private boolean isStopped() {
		return stopped;
	}

	@Override
	public void send(String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		if (messageSender == null) {
			throw new RuntimeException(
					"messageSender in ResendableMessageSender is null.");
		}
		if (messageStore == null) {
			throw new RuntimeException(
					"messageStore in ResendableMessageSender is null.");
		}
		// The thread starts before the direct attempt, so it runs even if every send succeeds.
		startThread();
		try {
			// Runs in the caller's thread; any Exception stores the message, so the caller never
			// sees the failure.
			messageSender.send(message);
		} catch (Exception e) {
			logger.warn("ResendableMessageSender.send() ", e);
			saveMessage(message);
		}
	}

	/**
	 * @return 获取重发间隔秒数
	 */
	public int getResendIntervalSeconds() {
		return resendIntervalSeconds;
	}

	/**
	 * 重新发送消息数据
	 * 
	 * @param resendMap
	 *            重发数据Map对象
	 * @return false when a send failed
	 */
	private boolean resendMessages(Map<String, String> resendMap) {
		if (resendMap == null)
			return true;
		Iterator<Entry<String, String>> it = resendMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			try {
				// An entry is removed only after its send returns; the first failure returns
				// false, leaving that entry and every later one in the map stored for the next
				// round.
				messageSender.send(entry.getValue());
				messageStore.remove(entry.getKey());
			} catch (Exception e) {
				logger.warn("ResendableMessageSender.resend(Map)", e);
				return false;
			}
		}
		return true;
	}

	/**
	 * @return 重发时，每次读取并发送的消息条数
	 */
	public int getBatchSize() {
		return batchSize;
	}

}
