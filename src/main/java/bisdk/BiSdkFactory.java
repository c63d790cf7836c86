package bisdk;

import sdk.analytics.data.client.api.DigestUtil;
import sdk.core.WhaleSdk;

/**
 * Hands out the one analytics SDK.
 */
public class BiSdkFactory {
	public static DigestUtil getSdk() {
		return WhaleSdk.getInstance();
	}
}
