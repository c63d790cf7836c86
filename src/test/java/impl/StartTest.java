/*
 * Starts the game host under Robolectric with two shadowed activity classes and checks that the
 * app, the game activity and each plugin named in the asset config come up. A second test checks
 * that a throwing plugin method called through PluginReflectApi runs once and that its exception
 * does not leave the call.
 */
package impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.eg.util.StorageUtils;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;
import com.evrivel.ue4.host.GameHost;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
public class StartTest {

    @Test
    public void applicationAndGameStartWithEveryPluginOfTheConfig() throws Exception {
        GameHost.start();
        GameHost.settle(300);

        assertTrue(RuntimeEnvironment.getApplication() instanceof SdkApplication);
        // The game activity's start is seen only through its log line, matched by suffix so any
        // prefix on the message is allowed.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("KSASKGameActivity onCreate end")));
        JSONObject config = new JSONObject(StorageUtils.readAssetText(RuntimeEnvironment.getApplication(), "kssgplugin_config.txt").toString());
        assertTrue(PluginManager.pluginSwitches.isFlagI());
        JSONArray plugins = config.getJSONArray("plugin");
        for (int i = 0; i < plugins.length(); i++) {
            String name = plugins.getJSONObject(i).getString("plugin_name");
            // The plugin name doubles as the assertion message, so a failure names the missing
            // plugin.
            assertNotNull(name, PluginManager.peekInstance().getPlugin(name));
        }
    }

    /** A plugin's public method that throws is called once, not again through the declared-method lookup. */
    @Test
    public void aPluginMethodThatThrowsRunsOnce() {
        // A one-element array holds the count because the anonymous class can capture only
        // effectively final locals; the array is final, its cell is not.
        int[] calls = {0};
        Object plugin = new Object() {
            public void logEvent() {
                calls[0]++;
                throw new IllegalStateException("plugin failed");
            }
        };
        // The call runs in the instance initializer of an anonymous subclass. The test declares no
        // expected exception, so the throw in logEvent must not escape invokeMethod.
        new PluginReflectApi() {
            { invokeMethod(plugin, "logEvent"); }
        };
        assertEquals(1, calls[0]);
    }
}
