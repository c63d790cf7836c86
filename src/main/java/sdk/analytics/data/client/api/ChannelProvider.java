/*
 * Single-method factory contract that supplies the MessageSender used for sending messages.
 */
package sdk.analytics.data.client.api;

import app.message.MessageSender;

/**
 * 创建消息发送通道
 */
public interface ChannelProvider {
	MessageSender createMessageSender();
}
