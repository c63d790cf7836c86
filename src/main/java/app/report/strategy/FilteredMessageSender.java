/*
 * Wraps another MessageSender and drops messages that the MessageFilter marks as excluded,
 * forwarding all others unchanged; building it also starts the filter's strategy loading.
 */
package app.report.strategy;

import android.content.Context;

import app.message.MessageSender;

/**
 * 消息排除器，根据交换的策略排除某些消息
 */
public class FilteredMessageSender implements MessageSender {

  private MessageSender messageSender = null;

  private MessageFilter messageFilter = null;

  public FilteredMessageSender(Context context, MessageSender messageSender, String baseUrl, String appId) {
    // The sender is required at construction, so send never has to check it.
    if (messageSender == null) {
      throw new RuntimeException("messageSender is null.");
    }

    this.messageSender = messageSender;
    this.messageFilter = new MessageFilter(context, baseUrl, appId);
  }


  private boolean isExcluded(String msg) {
    return messageFilter.isExcluded(msg);
  }

  @Override
  public void send(final String msg) {
    if (isExcluded(msg)) {
      return;
    }
    messageSender.send(msg);
  }

}
