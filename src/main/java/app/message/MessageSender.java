package app.message;

/**
 * 普通消息发送接口
 *
 */
public interface MessageSender {
	/**
	 * 发送一条消息以String表示
	 * 
	 * @param message
	 *            消息String对象
	 */
	public void send(String message);
}
