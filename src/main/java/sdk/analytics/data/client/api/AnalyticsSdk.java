/*
 * Reporting contract covering lifecycle, account and role logins, level-ups, payments and events,
 * plus the current role; getVersion narrows VersionProvider's Object return to String.
 */
package sdk.analytics.data.client.api;

import android.content.Context;

/**
 * 数据上报入口; 也是提供角色信息和数据版本号的对象
 */
public interface AnalyticsSdk extends VersionProvider {
	void init(Context context);

	void onPause();

	void onResume();

	void onRoleLevelUp(String roleLevel);

	@Override
	String getVersion();

	void onAccountLogin(String accountId);

	RoleInfo getRole();

	void onRoleLogin(RoleInfo role);

	void onPayFinish(PaymentInfo payInfo);

	void onEvent(EventData eventInfo);

	void onCustomEvent(String name, String body);
}
