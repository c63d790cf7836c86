/*
 * Fans each game event out to up to four analytics back ends, each gated by its own plugin switch
 * in PluginManager.pluginSwitches. Callers use the lazily created singleton, and setContext must
 * run first; SdkFacade.initContext does this from Application.onCreate, because the AppsFlyer
 * branches read the application context from the stored field. Only the AppsFlyer calls are
 * wrapped in try/catch, so a failure there is printed and the later trackers still run. An
 * exception in any other branch propagates and skips the trackers after it. JSON strings are
 * passed on unchanged, except where the primary tracker needs them parsed into its own types.
 */
package impl;

import android.content.Context;
import android.os.Bundle;

import sdk.analytics.data.client.api.EventData;
import sdk.analytics.data.client.api.PaymentInfo;
import sdk.analytics.data.client.api.RoleInfo;

import app.eg.util.AnalyticsJsonParser;
import app.firebase.FirebaseBridge;
import app.login.FacebookLogin;
import app.plugin.PluginManager;
import app.tracking.AppsFlyerTracker;
import app.tracking.KsBiTracker;

/**
 * 事件追踪类
 * 按插件开关将游戏内事件分发到各统计平台
 */
public class EventTracker {

    /**
     * Created on the first getInstance call and then shared by every caller, along with the
     * context it holds.
     */
    private static EventTracker instance;
    /**
     * Set by setContext; only the AppsFlyer branches read it, through getApplicationContext().
     */
    private Context context;

    private EventTracker() {}

    /**
     * Each switch is read from PluginManager on every call, so whether a tracker fires depends on
     * the switch values at the moment of the event.
     */
    private boolean isPrimaryTrackerEnabled() {
        return PluginManager.pluginSwitches.isPrimaryTrackerEnabled();
    }

    private boolean isAppsFlyerEnabled() {
        return PluginManager.pluginSwitches.isAppsFlyerEnabled();
    }

    private boolean isCustomTrackerEnabled() {
        return PluginManager.pluginSwitches.isCustomTrackerEnabled();
    }

    private boolean isFacebookEnabled() {
        return PluginManager.pluginSwitches.isFacebookEnabled();
    }

    /**
     * 获取单例实例
     * @return EventTracker实例
     */
    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * 设置Context
     * @param context Context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 记录角色登录事件
     * @param json 角色信息JSON
     */
    public void trackRoleLogin(String json) {
        if (isPrimaryTrackerEnabled()) {
            // Only the primary tracker gets a parsed RoleInfo; AppsFlyer, Firebase and Facebook
            // receive the raw JSON string.
            RoleInfo roleInfo = AnalyticsJsonParser.parseRole(json);
            KsBiTracker.getInstance().roleLogin(roleInfo);
        }
        if (isAppsFlyerEnabled()) {
            try {
                AppsFlyerTracker.getInstance().trackEvent(context.getApplicationContext(), "af_role_login", json);
            } catch (NullPointerException e) {
                // One way to get here is a context that is still null because setContext has not
                // run; the trace is printed and the remaining trackers still receive the event.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isCustomTrackerEnabled()) {
            FirebaseBridge.getInstance().logFirebaseEvent("role_login", json);
        }
        if (isFacebookEnabled()) {
            FacebookLogin.getInstance().logEventWithParams("fb_role_login", json);
        }
    }

    /**
     * 记录等级更新事件
     * @param param 参数名
     * @param value 等级值
     */
    public void trackLevelValue(String param, long value) {
        if (isPrimaryTrackerEnabled()) {
            // The primary tracker takes the level as text, so 12 becomes "12"; param is used only
            // by the Firebase branch.
            KsBiTracker.getInstance().roleLevelUp(String.valueOf(value));
        }
        if (isAppsFlyerEnabled()) {
            try {
                // The long is narrowed to int, so values past the int range wrap; for example
                // 4294967297 becomes 1. The same cast feeds the Facebook level below.
                AppsFlyerTracker.getInstance().trackAfLevel(context.getApplicationContext(), (int) value);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isCustomTrackerEnabled()) {
            FirebaseBridge.getInstance().logLevelUp(param, value);
        }
        if (isFacebookEnabled()) {
            FacebookLogin.getInstance().setLoggerLevel((int) value);
        }
    }

    /**
     * 记录新手教程开始事件
     */
    public void trackTutorialBegin() {
        if (isPrimaryTrackerEnabled()) {
            KsBiTracker.getInstance().logCustomEvent("tutorial_begin", "TutorialBegin");
        }
        if (isAppsFlyerEnabled()) {
            try {
                // Tutorial events carry no data, so AppsFlyer gets null parameters.
                AppsFlyerTracker.getInstance().trackEvent(context.getApplicationContext(), "tutorial_begin", null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isCustomTrackerEnabled()) {
            FirebaseBridge.getInstance().logTutorialBegin();
        }
        if (isFacebookEnabled()) {
            FacebookLogin.getInstance().logEvent("tutorial_begin");
        }
    }

    /**
     * 记录新手教程结束事件
     */
    public void trackTutorialEnd() {
        if (isPrimaryTrackerEnabled()) {
            KsBiTracker.getInstance().logCustomEvent("tutorial_end", "TutorialEnd");
        }
        if (isAppsFlyerEnabled()) {
            try {
                AppsFlyerTracker.getInstance().trackEvent(context.getApplicationContext(), "tutorial_end", null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isCustomTrackerEnabled()) {
            FirebaseBridge.getInstance().logTutorialEnd();
        }
        if (isFacebookEnabled()) {
            // Facebook uses its dedicated tutorial call here, unlike trackTutorialBegin, which
            // goes through logEvent.
            FacebookLogin.getInstance().logTutorial();
        }
    }

    /**
     * 记录购买事件
     * @param json 支付信息JSON
     */
    public void trackPurchaseEvent(String json) {
        // Purchases reach only the primary tracker and AppsFlyer; the Firebase and Facebook
        // switches are not consulted in this method.
        if (isPrimaryTrackerEnabled()) {
            PaymentInfo paymentInfo = AnalyticsJsonParser.parsePayment(json);
            KsBiTracker.getInstance().logPayFinish(paymentInfo);
        }
        if (isAppsFlyerEnabled()) {
            try {
                AppsFlyerTracker.getInstance().trackPurchase(context.getApplicationContext(), json);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录自定义事件
     * @param event 事件名
     * @param info 事件信息
     */
    public void trackCustomEvent(String event, String info) {
        if (isPrimaryTrackerEnabled()) {
            KsBiTracker.getInstance().logCustomEvent(event, info);
        }
        if (isAppsFlyerEnabled()) {
            try {
                // info is placed verbatim after the colon without quotes, so info "1001" gives
                // {"eventId":1001}.
                String param = "{\"eventId\":" + info + "}";
                AppsFlyerTracker.getInstance().trackEvent(context.getApplicationContext(), event, param);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isCustomTrackerEnabled()) {
            Bundle bundle = new Bundle();
            // The bundle key is the event name itself, so the Firebase event carries one string
            // parameter named after the event, holding info.
            bundle.putString(event, info);
            FirebaseBridge.getInstance().logCustomEvent(event, bundle);
        }
        if (isFacebookEnabled()) {
            // Facebook receives only the event name; info is not passed on.
            FacebookLogin.getInstance().logEvent(event);
        }
    }

    /**
     * 记录带数值的事件
     * @param event 事件名
     * @param info 事件信息JSON
     */
    public void trackEventWithValue(String event, String info) {
        if (isPrimaryTrackerEnabled()) {
            // The primary tracker needs info parsed into EventData, while AppsFlyer, Firebase and
            // Facebook take the same JSON string as it is.
            EventData eventData = AnalyticsJsonParser.parseEvent(info);
            KsBiTracker.getInstance().logCustomEventWithInfo(eventData);
        }
        if (isAppsFlyerEnabled()) {
            try {
                AppsFlyerTracker.getInstance().trackEvent(context.getApplicationContext(), event, info);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isCustomTrackerEnabled()) {
            FirebaseBridge.getInstance().logFirebaseEvent(event, info);
        }
        if (isFacebookEnabled()) {
            FacebookLogin.getInstance().logEventWithParams(event, info);
        }
    }
}
