/*
 * Sends a periodic heartbeat message for the current role on a background thread. start launches
 * the thread once and brings the heartbeat online, while pause and resume switch the online flag
 * and decide whether a fresh session id is drawn. The loop wakes every sleepSeconds and sends only
 * while running, online and past the timeout since the last send, taking the role from the
 * AnalyticsSdk and using the sender given through setSender, which must be set before the first
 * send. The online flag and session id are read and written under the object's monitor, because
 * both the caller's thread and the heartbeat thread use them.
 */
package sdk.core;

import app.message.MessageSender;
import app.report.json.JsonBuilder;
import app.util.Logger;
import sdk.analytics.data.client.api.AnalyticsSdk;
import sdk.analytics.data.client.api.RoleInfo;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Heartbeat implements Runnable {

	/**
	 * 日志记录器
	 */
	private static final Logger logger = new Logger(Heartbeat.class.getName());

	/**
	 * 提供角色信息的对象
	 */
	private AnalyticsSdk analyticsSdk = null;

	/**
	 * 发送器
	 */
	private MessageSender messageSender = null;

	/**
	 * 在线唯一id
	 */
	private String sessionId = null;

	/**
	 * 同步的线程
	 */
	private Thread thread = null;

	/**
	 * 心跳是否正在运行
	 */
	private boolean running = false;

	/**
	 * 游戏是否处于可以发送心跳的状态
	 */
	private boolean online = false;

	/**
	 * 心跳最近一次发送的时间毫秒数
	 */
	private long lastSentMillis = 0;

	/**
	 * 记录最近一次暂停的时间戳
	 */
	private long lastPauseMillis = 0;

	/**
	 * 单位:秒, 两次心跳之间的最小间隔
	 */
	private int timeoutSeconds = 300;

	/**
	 * 单位:秒, 暂停后在此时间内恢复则不产生新的sessionId
	 */
	private int refreshSeconds = 30;

	/**
	 * 单位:秒 线程的休眠时间...
	 */
	private int sleepSeconds = 5;

	/**
	 * 构造函数
	 *
	 * @param analyticsSdk 提供角色信息的对象
	 */
	public Heartbeat(AnalyticsSdk analyticsSdk) {
		this.analyticsSdk = analyticsSdk;
	}

	private boolean shouldSend() {
		// lastSentMillis starts at 0, so the first check passes at once; after that, with the
		// default 300 s, a send needs more than 300000 ms since the last one.
		return (System.currentTimeMillis() - lastSentMillis) > (getTimeoutSeconds() * 1000);
	}

	private void sendHeartbeat() throws JSONException {

		RoleInfo roleInfo = analyticsSdk.getRole();

		if (roleInfo != null) {

			JSONObject message = JsonBuilder.build("msgType", "device.heartbeat", "role", roleInfo);

			messageSender.send(message.toString());

			// The timestamp moves only when a message went out, so while the role is null every
			// loop tick tries again.
			lastSentMillis = System.currentTimeMillis();
		}
	}

	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	public int getRefreshSeconds() {
		return refreshSeconds;
	}

	public synchronized String getSessionId() {
		return sessionId;
	}

	public int getSleepSeconds() {
		return sleepSeconds;
	}

	public synchronized boolean isOnline() {
		return online;
	}

	public synchronized void pause() {
		if (isOnline()) {
			// Only the first pause of an offline spell is stamped, because a second pause finds
			// the flag already false and keeps the earlier time.
			lastPauseMillis = System.currentTimeMillis();

			setOnline(false);
		}
	}

	public synchronized void resume() {
		if (!isOnline()) {

			// Example: paused at time t and resumed at t plus 20 s keeps the id; resumed at t plus
			// 45 s is past the 30000 ms limit, so a new UUID is drawn.
			if (getSessionId() == null
					|| (System.currentTimeMillis() - lastPauseMillis > getRefreshSeconds() * 1000)) { // 在30秒内应用退到后台又切换前台的行为不产生新的sessionId
				setSessionId(UUID.randomUUID().toString());
			}
			setOnline(true);
		}
	}

	public synchronized void start() {
		// 启动线程...
		if (!running) {
			thread = new Thread(this, "Heartbeat_Thread");
			thread.start();
			running = true;
		}
		// resume runs even when the thread already exists, so calling start again also brings the
		// heartbeat back online after a pause.
		resume();
	}

	@Override
	public void run() {

		try {
			while (!Thread.currentThread().isInterrupted()) {

				if (running && isOnline() && shouldSend()) {
					try {
						sendHeartbeat();
					} catch (JSONException e) {
						logger.error("error when Heartbeat.sendHeartbeat()", e);
					}
				}
				// An interrupt during this sleep throws InterruptedException, which ends the loop;
				// a JSONException from a send is only logged and the loop continues, while any
				// other exception ends the thread.
				Thread.sleep(getSleepSeconds() * 1000);
			}
		} catch (InterruptedException e) {
			logger.warn("thread[Heartbeat_Thread] has been interrupted");
		} catch (Exception e) {
			logger.error("error in thread[Heartbeat_Thread]", e);
		}
	}

	/**
	 * 设置消息发送器
	 *
	 * @param sender 消息发送器
	 */
	public void setSender(MessageSender sender) {
		this.messageSender = sender;
	}

	public synchronized void setOnline(boolean online) {
		this.online = online;
	}

	public synchronized void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
