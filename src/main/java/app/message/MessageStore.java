package app.message;

import java.util.Map;
import java.util.Set;

/**
 * 消息存储接口
 *
 */
public interface MessageStore {
	/**
	 * 得到消息的数量
	 * 
	 * @return 消息的数量
	 */
	public long count();

	/**
	 * 批量获得消息
	 * 
	 * @param limit
	 *            最大获取数量
	 * @return Map对象，里面有ID->消息内容的映射关系
	 */
	public Map<String, String> getMessages(long limit);

	/**
	 * 添加一个消息给消息存储
	 * 
	 * @param message
	 *            消息内容
	 */
	public void add(String message);

	/**
	 * 批量删除消息
	 * 
	 * @param ids
	 *            消息ID编号集合
	 */
	public void removeAll(Set<String> ids);

	/**
	 * 删除一条消息
	 * 
	 * @param id
	 *            要删除的消息ID编号
	 */
	public void remove(String id);
}
