/*
 * Single no-argument callback; report returns nothing, so implementations work only through side
 * effects.
 */
package sdk.analytics.data.client.api;

/**
 * 初始化后自动上报事件
 */
public interface AutoReporter {
	void report();
}
