/*
 * Runs each send of a wrapped MessageSender as a task on a small thread pool, so send returns at
 * once. Failures of the wrapped sender are only logged, and the caller is never told whether a
 * message went out.
 */
package app.message.sender;

import android.text.TextUtils;

import app.message.MessageSender;
import app.util.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 一个\"建议\"消息发送器包装类，以线程方式异步\"建议\"发送消息。
 * 
 *
 */
public class AsyncMessageSender implements MessageSender {

	private static final Logger logger = new Logger(
			AsyncMessageSender.class.getName());

	/**
	 * 消息发送接口，实际消息发送工作由此对象完成
	 */
	private MessageSender messageSender = null;
	/**
	 * 线程池
	 */
	private ThreadPoolExecutor executor = null;

	/**
	 * @param messageSender
	 *            指定一个消息发送接口
	 */
	public AsyncMessageSender(MessageSender messageSender) {
		this.messageSender = messageSender;
		// One core thread, at most three, extra idle threads end after ten seconds, and 100 queued
		// tasks; extra threads start only when the queue is full, so 3 running plus 100 waiting
		// fit and the next execute throws RejectedExecutionException to the caller of send.
		executor = new ThreadPoolExecutor(1, 3, 10, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(100));
	}

	/**
	 * 发送一条消息。本方法返回时，消息可能还没有发送成功，甚至可能已经发送失败
	 * 
	 * @param message
	 *            消息对象
	 */
	@Override
	public void send(final String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		// Checked here in the caller's thread because exceptions inside the task are only logged.
		if (messageSender == null) {
			throw new RuntimeException(
					"messageSender in AsyncMessageSender is null.");
		}
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					messageSender.send(message);
				} catch (Exception e) {
					logger.error("AsyncMessageSender.send()", e);
				}
			}
		});
	}

}
