/*
 * Builds the send pipeline for analytics messages as a chain of wrappers, outermost first: common
 * attributes, asynchronous hand-off, strategy filtering, batching with a backup store, resending
 * with a primary store, encryption, signing and finally the HTTP post. Encryption and signing both
 * get the same sign value, derived from the app id. Each call to createMessageSender builds a
 * fresh chain and new stores, replacing those held in the fields.
 */
package app.message2;

import android.content.Context;

import app.message.MessageSender;
import app.message.sender.AsyncMessageSender;
import app.message.sender.BatchMessageSender;
import app.message.sender.EncryptHttpMessageSender;
import app.message.sender.ResendableMessageSender;
import app.message.sender.SignHttpMessageSender;
import app.message.sender.SimpleHttpMessageSender;
import app.message.MessageStore;
import app.message.store.SqliteBackupMessageStore;
import app.message.store.SqliteMessageStore;
import app.report.strategy.FilteredMessageSender;
import app.util.DigestUtil;
import app.util.Logger;
import sdk.analytics.data.client.api.ChannelProvider;
import sdk.core.Heartbeat;
import sdk.core.SdkConfig;
import sdk.core.WhaleSdk;

public class MessageChannelFactory implements ChannelProvider {
    private static final Logger log = new Logger(MessageChannelFactory.class.getName());
    private Context context = null;
    private Heartbeat heartbeat = null;
    private WhaleSdk sdk = null;
    private MessageStore primaryStore = null;
    private MessageStore secondaryStore = null;


    public MessageChannelFactory(Context context, Heartbeat heartbeat, WhaleSdk sdk) {
        this.context = context;
        this.heartbeat = heartbeat;
        this.sdk = sdk;
    }



    private String buildSign() {
        // The app id with a fixed suffix is digested and lower-cased, and the result is passed to
        // both the signer and the encrypting sender.
        String sign = SdkConfig.getAppId()+"APP_SECRET_PLACEHOLDER";
        return  DigestUtil.digest(sign).toLowerCase();
    }

    @Override
    public MessageSender createMessageSender() {
        // The target is the data URL plus the batch push path, with the app id in the query, e.g.
        // app id 7 gives "...batchpush?appId=7".
        String url = SdkConfig.getDataUrl() + "/bisdk/batchpush?appId=" + SdkConfig.getAppId();
        String sign = buildSign();

         SimpleHttpMessageSender httpSender = new SimpleHttpMessageSender();
         SignHttpMessageSender signer = new SignHttpMessageSender(httpSender, sign);
         signer.setSignEnabled(true);
         EncryptHttpMessageSender encryptedPoster =
                 new EncryptHttpMessageSender(signer, url, sign);
        encryptedPoster.setEncryptEnabled(true);

        // 需要ASYNC, SIGN, ENCRYPT, HTTP, BATCH, RESEND, STORE


        // 创建primaryStore
         primaryStore = new SqliteMessageStore(context, "whalesdk_message_db");
         // 创建重发机制MessageSender
        ResendableMessageSender resendMessageSender = new ResendableMessageSender(encryptedPoster, primaryStore);

        // 创建secondaryStore
        secondaryStore = new SqliteBackupMessageStore(context, "whalesdk_message_db");
        // 创建批量发送机制
        BatchMessageSender batchMessageSender = new BatchMessageSender(resendMessageSender, secondaryStore);
        // The SDK object serves as the builder's version provider, so its version fills the
        // header's data version field.
        batchMessageSender.setMessageBuilder(new BatchMessageBuilder(context, sdk));

        // 根据策略进行对信息过滤
        FilteredMessageSender filteredMessageSender = new FilteredMessageSender(context, batchMessageSender,
                SdkConfig.getStrategyUrl(), SdkConfig.getAppId());


        // 异步发送
        AsyncMessageSender asyncMessageSender = new AsyncMessageSender(filteredMessageSender);

        // 顶层: 给信息添加公共字段
        return new AttributedMessageSender(asyncMessageSender, heartbeat, sdk);
    }
}
