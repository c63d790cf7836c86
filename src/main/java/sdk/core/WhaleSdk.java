/*
 * Serves as the single SDK instance that wires configuration, device storage, the heartbeat and
 * the message channel together, and turns app lifecycle and game events into JSON messages.
 * initSdk must succeed first: it loads SdkConfig, initializes DeviceInfo, builds the Heartbeat
 * with this object as its role source, and hands it the sender made by the channel factory.
 * Account and role logins set the state that messages carry; a role login also starts the
 * heartbeat, and onPause and onResume pause and resume it along with every stopwatch. Most entry
 * points log failures rather than throw them.
 */
package sdk.core;

import android.content.Context;

import app.device.DeviceInfo;
import app.eg.config.AccountStore;
import app.message.MessageSender;
import app.message2.MessageChannelFactory;
import app.report.json.JsonBuilder;
import app.util.Logger;
import impl.SdkApplication;
import sdk.analytics.data.client.api.AutoReporter;
import sdk.analytics.data.client.api.ChannelProvider;
import sdk.analytics.data.client.api.AnalyticsSdk;
import sdk.analytics.data.client.api.EventData;
import sdk.analytics.data.client.api.PaymentInfo;
import sdk.analytics.data.client.api.RoleInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Process-wide entry point. It also acts as the AnalyticsSdk that gives Heartbeat its role.
 */
public class WhaleSdk implements AnalyticsSdk {

	/**
	 * 日志记录器
	 */
	private static final Logger logger = new Logger(WhaleSdk.class.getName());
	/**
	 * 实例对象
	 */
	private static WhaleSdk instance = null;

	/**
	 * 初始化标记
	 */
	private boolean initialized = false;

	/**
	 * 心跳
	 */
	private Heartbeat heartbeat = null;

	/**
	 * 自动事件发送器
	 */
	private AutoReporter autoReporter = null;

	/**
	 * 消息发送通道
	 */
	private ChannelProvider channelProvider = null;

	/**
	 * 消息发送器
	 */
	private MessageSender sender = null;

	/**
	 * 账号id
	 */
	private String accountId = null;

	/**
	 * 登录凭证
	 */
	private String authToken = null;

	/**
	 * 在线id
	 */
	private String onlineSessionId = null;

	/**
	 * 角色信息
	 */
	private RoleInfo role = null;

	/**
	 * 计时器列表
	 */
	private Map<String, Stopwatch> stopwatches = new HashMap<String, Stopwatch>();

	protected WhaleSdk() {

	}

	private void initConfig(Context context, String appId, String channelId) {
		// SdkConfig.init throws if the file cannot be read or no app id results; initSdk catches
		// that and leaves the SDK uninitialized.
		SdkConfig.init(context, appId, channelId);
	}

	private void initStorage(Context context) {
		DeviceInfo.init(context);
	}

	/**
	 * The heartbeat must exist before the channel factory that receives it, and it gets its sender
	 * only after the factory has made one.
	 */
	private void initComponents(Context context) {

		// 创建心跳
		heartbeat = new Heartbeat(this);

		// 消息发送通道
		channelProvider = new MessageChannelFactory(context, heartbeat, this);
		// 获取消息发送器
		sender = channelProvider.createMessageSender();

		// 设置到心跳
		heartbeat.setSender(sender);
	}

	private void autoReport() {
		// log event automatically
		if (autoReporter != null) {
			try {
				autoReporter.report();
			} catch (Exception e) {
				logger.error("error in WhaleSDK.autoReport()", e);
			}
		}
	}

	/**
	 * 检测是否已经初始化过了...
	 *
	 * @return 是否已初始化
	 */
	private boolean checkInitialized() {
		// Used as a guard: callers return early when this is false, and the only trace is this
		// warning.
		if (!initialized) {
			logger.warn("XGData has not been init. please call the method init(Context context)");
		}
		return initialized;
	}

	/**
	 * 获取实例
	 *
	 * @return 实例
	 */
	public static WhaleSdk getInstance() {
		// The instance is created on the first call, and later calls return the same one.
		if (instance == null) {
			instance = new WhaleSdk();
		}
		return instance;
	}

	@Override
	public synchronized void init(Context context) {
		// Passing null ids means the app and channel ids come only from sdk_config.properties.
		initSdk(context, null, null);
	}

	/**
	 * 页面停止时调用的方法
	 */
	@Override
	public void onPause() {
		try {
			if (!checkInitialized()) {
				return;
			}
			/*
			 * 暂停心跳
			 */
			heartbeat.pause();
			// Every stopwatch is stopped, so time spent paused is not counted; each keeps its
			// accumulated total.
			for (Map.Entry<String, Stopwatch> entry : stopwatches.entrySet()) {
				// 停止计时器
				entry.getValue().stop();
			}
		} catch (Exception e) {
			logger.error("error in WhaleSDK.onPause()", e);
		}
	}

	/**
	 * 页面恢复时调用的方法
	 */
	@Override
	public void onResume() {
		try {
			if (!checkInitialized()) {
				return;
			}
			/*
			 * 回复心跳
			 */
			heartbeat.resume();
			/*
			 * 启用所有的计时器
			 */
			for (Map.Entry<String, Stopwatch> entry : stopwatches.entrySet()) {
				// Calling start on a stopwatch that is already running first stops it, which adds
				// the elapsed time, and then restarts it.
				entry.getValue().start();
			}
		} catch (Exception e) {
			logger.error("error in WhaleSDK.onResume()", e);
		}
	}

	@Override
	public void onRoleLevelUp(String roleLevel) {
		try {
			// Level-ups that arrive before a role login are dropped with a warning.
			if (role == null) {
				logger.warn("Error when roleLevelUp role is null.");
				return;
			}
			role.setLevel(roleLevel);
			sendMessage(JsonBuilder.build("msgType", "role.level", "roleInfo", role));
		} catch (Exception e) {
			logger.error("error in WhaleSDK.onRoleLevelUp()", e);
		}
	}

	/**
	 * 返回在线id
	 *
	 * @return 在线id
	 */
	public String getOnlineSessionId() {
		return onlineSessionId;
	}

	/**
	 * 初始化sdk
	 *
	 * @param context 完整的应用程序上下文
	 */
	public synchronized void initSdk(Context context, String appId, String channelId) {

		// A call after a successful init returns here; after a failed attempt initialized stays
		// false, so a later call retries from the start.
		if (this.initialized) {
			return;
		}
		try {

			// 初始化配置
			initConfig(context, appId, channelId);

			// 初始化数据存储
			initStorage(context);

			// 初始化SDK组件
			initComponents(context);

			// 准备工作
			prepare(context);

			// 标记为已初始化
			initialized = true;

		} catch (Exception e) {
			// The exception is swallowed, so callers learn of the failure only through later
			// warnings from checkInitialized.
			logger.error("error in WhaleSDK.init()", e);
		}

		// auto report
		autoReport();
	}

	/**
	 * 清除账号数据
	 */
	public void clearAccount() {
		// authToken is left as it is; the next account login overwrites it.
		role = null;
		accountId = null;
		onlineSessionId = null;
	}

	@Override
	public String getVersion() {
		return "0.2.0";
	}

	/**
	 * 获取账号Id
	 *
	 * @return 账号id
	 */
	public String getAccountId() {
		return accountId;
	}

	/**
	 * 获取登录凭证: the logged-in account's access token, as AccountStore keeps it for the SDK's requests
	 */
	public String getAuthToken() {
		return authToken;
	}

	/**
	 * 发送json
	 *
	 * @param json json
	 */
	private void sendMessage(JSONObject json) {
		if (!checkInitialized()) {
			return;
		}

		// Messages sent before init are dropped with only the warning from checkInitialized.
		sender.send(json.toString());
	}

	/**
	 * 账号登录后的动作
	 */
	@Override
	public void onAccountLogin(String accountId) {

		/**
		 * 如果参数为空, 则当前方法 也是无效的
		 */
		if (accountId == null) {
			return;
		}

		try {

			/**
			 * 如果accountId 不为空, 则先清空其 他的内容
			 */
			if (this.accountId != null) {
				// A second account login drops the previous account's role and session, so the
				// next role login is accepted again.
				clearAccount();
			}

			this.accountId = accountId;
			// The token is read using the application context, not the context passed to init.
			this.authToken = AccountStore.getTokenId(SdkApplication.getAppContext());
			// 生成唯一在线id
			this.onlineSessionId = UUID.randomUUID().toString();

			// This session id is separate from the heartbeat's own sessionId, which
			// Heartbeat.resume renews.
			sendMessage(JsonBuilder.build("msgType", "account.login", "onlineSessionId", onlineSessionId, "loginFlag",
					"login"));
			onCustomEvent("whalesdk.account.login", "\u5a13\u72bb\u4ebe\u7490\ufe40\u5f7f\u9427\u8bf2\u7d8d");
		} catch (Exception e) {
			logger.error("error in WhaleSDK.onAccountLogin()", e);
		}
	}

	/**
	 * 获取角色信息
	 *
	 * @return 角色信息
	 */
	@Override
	public RoleInfo getRole() {
		return role;
	}

	/**
	 * 角色登录
	 *
	 * @param role
	 *            角色
	 */
	@Override
	public void onRoleLogin(RoleInfo role) {
		try {
			// Before init the role is not kept, so the first role login after it starts the heartbeat.
			if (!checkInitialized()) {
				return;
			}
			// Only the first role per account is kept; a new role needs clearAccount or another
			// account login first.
			if (this.role != null) {
				logger.info("Role[" + role.getRoleId() + "] has logined");
				return;
			}

			this.role = role;

			// heartbeat.start creates its thread only once, so a later role login after
			// clearAccount just brings it online again.
			heartbeat.start();

			sendMessage(JsonBuilder.build("msgType", "role.login", "roleInfo", role, "loginFlag", "login"));
			onCustomEvent("whalesdk.role.login", "\u7459\u6395\u58ca\u9427\u8bf2\u7d8d");
		} catch (Exception e) {
			logger.error("error in WhaleSDK.onRoleLogin()", e);
		}
	}

	/**
	 * 充值完成
	 *
	 * @param payInfo 充值信息
	 */
	@Override
	public void onPayFinish(PaymentInfo payInfo) {
		if (payInfo == null) {
			return;
		}

		try {
			// The recharge channel comes from SdkConfig.getChannelId, so a channel id given to
			// init takes precedence over the file.
			sendMessage(JsonBuilder.build("msgType", "role.recharge", "roleInfo", role, "rechargeChannel",
					SdkConfig.getChannelId(), "payInfo", payInfo));
		} catch (Exception e) {
			logger.error("error in WhaleSDK.onPayFinish()", e);
		}
	}

	/**
	 * 自定义事件
	 *
	 * @param eventInfo 自定义事件
	 */
	@Override
	public void onEvent(EventData eventInfo) {
		if (eventInfo == null) {
			return;
		}

		try {
			sendMessage(JsonBuilder.build("msgType", "custom.event", "roleInfo", getRole(), "eventId",
					eventInfo.getEventId(), "eventDesc", eventInfo.getEventDesc(), "eventVal", eventInfo.getEventVal(),
					"eventBody", eventInfo.getEventBody()));
		} catch (Exception e) {
			logger.error("error in WhaleSDK.onEvent(EventInfo eventInfo)", e);
		}
	}

	/**
	 * 自定义事件
	 *
	 * @param name 名称
	 * @param body 内容
	 */
	@Override
	public void onCustomEvent(String name, String body) {
		// Only the description and body are set; the id and value stay at EventData's defaults.
		EventData eventInfo = new EventData();
		eventInfo.setEventDesc(name);
		eventInfo.setEventBody(body);
		onEvent(eventInfo);
	}

	/**
	 * 准备工作
	 *
	 * @param context 上下文
	 */
	private void prepare(Context context) {
	}

}
