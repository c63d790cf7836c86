/*
 * Plain mutable holder for one custom event, with each field null until set. The setters do no
 * checking, so the value keeps whatever runtime type the caller passes in.
 */
package sdk.analytics.data.client.api;

/**
 * 自定义事件
 */
public class EventData {
	private String eventId;
	private String eventDesc;
	/**
	 * 事件值, 数字或文本, 原样写入消息
	 */
	private Object eventVal;
	private String eventBody;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public Object getEventVal() {
		return eventVal;
	}

	public void setEventVal(Object eventVal) {
		this.eventVal = eventVal;
	}

	public String getEventBody() {
		return eventBody;
	}

	public void setEventBody(String eventBody) {
		this.eventBody = eventBody;
	}
}
