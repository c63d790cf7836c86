/* Stand-in for ironSource's IntegrationHelper (not available here): there is nothing to check. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
    }
}
