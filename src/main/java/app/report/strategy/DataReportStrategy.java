/*
 * Holds a server-provided report strategy as a string map that is shared, through a static field,
 * by every instance. The constructor starts a background thread that waits a second, applies the
 * copy cached in preferences, then waits a random 5 to 25 minutes before fetching from baseUrl,
 * applying and re-caching the result. Until something is loaded, getValue returns null for every
 * key.
 */
package app.report.strategy;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.base.core.api.report.json.PrefUtil;
import app.util.HttpUtil;
import app.util.Logger;
import app.util.ThreadUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报策略
 */
public class DataReportStrategy {
	private static final Logger LOG = new Logger(DataReportStrategy.class.getName());

	private static String STRATEGY_KEY = "data_report_strategy";

	/**
	 * Static, so a strategy applied by any instance replaces the one seen by all others.
	 */
	private static Map<String, String> strategyMap = null;
	private Context context = null;
	private String baseUrl = null;
	private String appId = null;


	public DataReportStrategy(Context context, String baseUrl, String appId) {
		this.baseUrl = baseUrl;
		this.appId = appId;
		this.context = context;
		// Loading runs off the calling thread, so the constructor returns before any strategy is
		// available.
		startUpdateThread();
	}

	private void startUpdateThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateStrategy();
			}
		}, "UPDATE-WHALE_SDK_STRATEGY-THREAD"
		).start();
	}

	private void updateStrategy() {
		try {
			ThreadUtil.sleep(1000);
			loadCachedStrategy();

			// 随机等待5到25分钟后再从服务器拉取策略
			ThreadUtil.sleep((Math.abs((int) (Math.random() * 20.0 * 60.0)) + 300) * 1000);

			fetchStrategy();
		} catch (Exception e) {
			LOG.error("error when DataReportStrategy.updateStrategy()", e);
		}
	}


	public void fetchStrategy() {
		String url = this.baseUrl + "?appId=" + appId;
		String str = HttpUtil.get(url);
		applyStrategy(str);
		// The raw response is cached after it is applied, so the next start's loadCachedStrategy
		// sees it.
		PrefUtil.put(context, "whalesdk_strategy", STRATEGY_KEY, str);
	}

	public void loadCachedStrategy() {
		String str = PrefUtil.get(context, "whalesdk_strategy", STRATEGY_KEY);
		applyStrategy(str);
	}

	@SneakyThrows
	private Map<String, String> parseToMap(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> iterator = jsonObject.keys();
		while( iterator.hasNext() ){
			String key = iterator.next();
			map.put(key, jsonObject.getString(key));
		}
		return map;
	}


	/**
	 * An empty or null string keeps the previous map, while unparseable JSON replaces it with an
	 * empty map, clearing every value.
	 */
	private synchronized void applyStrategy(String str) {
		Map<String, String> map = null;
		if (!TextUtils.isEmpty(str)) {
			try {
				map = parseToMap(new JSONObject(str));
			} catch (JSONException e) {
				LOG.warn("error when MessageFilter.initDataReportStrategyConfig");
				map = new HashMap<String, String>();
			}
			strategyMap = map;
		}
	}

	public synchronized String getValue(String key) {
		if (strategyMap == null) {
			return null;
		}
		return strategyMap.get(key);
	}


}
