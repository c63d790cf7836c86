/*
 * Adds common fields to each outgoing JSON message and passes it to the next sender in the chain.
 * send parses the text and adds a fresh message id, a local timestamp and a process-wide sequence
 * number. When they are present, it also adds the account id with its auth token and the session
 * id, then forwards the re-serialized object.
 */
package app.message2;

import android.text.TextUtils;

import app.message.MessageSender;
import app.util.Logger;
import sdk.core.Heartbeat;
import sdk.core.WhaleSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributedMessageSender implements MessageSender {
    private static final Logger log = new Logger(AttributedMessageSender.class.getName());
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * Static, so every instance shares one sequence, which restarts with the process; the first
     * message gets 1.
     */
    private static AtomicLong msgSeq = new AtomicLong();
    private MessageSender next = null;
    private Heartbeat session = null;
    private WhaleSdk account = null;

    public AttributedMessageSender(MessageSender next, Heartbeat session, WhaleSdk account) {
        this.next = next;
        this.session = session;
        this.account = account;
    }

    @Override
    public void send(String jsonData) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonData);
            putCommonAttributes(jsonObject);
        } catch (JSONException e) {
            log.warn("Error when build JSONObject with param:"+jsonData+", exception.message:"+e.getMessage());
            // Text that is not a JSON object is dropped here with a warning and never reaches the
            // next sender.
            return;
        }

        this.next.send(jsonObject.toString());
    }

    /** 在消息中添加一些公用字段 */
    private void putCommonAttributes(JSONObject object) {
        try {
            object.put("msgId", UUID.randomUUID().toString());
            // SimpleDateFormat is not thread-safe, so the shared formatter is locked while it
            // formats.
            synchronized (timeFormat) {
                object.put("timestamp", timeFormat.format(new Date()));
            }
            object.put("msgSeq", msgSeq.incrementAndGet());
            final String accountId = account.getAccountId();
            // The auth token is sent only together with a non-empty account id.
            if (!TextUtils.isEmpty(accountId)) {
                object.put("accountId", accountId);
                object.put("xgAuthToken", account.getAuthToken());
            }
            final String sessionId = session.getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                object.put("onlineSessionId", sessionId);
            }
        } catch (JSONException e) {
            log.warn("Error when putCommonAttributes, exception.message:"+e.getMessage());
        }
    }
}
