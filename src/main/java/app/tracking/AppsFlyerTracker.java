/*
 * Forwards tracking calls by reflection to an AppsFlyer plugin object. The plugin is fetched once,
 * when the singleton is built, and only if the AppsFlyer switch is on. Every call checks
 * isAvailable first and logs a warning instead of calling when the plugin is missing. init also
 * passes the dev key from SdkConfig along with the context and application.
 */
package app.tracking;

import android.app.Application;
import android.content.Context;

import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;
import app.plugin.SdkConfig;
import app.plugin.util.SdkLog;

public class AppsFlyerTracker extends PluginReflectApi {
    private Object sdk;
    private AppsFlyerTracker(){
        if(PluginManager.pluginSwitches.isAppsFlyerEnabled()){
            sdk = PluginManager.peekInstance().getPlugin(PluginConfig.appsflyerKey);
        }
    }
    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * runs the constructor exactly once.
     */
    private static class SingletonHolder {
        private static final AppsFlyerTracker instance = new AppsFlyerTracker();
    }
    public static AppsFlyerTracker getInstance(){
        return SingletonHolder.instance;
    }

    public void init(Context context, Application application){
        if (isAvailable()){
            String key = SdkConfig.getAfDevKey();
            invokeMethodWithArgs(this.sdk,"init", new Class[]{String.class,Context.class,Application.class},new Object[]{key,context,application});
        }
    }

    public void trackRegistration(Context context,String method){
        if (isAvailable()){
            // The reflective name "trackRegist" must match the plugin's method exactly.
            invokeMethodWithArgs(this.sdk,"trackRegist", new Class[]{Context.class,String.class},new Object[]{context,method});
        }
    }
    public void trackEvent(Context context,String eventName,String param){
        if (isAvailable()){
            invokeMethodWithArgs(this.sdk,"trackEvent", new Class[]{Context.class,String.class,String.class},new Object[]{context,eventName,param});
        }
    }
    public void trackPurchase(Context context,String payInfo){
        if (isAvailable()){
            invokeMethodWithArgs(this.sdk,"trackPurchase", new Class[]{Context.class,String.class},new Object[]{context,payInfo});
        }
    }
    public void trackAfLevel(Context context,int level){
        // Builds the JSON by concatenation, e.g. level 5 gives {"af_level":5}.
        String eventValue = "{\"af_level\":"+level+"}";
        if (isAvailable()){
            // Routes through trackEvent, which checks isAvailable again before the reflective
            // call.
            trackEvent(context,"af_level_achieved",eventValue);
        }

    }

    private boolean isAvailable(){
        if (this.sdk != null){
            return true;
        }
        else{
            SdkLog.warnNotAvailable("SGAppsFlyer");
            return false;
        }
    }
}
