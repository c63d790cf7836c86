/* Stand-in for the AppsFlyer SDK's AppsFlyerLib (not available here): init and startTracking
 * are recorded, and every tracked event (name and values) is kept in the static EVENTS list so a
 * run can read it. Nothing is sent anywhere. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());
    public static String devKey;
    public static boolean tracking;

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        return this;
    }

    public void startTracking(Application application) {
        tracking = true;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        EVENTS.add(new Event(eventName, eventValues == null ? null : new HashMap<String, Object>(eventValues)));
    }
}
