/*
 * Forwards lifecycle, login, payment and custom events directly to the BI analytics SDK returned
 * by BiSdkFactory, without reflection. Every public method checks the BI switch on each call and
 * logs a warning when it is off. When the switch is on, it writes a debug line and then calls the
 * SDK. The SDK object is fetched in the constructor and fetched again lazily by getSdk if that
 * left it null.
 */
package app.tracking;

import android.content.Context;
import android.util.Log;

import app.plugin.PluginManager;
import app.plugin.util.SdkLog;
import bisdk.BiSdkFactory;
import sdk.analytics.data.client.api.AnalyticsSdk;
import sdk.analytics.data.client.api.EventData;
import sdk.analytics.data.client.api.PaymentInfo;
import sdk.analytics.data.client.api.RoleInfo;

public class KsBiTracker {
    private static KsBiTracker instance;

    AnalyticsSdk sdk;
    /**
     * Writes a debug log under the tag "KSBiSdk" with the given text appended.
     */
    private void logToBi(String s){
        Log.d("KSBiSdk","log to BI..."+ s);

    }

    private KsBiTracker(){
        sdk = BiSdkFactory.getSdk();
    }

    /**
     * The switch is read on every call, so changing it takes effect at once. The plugin trackers,
     * by contrast, decide once when they are constructed.
     */
    private boolean isEnabled(){
        if (PluginManager.pluginSwitches.isKsBiEnabled()){
            return true;
        }
        else{
            SdkLog.warnNotAvailable("KSBiSdk");
            return false;
        }
    }

    public static KsBiTracker getInstance(){
        if(instance == null){
            instance = new KsBiTracker();
        }
        return instance;
    }

    public void init(Context context) {
        if (isEnabled()){
            // init calls the factory directly instead of using the cached field or getSdk.
            BiSdkFactory.getSdk().init(context);
        }
    }

    public void roleLevelUp(String level){
        if (isEnabled()){
            logToBi("roleLevelUp: "+ level);
            getSdk().onRoleLevelUp(level);
        }
    }

    private AnalyticsSdk getSdk(){
        if (sdk == null){
            sdk = BiSdkFactory.getSdk();
        }
        return sdk;
    }

    public void accLoginSuccess(String id){
        if (isEnabled()){
            logToBi("accLoginSuccess: "+ id);
            getSdk().onAccountLogin(id);
        }
    }

    public void onResume() {
        if (isEnabled()){
            logToBi("onResume: ");
            getSdk().onResume();
        }
    }

    public void roleLogin(RoleInfo roleInfo) {
        if (isEnabled()){
            // Unlike the other methods, this one logs through SdkLog.info instead of logToBi.
            SdkLog.info("KSBiSdk","roleLogin: ");
            getSdk().onRoleLogin(roleInfo);
        }
    }

    public void onPause() {
        if (isEnabled()){
          logToBi("onPuse: ");
          getSdk().onPause();
        }
    }
    public void logPayFinish(PaymentInfo paymentInfo) {
        if (isEnabled()){
            logToBi("logPayFinish: ");
            getSdk().onPayFinish(paymentInfo);
        }
    }

    public void logCustomEvent(String eventName,String eventValue) {
        if (isEnabled()){
            logToBi("logCustomeEvent: "+ eventName);
            getSdk().onCustomEvent(eventName, eventValue);
        }
    }

    public void logCustomEventWithInfo(EventData eventData) {
        if (isEnabled()){
            logToBi("logCustomEventWithInfo: ");
            getSdk().onEvent(eventData);
        }
    }

}
