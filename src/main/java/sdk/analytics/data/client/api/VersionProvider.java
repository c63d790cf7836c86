/*
 * Version getter returning Object; AnalyticsSdk narrows the return type to String.
 */
package sdk.analytics.data.client.api;

/**
 * 提供数据版本号
 */
public interface VersionProvider {
	Object getVersion();
}
