/*
 * Robolectric tests that drive the game's analytics thunks through GameHost and read what reached
 * AppsFlyerLib.EVENTS and FirebaseAnalytics.EVENTS, two static lists of recorded events. setUp
 * starts and settles the game before clearing both lists. The switches on
 * PluginManager.pluginSwitches decide, tracker by tracker, whether an event is recorded.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.plugin.PluginManager;
import com.appsflyer.AppsFlyerLib;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.GameHost;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The AppsFlyer and Firebase plugins, reached from the game's thunks through EventTracker and each switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
public class TrackersTest {

    // The running game activity the thunks are sent to.
    private KSASKGameActivity game;

    @Before
    public void setUp() throws Exception {
        game = GameHost.start();
        GameHost.settle(300);
        // Cleared only after start and settle, so anything logged while the game started is not
        // counted by the index and size checks below.
        AppsFlyerLib.EVENTS.clear();
        FirebaseAnalytics.EVENTS.clear();
    }

    @Test
    public void afTrackEventSendsAfCurrencyAndRoleLevelUpReachesBothTrackers() throws Exception {
        // The JSON payload's "currency" key is sent to AppsFlyer as "af_currency", and the
        // original key is not kept.
        GameHost.thunk(game, "AF_TrackEvent", "af_purchase", "{\"currency\":\"USD\",\"af_revenue\":4.99}");
        AppsFlyerLib.Event purchase = AppsFlyerLib.EVENTS.get(0);
        assertEquals("af_purchase", purchase.name);
        assertEquals("USD", purchase.values.get("af_currency"));
        assertFalse(purchase.values.containsKey("currency"));

        // RoleLevelUp with ("level", "5"). AppsFlyer gets af_level_achieved with af_level as the
        // integer 5. Firebase gets level_up with level as the long 5 and character set to the
        // first argument, "level". The AppsFlyer event is at index 1 because the purchase is at 0.
        GameHost.thunk(game, "RoleLevelUp", "level", "5");
        AppsFlyerLib.Event level = AppsFlyerLib.EVENTS.get(1);
        assertEquals("af_level_achieved", level.name);
        assertEquals(5, level.values.get("af_level"));
        FirebaseAnalytics.Event levelUp = FirebaseAnalytics.EVENTS.get(0);
        assertEquals("level_up", levelUp.name);
        assertEquals(5L, levelUp.params.getLong("level"));
        assertEquals("level", levelUp.params.getString("character"));
    }

    @Test
    public void withATrackersSwitchOffNothingReachesIt() throws Exception {
        // With AppsFlyer off, both thunks reach Firebase only: AppsFlyer stays empty and Firebase
        // holds 2 events.
        PluginManager.pluginSwitches.setAfLogEnabled(false);
        GameHost.thunk(game, "RoleLevelUp", "level", "6");
        GameHost.thunk(game, "TutorialBegin");
        assertTrue(AppsFlyerLib.EVENTS.isEmpty());
        assertEquals(2, FirebaseAnalytics.EVENTS.size());

        PluginManager.pluginSwitches.setAfLogEnabled(true);
        // The switches are reversed. CustomEventSimple reaches AppsFlyer as boss_kill at index 0,
        // because that list was still empty, while Firebase stays at the 2 events from before.
        PluginManager.pluginSwitches.setFirebaseLogEnabled(false);
        GameHost.thunk(game, "CustomEventSimple", "boss_kill", "dragon");
        assertEquals(2, FirebaseAnalytics.EVENTS.size());
        assertEquals("boss_kill", AppsFlyerLib.EVENTS.get(0).name);
    }
}
