/*
 * Builds org.json objects from flat alternating key/value argument lists for report messages.
 * buildInto walks the pairs and picks a handling per value type: plain values are stored under
 * their key, maps become nested objects, and RoleInfo or PaymentInfo values are spread as separate
 * fields onto the same object. Their key is ignored, and putRoleInfo, putPaymentInfo and putMap do
 * the per-type writing. Lombok's @SneakyThrows lets the checked JSONException from put escape
 * without being declared.
 */
package app.report.json;

import android.text.TextUtils;

import sdk.analytics.data.client.api.PaymentInfo;
import sdk.analytics.data.client.api.RoleInfo;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * 用键值对构建JSON对象的工具
 */
public class JsonBuilder {

	/**
	 * 利用给定的key和value创建一个对象
	 * @param keyValues key-value数组
	 */
	public static JSONObject build(Object... keyValues) {
		// Passing null makes buildInto allocate the object, so build("a", 1, "b", null, "c")
		// returns {"a":1}: the null value is skipped and the unpaired trailing "c" is dropped.
		return buildInto(null, keyValues);
	}

	/**
	 * 把给定的key和value写入对象，对象为空时新建一个
	 * @param keyValues key-value数组
	 */
	@SneakyThrows
	public static JSONObject buildInto(JSONObject json, Object... keyValues) {
		if (json == null) {
			json = new JSONObject();
		}

		if (keyValues == null) {
			return json;
		}

		// Steps two at a time, so even indexes are keys and odd indexes are values; an odd-length
		// array leaves its last key unused.
		for (int i = 0; i < keyValues.length; i += 2) {
			int next = i + 1;
			if(next >= keyValues.length){
				break;
			}
			Object value = keyValues[next];
			// Null values are skipped rather than written, so an existing entry under that key in
			// a passed-in object stays as it was.
			if(value == null){
				continue;
			}
			// The key is only read once the value is known to be non-null; a null key with a
			// non-null value throws here.
			String key = keyValues[i].toString();
			if (value instanceof String) {
				json.put(key, value.toString());
			} else if (value instanceof Integer) {
				json.put(key, ((Integer)value).intValue());
			} else if (value instanceof RoleInfo) {
				// The flattened fields go straight onto json, so the role's fields sit beside the
				// other pairs rather than under the given key.
				putRoleInfo(json, ((RoleInfo) value));
			} else if (value instanceof PaymentInfo) {
				putPaymentInfo(json, ((PaymentInfo) value));
			} else if (value instanceof JSONObject) {
				json.put(key, value);
			} else if (value instanceof Map) {
				// Both RoleInfo and PaymentInfo also write an "ext" entry; put replaces, so
				// whichever is written last wins.
				putMap(json, key, ((Map) value));
			} else {
				json.put(key, value);
			}
		}
		return json;
	}

	@SneakyThrows
	public static void putRoleInfo(JSONObject jsonObject, RoleInfo roleInfo) {
		if (roleInfo == null) {
			return;
		}
		// Empty or null strings are left out, so a missing field never appears as an empty value.
		if (!TextUtils.isEmpty(roleInfo.getRoleId())) {
			jsonObject.put("roleId", roleInfo.getRoleId());
		}
		if (!TextUtils.isEmpty(roleInfo.getRoleName())) {
			jsonObject.put("roleName", roleInfo.getRoleName());
		}
		if (!TextUtils.isEmpty(roleInfo.getRoleType())) {
			jsonObject.put("roleType", roleInfo.getRoleType());
		}
		if (!TextUtils.isEmpty(roleInfo.getZone())) {
			jsonObject.put("zone", roleInfo.getZone());
		}
		if (!TextUtils.isEmpty(roleInfo.getZoneName())) {
			jsonObject.put("zoneName", roleInfo.getZoneName());
		}
		if (!TextUtils.isEmpty(roleInfo.getServer())) {
			jsonObject.put("server", roleInfo.getServer());
		}
		if (!TextUtils.isEmpty(roleInfo.getServerName())) {
			jsonObject.put("serverName", roleInfo.getServerName());
		}
		if (!TextUtils.isEmpty(roleInfo.getRoleLevel())) {
			try {
				// Role level is stored as a number when it parses, e.g. "12" becomes 12, while
				// "abc" falls into the catch and is stored as 0.
				jsonObject.put("roleLevel", Integer.valueOf(roleInfo.getRoleLevel()).intValue());
			}catch (Exception e) {
				jsonObject.put("roleLevel", 0);
			}
		}
		if (!TextUtils.isEmpty(roleInfo.getRoleVipLevel())) {
			jsonObject.put("roleVipLevel", roleInfo.getRoleVipLevel());
		}
		if (!TextUtils.isEmpty(roleInfo.getGender())) {
			jsonObject.put("gender", roleInfo.getGender());
		}
		if (!TextUtils.isEmpty(roleInfo.getPartyName())) {
			jsonObject.put("partyName", roleInfo.getPartyName());
		}
		if (roleInfo.getExt() != null) {
			putMap(jsonObject, "ext", roleInfo.getExt());
		}
	}

	@SneakyThrows
	private static void putPaymentInfo(JSONObject jsonObject, PaymentInfo paymentInfo) {
		if (paymentInfo == null) {
			return;
		}
		if(!TextUtils.isEmpty(paymentInfo.getCurrency())){
			jsonObject.put("currency", paymentInfo.getCurrency());
		}
		// Money is written on every call, unlike the other payment fields, which are skipped when
		// empty.
		jsonObject.put("money", paymentInfo.getMoney());
		if (!TextUtils.isEmpty(paymentInfo.getGameTradeNo())) {
			jsonObject.put("gameTradeNo", paymentInfo.getGameTradeNo());
		}
		if (paymentInfo.getExt() != null) {
			putMap(jsonObject, "ext", paymentInfo.getExt());
		}
	}

	@SneakyThrows
	private static void putMap(JSONObject jsonObject, String key, Map<String, String> map) {
		if (map != null) {
			// The map becomes a nested object under key, e.g. {"ext":{"k":"v"}}.
			jsonObject.put(key, new JSONObject(map));
		}
	}

}
