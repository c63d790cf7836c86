package callback;

import app.data.TokenInfo;

/**
 * Reports a result code together with the prefs data.
 */
public interface PurchaseCallback {
    /**
     * @param code 结果码
     * @param prefs 回调数据
     */
    void onPurchase(int code, TokenInfo prefs);
}
