/*
 * Merges message strings into one JSON array text by parsing each as a JSON object; for example
 * {"a":1} and {"b":2} become [{"a":1},{"b":2}], and an empty collection gives [].
 */
package app.message.json;

import app.message.BatchMessageBuilder;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用Json将多个消息转换（合并）成json数组结构的消息的实现类 待合并的消息必须是json结构的
 *
 */
public class JsonBatchMessageBuilder implements BatchMessageBuilder {

	/**
	 * 将多个消息字符串构建成一个批量消息字符串
	 * 
	 * @param messageSet
	 *            多个消息
	 * @return 批量消息String对象
	 */
	@Override
	public String build(Collection<String> messageSet) {
		JSONArray array = new JSONArray();
		for (String message : messageSet) {
			try {
				// One message that is not a JSON object aborts the whole build with a
				// RuntimeException.
				array.put(new JSONObject(message));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return array.toString();
	}

}
