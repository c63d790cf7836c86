/*
 * Holds the SDK configuration loaded from the sdk_config.properties asset, in static state shared
 * by the whole process. init must run first: it stores the context and the optional app and
 * channel ids, reloads the file, rebuilds the cache of extra keys, copies selected keys into the
 * private "xgsdk" SharedPreferences, and then fails if no app id results. The getters read from
 * the loaded Properties, with app id and channel id preferring non-empty values passed to init,
 * and some keys falling back to defaults. Reads of the properties synchronize on the class.
 */
package sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SdkConfig {

	public static enum Platform {
		ANDROID, UNITY3D, COCOS2DX
	}

	private static final Logger LOG = new Logger(SdkConfig.class.getName());

	/**
	 * 配置
	 */
	private static Properties properties = new Properties();

	/**
	 * 缓存
	 */
	private static Map<String, String> cache = null;

	/**
	 * 已知的属性key列表
	 */
	private static List<String> knownKeys = new ArrayList<String>();

	/**
	 * 上下文, 为了读取与保存配置
	 */
	private static Context context = null;

	/**
	 * 允许手动指定app id
	 */
	private static String appIdOverride = null;

	/**
	 * 允许手动指定渠道id
	 */
	private static String channelIdOverride = null;

	static {
		// The keys listed here are left out of the cache built by collectXgProperties; XgChannelId
		// is not among them, so it does land in the cache.
		knownKeys.add("XgAppId");
		knownKeys.add("XgAppKey");
		knownKeys.add("XgAuthUrl");
		knownKeys.add("XgRechargeUrl");
		knownKeys.add("XgDataUrl");
		knownKeys.add("XgBuildNumber");
		knownKeys.add("XgPlanId");
		knownKeys.add("XgPortalUrl");
		knownKeys.add("XgOrientation");
		knownKeys.add("XgAdChannelId");
	}

	/**
	 * 应用ID
	 *
	 * @return 应用ID
	 */
	public static String getAppId() {
		// TextUtils.isEmpty treats both null and "" as empty, so passing either to init falls back
		// to the XgAppId property.
		if (!TextUtils.isEmpty(appIdOverride)) {
			return appIdOverride;
		}
		return readProperty("XgAppId");
	}

	/**
	 * 渠道ID 在sdk_config.properties文件中读取
	 *
	 * @return 渠道ID
	 */
	public static String getChannelId() {
		if (!TextUtils.isEmpty(channelIdOverride)) {
			return channelIdOverride;
		}
		return readProperty("XgChannelId");
	}

	/**
	 * 取构建号
	 *
	 * @return 构建号
	 */
	public static String getBuildNumber() {
		return readProperty("XgBuildNumber");
	}

	/**
	 * 玩家行为数据的上报地址
	 *
	 * @return 数据上报地址
	 */
	public static String getDataUrl() {
		// readPropertyOrDefault also returns the default when the key is present but blank.
		return readPropertyOrDefault("XgDataUrl", "http://report.example");
	}

	/**
	 * 获取当前sdk的版本
	 *
	 * @return 版本
	 */
	public static String getSdkVersion() {
		return readProperty("sdkVersion");
	}

	/**
	 * 获取策略地址
	 *
	 * @return 策略地址
	 */
	public static String getStrategyUrl() {
		return readPropertyOrDefault("DataReportStrategyServerUrl",
				"http://203.0.113.10:7071/strategy/service/config.do");

	}

	/**
	 * 取缓存的属性
	 * 
	 * @return 缓存的配置
	 */
	public static synchronized Map<String, String> getCachedConfig() {
		// Null until init has run; each init replaces it with a newly built map.
		return cache;
	}

	/**
	 * 持久化配置
	 */
	private static void persistProperties() {
		savePrefs(collectPrefixedProperties());
	}

	/**
	 * 初始化配置, 在读取系统属性前要先调用此函数
	 *
	 * @param context 上下文
	 */
	public static void init(Context context, String appId, String channelId) {
		try {
			// These are assigned before the file is read, so they stay set even if loading then
			// fails.
			appIdOverride = appId;
			channelIdOverride = channelId;
			// 如果传入的值不为空，则使用传入的值
			SdkConfig.context = context;
			// 清除原有的属性
			properties.clear();
			// The file is always read; a given app or channel id wins over its value there.
			// 重新加载配置文件
			try (InputStream in = context.getAssets().open("sdk_config.properties")) {
				properties.load(in);
			}
			// 重置缓存
			cache = collectXgProperties();
			// 持久化属性
			persistProperties();
		} catch (IOException e) {
			LOG.error("failed to load config properties from sdk_config.properties", e);
			// Any IOException, including a missing asset, is rethrown unchecked, so the app id
			// check below is reached only after a successful load.
			throw new RuntimeException("failed to load config properties from sdk_config.properties", e);
		}

		// 检验appId
		if (TextUtils.isEmpty(getAppId())) {
			LOG.warn("can not find XgAppId");
			throw new RuntimeException("can not find XgAppId");
		} else {
			LOG.debug("XgAppId is " + SdkConfig.getAppId());
		}
	}

	/**
	 * 收集的配置
	 *
	 * @return 收集的配置
	 */
	private static synchronized Map<String, String> collectXgProperties() {
		Map<String, String> configMap = new HashMap<String, String>();
		for (Object key : properties.keySet()) {
			if (key == null) {
				continue;
			}
			String keyStr = key.toString();
			// The xg prefix is matched in any case, but knownKeys is checked with exact spelling;
			// for example "xgappid" in lower case would be cached while "XgAppId" is not.
			if (keyStr.toLowerCase().startsWith("xg") && !knownKeys.contains(keyStr)) {
				configMap.put(keyStr, readProperty(keyStr));
			}
		}
		return configMap;
	}

	/**
	 * 收集的配置
	 *
	 * @return 收集的配置
	 */
	private static synchronized Map<String, String> collectPrefixedProperties() {
		Map<String, String> configMap = new HashMap<String, String>();
		for (Object key : properties.keySet()) {
			String keyStr = key.toString();

			// 需要复制到prefs的属性...
			if (keyStr.toLowerCase().equals("xgadchannelid")) {
				// Any casing of xgadchannelid is stored under the fixed key XgAdChannelId, whereas
				// keys with the pxg prefix keep their own spelling.
				configMap.put("XgAdChannelId", readProperty(keyStr));
			}

			if (keyStr.toLowerCase().startsWith("pxg")) {
				configMap.put(keyStr, readProperty(keyStr));
			}
		}
		return configMap;
	}

	/**
	 * 收集的配置
	 *
	 * @return 收集的配置
	 */
	public static Map<String, String> getPrefixedPrefs() {
		Map<String, String> configMap = new HashMap<String, String>();

		// Reads the same "xgsdk" preferences that putPref writes; since no shown code removes
		// entries, pxg keys saved by earlier init calls are returned too.
		SharedPreferences prefs = context.getSharedPreferences("xgsdk", Context.MODE_PRIVATE);
		Map<String, ?> prefsMap = prefs.getAll();
		for (String key : prefsMap.keySet()) {
			if (key == null) {
				continue;
			}
			if (key.toLowerCase().startsWith("pxg")) {

				Object value = prefsMap.get(key);
				if (value != null) {
					// Non-string preference values are returned through toString; entries with
					// null values are skipped.
					configMap.put(key, value.toString());
				}
			}
		}
		return configMap;
	}

	private static void putPref(String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("xgsdk", Context.MODE_PRIVATE);
		// A commit happens only when the stored value differs, so unchanged keys cost no write;
		// commit writes synchronously.
		String valueStr = prefs.getString(key, null);
		if (valueStr == null || !valueStr.equals(value)) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(key, value);
			edit.commit();
		}
	}

	private static void savePrefs(Map<String, String> configMap) {
		if (configMap == null) {
			return;
		}

		for (String key : configMap.keySet()) {
			if (key == null) {
				continue;
			}
			putPref(key, configMap.get(key));
		}
	}

	/**
	 * 从配置中获取指定key的属性
	 *
	 * @param key 属性的key
	 * @return 属性
	 */
	private static synchronized String readProperty(String key) {
		if (key == null) {
			return null;
		}
		return properties.getProperty(key);
	}

	/**
	 * 从配置中获取指定key的属性, 如果属性不存在, 则返回指定的默认值
	 *
	 * @param key          key
	 * @param defaultValue defaultValue
	 * @return value
	 */
	public static synchronized String readPropertyOrDefault(String key, String defaultValue) {
		if (key == null) {
			return null;
		}
		String value = properties.getProperty(key);
		// Example: a key that is missing, or set to an empty string in the file, yields
		// defaultValue; a null key returns null, not the default.
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}

}
