/*
 * Wraps the AppsFlyer SDK behind a single lazily created instance. init registers a conversion
 * listener and then starts tracking; that listener only writes each attribution or conversion
 * entry to the debug log. The track methods send named events through AppsFlyerLib.getInstance(),
 * the same SDK object that init configures. Event parameters arrive as a string that
 * EventParamParser turns into a map. trackPurchase and trackRegist fix the event type to the SDK's
 * purchase and registration constants.
 */
package com.velberia.market.appsflyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.plugin.util.EventParamParser;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class SGAppsFlyerPlugin {
    private static final String TAG = "SGAppsFlyerPlugin";

    private SGAppsFlyerPlugin() {
    }

    /**
     * Holder idiom: the JVM loads this nested class, and so creates INSTANCE, only on the first
     * getInstance call, and class initialization makes that creation happen once even across
     * threads.
     */
    private static class SGAppFlyerPluginHelper {
        private static SGAppsFlyerPlugin INSTANCE = new SGAppsFlyerPlugin();
    }

    public static SGAppsFlyerPlugin getInstance() {
        return SGAppFlyerPluginHelper.INSTANCE;
    }

    public void init(String devKey, Context context, Application application) {
        // The callbacks keep nothing; each received key and value is only written to the log, so
        // attribution data is not passed on to callers.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + s);

            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d("LOG_TAG", "error getting conversion data: " + s);

            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                for (String attrName : map.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + map.get(attrName));
                }
            }
        };

        // The key and listener are registered first, and tracking is then started against the
        // Application.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, context);
        AppsFlyerLib.getInstance().startTracking(application);

    }

    /**
     * A null or empty name returns early with an error log. Otherwise the parsed map is passed to
     * the SDK as returned, with no null check. The application context is used, and any exception
     * from the SDK call is printed and swallowed rather than reaching the caller.
     */
    public void trackEvent(Context context, String eventName, String eventParam) {
        // event name
        if (TextUtils.isEmpty(eventName)) {
            Log.e(TAG, "the event name can not be null");
            return;
        }
        // value
        Map<String, Object> valueMap = EventParamParser.parseToMap(eventParam);
        try {
            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), eventName, valueMap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackPurchase(Context context, String eventParam) {
        // value
        Map<String, Object> valueMap = EventParamParser.parseToMap(eventParam);
        // A null parse result becomes an empty map, so the purchase event is still sent, just
        // without parameters. Unlike trackEvent, the given context is passed directly and
        // exceptions from the SDK reach the caller.
        if (valueMap == null) {
            valueMap = new HashMap<>();
        }
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, valueMap);
    }

    public void trackRegist(Context context, String signUpMethod) {
        // Routes through trackEvent, so the same name check, parsing and exception handling apply.
        // The value is spliced into the string text unchanged.
        trackEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, "{\"sign_up_method\":" + signUpMethod + "}");
    }
}
