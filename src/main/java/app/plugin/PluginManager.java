/*
 * Builds one shared registry that maps plugin names to class names from a JSON asset, then
 * instantiates those classes. The first getInstance call reads the file named in PluginConfig and
 * fills the static plugins map from feature switches and from a plugin array. loadAllPlugins then
 * asks each PluginEntry to load and keeps the non-null results in loadedPlugins, which getPlugin
 * serves. Callers must run getInstance, then loadAllPlugins, before getPlugin returns anything.
 */
package app.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.data.Flags;
import app.eg.util.SdkUtil;
import app.eg.util.StorageUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Load plugin from Asset.
 * !attention, there is no plugin order.
 */
public class PluginManager extends PluginReflectApi {

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile PluginManager instance;
    /**
     * Keyed by plugin name; registering a name again replaces the earlier entry, so a plugin array
     * entry can override one registered by a switch.
     */
    private static HashMap<String, PluginEntry> plugins = new HashMap<>();
    private static HashMap<String, Object> loadedPlugins = new HashMap<>();
    /**
     * Stays null unless the config holds a kssdk_plugin_switch object; each switch present in that
     * object is copied into it.
     */
    public static Flags pluginSwitches;
    private boolean allLoaded; // set once all registered plugins have been loaded
    /**
     * Set true by markInitialized on the first successful plugin load and never cleared.
     */
    private boolean initialized;

    private PluginManager(Context ct) {
        // Parsing runs inside the constructor, so registration is complete before getInstance
        // returns.
        readConfig(ct, PluginConfig.configFileName);
    }

    /**
     * The Context is used only by the call that creates the instance; later calls ignore it and
     * return the existing manager.
     */
    public static PluginManager getInstance(Context ct) {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null)
                    instance = new PluginManager(ct);
            }
        }
        return instance;
    }

    /**
     * Parse config file.
     * support both plugin_name and class_name attribute, and booting switch to PluginManager
     */
    private void parseConfigJson(String configText) {
        // Empty or null text registers nothing and leaves pluginSwitches as it was.
        if (TextUtils.isEmpty(configText)) {
            Log.e("PluginManager", "parseConfigJson: config file is empty");
            return;
        }
        // Any exception stops parsing at that point, for example a non-boolean switch value or an
        // array entry lacking plugin_name or class_name; entries registered before it stay in
        // plugins.
        try {
            JSONObject configJson = new JSONObject(configText); //if parse error will throws error
            JSONObject configObject;
            //entry booting switch
            if (configJson.has("kssdk_plugin_switch")) {
                JSONObject childrenJson = configJson.getJSONObject("kssdk_plugin_switch");
                pluginSwitches = new Flags();
                // A true switch registers its plugins; a false switch registers nothing but is
                // still recorded, and an absent switch leaves the Flags default.
                if (childrenJson.has("sg_login")) {
                    boolean flag = childrenJson.getBoolean("sg_login");
                    pluginSwitches.setLoginEnabled(flag);
                    if (flag) {
                        registerPlugin(PluginConfig.facebookKey, PluginConfig.facebookClassName);
                        registerPlugin(PluginConfig.googleSigninKey, PluginConfig.googleSigninClassName);
                    }
                }
                // sg_pay, log_bi and log_fb only record a flag and register no plugin.
                if (childrenJson.has("sg_pay")) {
                    boolean flag = childrenJson.getBoolean("sg_pay");
                    pluginSwitches.setPayEnabled(flag);
                }
                if (childrenJson.has("intouch_pay")) {
                    boolean flag = childrenJson.getBoolean("intouch_pay");
                    pluginSwitches.setIntouchPayEnabled(flag);
                    if(flag){
                        registerPlugin(PluginConfig.appTouchKey, PluginConfig.appTouchClassName);
                    }
                }
                if (childrenJson.has("log_firebase")) {
                    boolean flag = childrenJson.getBoolean("log_firebase");
                    pluginSwitches.setFirebaseLogEnabled(flag);
                    if(flag) {
                        registerPlugin(PluginConfig.firebaseKey, PluginConfig.firebaseClassName);
                    }
                }
                if (childrenJson.has("log_bi")) {
                    boolean flag = childrenJson.getBoolean("log_bi");
                    pluginSwitches.setBiLogEnabled(flag);
                }
                // Example: with sg_ads true and log_af false, six entries are registered here and
                // the AF flag is stored as false without any registration.
                if (childrenJson.has("sg_ads")) {
                    boolean flag = childrenJson.getBoolean("sg_ads");
                    pluginSwitches.setAdsEnabled(flag);
                    if(flag){
                        registerPlugin(PluginConfig.admobKey, PluginConfig.admobClassName);
                        registerPlugin(PluginConfig.applovinKey, PluginConfig.applovinClassName);
                        registerPlugin(PluginConfig.vungleKey, PluginConfig.vungleClassName);
                        registerPlugin(PluginConfig.ironSourceKey, PluginConfig.ironSourceClassName);
                        registerPlugin(PluginConfig.unityAdsKey, PluginConfig.unityAdsClassName);
                        registerPlugin(PluginConfig.facebookAdKey, PluginConfig.facebookAdClassName);
                    }
                }

                if (childrenJson.has("log_af")) {
                    boolean flag = childrenJson.getBoolean("log_af");
                    pluginSwitches.setAfLogEnabled(flag);
                    if(flag) {
                        registerPlugin(PluginConfig.appsflyerKey, PluginConfig.appsflyerClassName);
                    }
                }
                if (childrenJson.has("log_fb")) {
                    boolean flag = childrenJson.getBoolean("log_fb");
                    pluginSwitches.setFbLogEnabled(flag);
                }
                if (childrenJson.has("google_acheivement")) {
                    boolean flag = childrenJson.getBoolean("google_acheivement");
                    pluginSwitches.setGoogleAchievementEnabled(flag);
                    if (flag) {
                        registerPlugin(PluginConfig.googleAchievementKey, PluginConfig.googleAchievementClassName);
                    }
                }
            }

            //booting plugins
            if (configJson.has("plugin")) {
                JSONArray cJson = configJson.getJSONArray("plugin");
                int len = cJson.length();

                // The parsed registry is logged only when the array has at least one entry.
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        configObject = cJson.getJSONObject(i);
                        registerPlugin(configObject.getString("plugin_name"), configObject.getString("class_name"));
                    }
                    SdkUtil.log("PluginManager", PluginConfig.configFileName + " parse: \n" + plugins.toString());
                }

            }
        } catch (Exception e) {
            Log.e("PluginManager", PluginConfig.configFileName + " parse exception.", e);
            e.printStackTrace();
        }
    }


    /**
     * Returns null until getInstance has created the manager; it never creates one.
     */
    public static PluginManager peekInstance() {
        return instance;
    }

    /**
     * Load the plugin registered under the given name
     */
    private Object loadPlugin(String pluginName) {
        // An unregistered name is logged and yields null without touching loadedPlugins.
        PluginEntry pluginEntry = plugins.get(pluginName);
        if (pluginEntry == null) {
            SdkUtil.log("PluginManager", "The plugin [" + pluginName + "] does not exists in " + PluginConfig.configFileName);
            return null;
        }

        Object instance = pluginEntry.load();

        // A null from PluginEntry.load is not stored, so getPlugin also returns null for that
        // name.
        if (instance != null) {
            markInitialized(); //sure the library loaded.
            loadedPlugins.put(pluginName, instance);
        }

        return instance;
    }

    private void readConfig(Context ct, String configFileName) {
        StringBuilder sb = StorageUtils.readAssetText(ct, configFileName);
        // When the asset cannot be read, nothing is registered and pluginSwitches stays null.
        if (sb == null) {
            Log.e("PluginManager", "read config file error.");
            return;
        }
        parseConfigJson(sb.toString());
    }

    private void registerPlugin(String pluginName, String className) {
        PluginEntry pluginEntry = new PluginEntry();
        pluginEntry.setName(pluginName);
        pluginEntry.setClassName(className);
        plugins.put(pluginName, pluginEntry);
    }

    /**
     * It will only run once.
     */
    public synchronized void loadAllPlugins() {
        // Runs at most once per manager; a plugin whose load returned null is not retried by later
        // calls.
        if (allLoaded) {
            return;
        }
        // Load order follows HashMap iteration, not the order of the config file.
        Iterator<String> it = plugins.keySet().iterator();
        while (it.hasNext()) {
            loadPlugin(it.next());
        }
        SdkUtil.log("PluginManager", "loadAllPlugins:" + loadedPlugins.toString());
        // Set only after the loop, so getPlugin keeps returning null until every registered entry
        // has been attempted.
        allLoaded = true;
    }

    public Object getPlugin(String name) {
        // A null result means either that loading has not run yet or that the name was never
        // loaded successfully.
        if (!allLoaded) {
            SdkUtil.log("PluginManager", "getPlugin: " + name + "Plugin not loaded yet");
            return null;
        }
        return loadedPlugins.get(name);
    }

    /**
     * Marks that at least one plugin has been loaded.
     */
    protected synchronized void markInitialized() {
        // Only the first successful load changes the flag; later calls return at once.
        if (initialized) {
            return;
        }
        initialized = true;

    }
}
