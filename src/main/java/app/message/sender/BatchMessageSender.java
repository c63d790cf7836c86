/*
 * Buffers messages and sends them in batches through a wrapped MessageSender. send puts each
 * message on an in-memory queue and, on first use, starts two threads: one moves queued messages
 * into the MessageStore, the other checks the store every intervalSeconds and sends a batch built
 * by the BatchMessageBuilder once batchSize messages are stored or timeoutSeconds have passed
 * since the last batch. The store is the hand-off between the two threads, and each batch is
 * removed from it after every attempt.
 */
package app.message.sender;

import android.text.TextUtils;

import app.message.BatchMessageBuilder;
import app.message.MessageSender;
import app.message.MessageStore;
import app.message.json.JsonBatchMessageBuilder;
import app.util.Logger;
import app.util.ThreadUtil;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 一个"建议"消息发送器包装类，以线程方式异步"建议"发送消息，在发送前将消息以队列的方式进行缓存，批量发送
 * 
 *
 */
public class BatchMessageSender implements MessageSender {

	private static final Logger logger = new Logger(
			BatchMessageSender.class.getName());

	/**
	 * 消息的缓存队列
	 */
	private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

	/**
	 * 最后一次批量发送数据时的时间
	 */
	private long lastSendTime = System.currentTimeMillis();

	/**
	 * 启动了读写线程标志
	 */
	private boolean started = false;
	/**
	 * 消息发送接口，实际消息发送工作由此对象完成
	 */
	private MessageSender messageSender = null;
	/**
	 * 消息存储接口，存储待发送的消息
	 */
	private MessageStore messageStore = null;
	/**
	 * 消息构建接口，负责将多条消息合并成一条
	 */
	private BatchMessageBuilder messageBuilder = new JsonBatchMessageBuilder();

	/**
	 * 批量发送时，每一批消息的个数上限
	 */
	private int batchSize = 50;

	/**
	 * 如果在指定时间内没有达到发送的上限（由{@link #batchSize}指定），则以此时剩余数量的消息发送出去
	 */
	private int timeoutSeconds = 10;

	/**
	 * 每次发送消息的间隔
	 */
	private int intervalSeconds = 2;

	/**
	 * @param messageSender
	 *            指定一个消息发送接口
	 * @param messageStore
	 *            指定一个消息存储接口
	 */
	public BatchMessageSender(MessageSender messageSender,
			MessageStore messageStore) {
		this.messageSender = messageSender;
		this.messageStore = messageStore;
	}

	/**
	 * 启动相关的读写线程
	 */
	@SuppressWarnings("static-access")
	private synchronized void startThreads() {
		// Synchronized with the started check so concurrent first calls to send start the two
		// threads only once.
		if (started) {
			return;
		}
		Thread readThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// queue2Table leaves its loop only on an interruption or an Error; it is
					// logged here and the thread ends, after which queued messages no longer reach
					// the store.
					queue2Table();
				} catch (Throwable e) {
					logger.error("BatchMessageSender.readThread.run()", e);
				}
			}
		}, "queue_to_table_thread");
		readThread.start();

		Thread writeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					sendFromTable();
				} catch (Throwable e) {
					logger.error("BatchMessageSender.writeThread.run()", e);
				}
			}

		}, "send_from_table_thread");
		writeThread.start();

		started = true;
	}

	/**
	 * 消息队列存入消息表
	 */
	private void queue2Table() {
		while (true) {
			try {
				// take blocks until a message arrives, so the thread idles without polling.
				String message = queue.take();
				if (TextUtils.isEmpty(message)) {
					continue;
				}
				messageStore.add(message);
			} catch (InterruptedException e) {
				logger.error("BatchMessageSender.queue2Table()", e);
				throw new RuntimeException(e);
			} catch (RuntimeException e) {
				// A store failure loses this message only; the thread goes on with the next one.
				logger.error("BatchMessageSender.queue2Table()", e);
			}
		}
	}

	/**
	 * 从消息表中读取消息将其发出
	 */
	private void sendFromTable() {
		while (true) {
			try {
				// Example with batchSize 50, timeoutSeconds 10 and intervalSeconds 2: with 120
				// stored, two passes two seconds apart send 50 each, and the remaining 20 go out
				// on the first pass at least 10 seconds after the previous batch.
				long count = messageStore.count();
				if (count >= getBatchSize()) {
					Map<String, String> messageMap = messageStore
							.getMessages(getBatchSize());
					batchSend(messageMap);
				} else if (count > 0) {
					long current = System.currentTimeMillis();
					// The absolute difference makes a clock set backwards count as elapsed time
					// instead of holding back the partial batch.
					long abs = Math.abs(current - lastSendTime);
					int timeout = getTimeoutSeconds() * 1000;
					if (abs >= timeout) {
						Map<String, String> messageMap = messageStore
								.getMessages(getBatchSize());
						batchSend(messageMap);
					}
				}
			} catch (Exception e) {
				logger.error("BatchMessageSender.sendFromTable()", e);
			} finally {
				// Sleeping in finally makes a failing store or send still wait a full interval
				// before the next check.
				ThreadUtil.sleep(getIntervalSeconds() * 1000);
			}
		}
	}

	@Override
	public void send(String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		if (messageSender == null) {
			throw new RuntimeException(
					"messageSender in BatchMessageSender is null.");
		}
		if (messageStore == null) {
			throw new RuntimeException(
					"messageStore in BatchMessageSender is null.");
		}
		// Threads start only after the null checks pass, on the first non-empty message.
		startThreads();
		// The queue is unbounded, so offer always accepts and send never blocks.
		queue.offer(message);
	}

	/**
	 * @return 发送间隔
	 */
	public int getIntervalSeconds() {
		return intervalSeconds;
	}

	/**
	 * @return 超时发送时间
	 */
	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	/**
	 * 批量发送消息
	 * 
	 * @param messageMap
	 *            待批量发送的消息Map对象
	 */
	private void batchSend(Map<String, String> messageMap) {
		if (messageMap == null || messageMap.size() == 0) {
			return;
		}
		try {
			String message = buildMessage(messageMap.values());
			messageSender.send(message);
		} catch (Exception e) {
			logger.error("BatchMessageSender.batchSend()", e);
		} finally {
			// Removal and the timer reset run in finally, so a batch whose build or send failed is
			// not retried, and the next partial batch again waits the full timeout.
			messageStore.removeAll(messageMap.keySet());
			lastSendTime = System.currentTimeMillis();
		}
	}

	/**
	 * 构建批量发送消息
	 * 
	 * @param messageSet
	 *            待批量发送的消息集合
	 * @return 批量发送消息String对象
	 */
	private String buildMessage(Collection<String> messageSet) {
		if (messageSet == null || messageSet.size() == 0) {
			return null;
		}
		if (messageBuilder == null) {
			throw new RuntimeException(
					"batchMessageBuilder in BatchMessageSender is null.");
		}
		return messageBuilder.build(messageSet);
	}

	/**
	 * @param messageBuilder
	 *            指定一个消息构建接口
	 */
	public void setMessageBuilder(BatchMessageBuilder messageBuilder) {
		// With null here, every later batch fails in buildMessage and is still removed from the
		// store.
		this.messageBuilder = messageBuilder;
	}

	/**
	 * @return 批量发送消息的数量
	 */
	public int getBatchSize() {
		return batchSize;
	}

}
