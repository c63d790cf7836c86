/*
 * Reports progress as a count reached out of a total.
 */
package callback;

public interface ProgressCallback {

    void onProgress(int progress, int total);
}
