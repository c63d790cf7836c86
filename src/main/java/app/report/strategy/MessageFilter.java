/*
 * Decides whether a JSON message should be dropped, using a comma-separated "exclude" value from a
 * DataReportStrategy it creates itself. A message is excluded when its msgType is listed, or, for
 * "custom.event", when "custom.event.<eventId>" is listed.
 */
package app.report.strategy;

import android.content.Context;
import android.text.TextUtils;

import app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息排除器，根据交换的策略排除某些消息
 */
public class MessageFilter {
	private static final Logger LOG = new Logger(MessageFilter.class.getName());

	private DataReportStrategy strategy = null;

	public MessageFilter(Context context, String baseUrl, String appId) {
		strategy = new DataReportStrategy(context, baseUrl, appId);
	}

	public boolean isExcluded(String msg) {
		boolean exclude = false;
		try {
			JSONObject json = new JSONObject(msg);
			String msgType = json.getString("msgType");
			List<String> list = getExcludeList();
			// Entries are compared exactly; split does not trim, so "a, b" yields " b", which
			// never matches "b".
			exclude = list.contains(msgType);
			if ("custom.event".equals(msgType) && !exclude) {
				String eventId = json.getString("eventId");
				exclude = list.contains(msgType + "." + eventId);
			}
		} catch (Exception e) {
			LOG.info("error when MessageFilter.exclude()", e);
		}
		return exclude;
	}

	private List<String> getExcludeList() {
		String excludeListStr = strategy.getValue("exclude");
		// With no strategy loaded yet, getValue returns null and nothing is excluded.
		if (TextUtils.isEmpty(excludeListStr)) {
			return Collections.emptyList();
		}

		String[] array = excludeListStr.split(",");
		if (array == null) {
			return Collections.emptyList();
		}
		List<String> list = new ArrayList<String>();
		Collections.addAll(list, array);
		return list;
	}

}
