/* Stand-in for the AppsFlyer SDK's AFInAppEventType (not available here): the event-name constants the project uses. */
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
}
