package bisdk;

import sdk.analytics.data.client.api.AnalyticsSdk;
import sdk.core.WhaleSdk;

/**
 * Hands out the one analytics SDK.
 */
public class BiSdkFactory {
	public static AnalyticsSdk getSdk() {
		return WhaleSdk.getInstance();
	}
}
