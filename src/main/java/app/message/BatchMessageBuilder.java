package app.message;

import java.util.Collection;

/**
 * 批量消息String对象构建器接口
 *
 */
public interface BatchMessageBuilder {
	/**
	 * 将多个消息字符串构建成一个批量消息字符串
	 * 
	 * @param stringSet
	 *            多个消息
	 * @return 批量消息String对象
	 */
	public String build(Collection<String> stringSet);
}
