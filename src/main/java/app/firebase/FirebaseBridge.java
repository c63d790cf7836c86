/*
 * Forwards analytics calls by reflection, through the PluginReflectApi helpers, to a Firebase
 * plugin object. The lazily created singleton looks up the plugin once, in its constructor, and
 * only when the Firebase switch is on. If that lookup leaves the field null, every forwarding
 * method logs a warning via isAvailable and does nothing. Each public method maps to a named
 * plugin method with an explicit parameter-type list, and those names must match the plugin
 * exactly.
 */
package app.firebase;

import android.app.Activity;
import android.os.Bundle;

import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;
import app.plugin.util.SdkLog;

public class FirebaseBridge extends PluginReflectApi {
    private Object firebase;
    private static FirebaseBridge instance;

    /**
     * Because the plugin is captured only here, a switch turned on or a plugin registered after
     * the first getInstance call is never seen.
     */
    private FirebaseBridge(){
        if (PluginManager.pluginSwitches.isFirebaseEnabled()){
            this.firebase = PluginManager.peekInstance().getPlugin(PluginConfig.firebaseKey);
        }

    }

    private boolean isAvailable(){
        if (this.firebase != null){
            return true;
        }
        else{
            SdkLog.warnNotAvailable("Firebase");
            return false;
        }
    }

    public static FirebaseBridge getInstance(){
        if (instance == null){
            instance = new FirebaseBridge();
        }
        return instance;
    }

    public void initFirebase(Activity activity) {
        if (isAvailable()){
            invokeMethodWithArgs(this.firebase,"initFirebase", new Class<?>[]{Activity.class},new Object[]{activity});
        }
    }

    public void logTutorialEnd(){
        if (isAvailable()) {
            invokeMethod(this.firebase,"logTutorialEndEvent");
        }
    }

    public void logLevelUp(String level, long lnLevel){
        if (isAvailable()) {
            invokeMethodWithArgs(this.firebase,"logLevelUpEvent", new Class[]{String.class,long.class},new Object[]{level,lnLevel});
        }
    }

    public void logCustomEvent(String eventName, Bundle bundle){
        if (isAvailable()) {
            // The target name is "logCustomeEvent", spelled as written here. The call only reaches
            // the plugin if the plugin's method has this exact name.
            invokeMethodWithArgs(this.firebase,"logCustomeEvent", new Class[]{String.class,Bundle.class},new Object[]{eventName,bundle});
        }
    }

    public void logTutorialBegin(){
        if (isAvailable()) {
            invokeMethod(this.firebase,"logTutorialBeginEvent");
        }
    }

    public void logFirebaseEvent(String eventName,String identifier){
        if (isAvailable()) {
            invokeMethodWithArgs(this.firebase,"logFirebaseEvent", new Class[]{String.class,String.class},new Object[]{eventName,identifier});
        }
    }

    public void fireLogRegByType(String type, Bundle bundle){
        if (isAvailable()) {
            invokeMethodWithArgs(this.firebase,"fireLogRegByType", new Class[]{String.class,Bundle.class},new Object[]{type,bundle});
        }
    }

}
