package callback;

import app.data.Session;

/**
 * Delivers session information only; no result code comes with it.
 */
public interface ProfileCallback {
    /**
     * @param session 会话信息
     */
    void onProfile(Session session);
}
