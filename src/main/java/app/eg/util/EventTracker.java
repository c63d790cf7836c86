/*
 * Sends a named event to AppsFlyer with no extra values, logging it first when debug logging is
 * on.
 */
package app.eg.util;

import android.content.Context;

import app.tracking.AppsFlyerTracker;

/** One named event to AppsFlyer. */
public class EventTracker {

    public static void track(Context context, String event) {
        SdkUtil.log("EGSDK.Event", "track " + event);
        AppsFlyerTracker.getInstance().trackEvent(context, event, null);
    }
}
