package callback;

import app.data.Batch;

/**
 * Receives a business code together with its batch data.
 */
public interface StateCallback {
    /**
     * @param code 业务码
     * @param batch 回调数据
     */
    void onState(int code, Batch batch);
}
