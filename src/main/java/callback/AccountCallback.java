package callback;

import app.data.Profile;

/**
 * Receives a business code together with the profile it refers to.
 */
public interface AccountCallback {
    /**
     * @param code 业务码
     * @param profile 用户信息
     */
    void onAccount(int code, Profile profile);
}
