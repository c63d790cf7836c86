/*
 * Robolectric tests of ad start-up and teardown that drive the game host against the backend. Each
 * test sets the ad sources and intervals through Backend before GameHost.start creates the
 * application, then checks which network SDK statics were set and which backend paths were called.
 * Statics persist across starts in the sandbox, so setUp and resetAds restore AdManager's start
 * flags, clear the shared app-id map and null the network fields. The first test calls resetAds
 * again partway through to model a second process start. tearDown turns ads back on, since the
 * ads-off test leaves them off in PluginManager's shared switches.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import org.robolectric.shadows.ShadowInstrumentation;
import ads.manager.AdConfigStore;
import ads.manager.AdManager;
import ads.manager.BannerTimer;
import ads.manager.DelayedTaskTimer;
import ads.manager.SplashTimer;
import app.eg.util.TimerHelper;
import app.plugin.PluginManager;
import com.applovin.sdk.AppLovinSdk;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.Backend;
import com.evrivel.ue4.host.GameHost;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.UnityAds;
import com.velberia.sdk.activity.BaseActivity;
import com.velberia.plugin.ads.FacebookAdsPlugin;
import com.vungle.warren.Vungle;
import impl.SdkApplication;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Timer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Ad start-up (the application's onCreate and the game's startSdk) and ad teardown (the game's onDestroy).
 * The application is created lazily, by GameHost.start(), so the backend's ad config is set before it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
@LazyApplication(LazyLoad.ON)
public class AdStartTest {

    // The path of the ad-source config request; tests count calls to it to tell whether start-up
    // asked the backend at all.
    static final String SOURCE_CONFIG = "/uout/ad/getAdSourceConfig";

    /** A fresh process: AdManager's start state, the shared app-id map and what the stand-ins were started with. */
    static void resetAds() throws Exception {
        // AdManager's start flags are written by reflection so the next GameHost.start runs from
        // the same state each time, whatever an earlier test left.
        setStatic(AdManager.class, "applyConfig", true);
        setStatic(AdManager.class, "requesting", false);
        setStatic(AdManager.class, "firstInit", true);
        ((Map<?, ?>) getStatic(AdConfigStore.class, "appIds")).clear();
        // Each network class's recorded start value goes back to null or false, so a later
        // assertNull or assertFalse passes only if this start set nothing.
        MobileAds.appId = null;
        AppLovinSdk.initialized = false;
        Vungle.appId = null;
        IronSource.appKey = null;
        UnityAds.gameId = null;
        // Reset by reflection; the test reads it back only through
        // AudienceNetworkAds.isInitialized.
        setStatic(AudienceNetworkAds.class, "initialized", false);
    }

    // Writes a static field by name regardless of its access modifier; a wrong name throws
    // NoSuchFieldException and fails the test.
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    // Reads a static field by name the same way; the result is untyped, so callers cast it.
    static Object getStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Before
    public void setUp() throws Exception {
        // Starts the backend and then resets it, so counts asserted later refer to this test only.
        Backend.start();
        Backend.reset();
        resetAds();
    }

    @After
    public void tearDown() {
        // With the lazily created application, pluginSwitches can still be null when no
        // application was started; re-enabling ads undoes AdsOffApplication for later tests in the
        // same sandbox.
        if (PluginManager.pluginSwitches != null) {
            PluginManager.pluginSwitches.setAdsEnabled(true);
        }
    }

    @Test
    public void startUpInitsEachConfiguredNetworkWithItsAppIdAndTheNextStartAppliesTheCacheFirst() throws Exception {
        // Three ad slots, each naming a network, its app id and an empty unit map; these replies
        // are read only once GameHost.start creates the application.
        Backend.setAdSource("banner", "IronSource", "is-key", "{}");
        Backend.setAdSource("excitation", "UnityAds", "unity-game", "{}");
        Backend.setAdSource("screen", "FacebookAd", "fb-app", "{}");
        GameHost.start();
        // Waits for the asynchronous config request; the check needs at least one call because the
        // exact count is not pinned.
        GameHost.settle(1500);
        assertTrue(Backend.count(SOURCE_CONFIG) >= 1);
        assertEquals("is-key", IronSource.appKey);
        assertEquals("unity-game", UnityAds.gameId);
        // The Facebook network is checked only through its initialized flag, not through the app
        // id given above.
        assertTrue(AudienceNetworkAds.isInitialized(null));

        // The next start of the game process: fresh statics, the parsed config kept by ObjectStore.
        resetAds();
        // Every slot of the second reply names a different network from the first; the banner slot
        // also carries a unit map keyed "1".
        Backend.setAdSource("banner", "Admob", "ca-app-pub-1~2", "{\"1\":\"ca-app-pub-1/3\"}");
        Backend.setAdSource("excitation", "Vungle", "vungle-app", "{}");
        Backend.setAdSource("screen", "Applovin", "applovin-key", "{}");
        // Intervals for the excitation and banner slots, which end up under their own preference
        // keys below.
        Backend.setAdInterval("excitation", "1", 30000);
        Backend.setAdInterval("banner", "1", 60000);
        // No settle between start and the asserts, so the values must already be set during start
        // itself, before any reply to this start's request arrives.
        GameHost.start();
        // Started from the cache: the new reply names none of these, and the app-id map was empty.
        assertEquals("is-key", IronSource.appKey);
        assertEquals("unity-game", UnityAds.gameId);

        // Once the new reply is handled, each newly named network is started with its own app id.
        GameHost.settle(2000);
        assertEquals("ca-app-pub-1~2", MobileAds.appId);
        assertEquals("vungle-app", Vungle.appId);
        assertTrue(AppLovinSdk.initialized);
        // An Admob source asks for the intervals; the rewarded one has its own key.
        assertEquals(1, Backend.count("/uout/ad/getAdConfig"));
        // The intervals are stored as strings in a private preferences file: the rewarded key gets
        // the excitation value 30000 and the banner key 60000.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ks_ad_admob_file", Context.MODE_PRIVATE);
        assertEquals("30000", prefs.getString("ad_reward_success_intervar", null));
        assertEquals("60000", prefs.getString("ad_banner_success_intervar", null));
    }

    @Test
    @Config(application = AdStartTest.AdsOffApplication.class)
    public void adsSwitchOffSendsNoRequestStartsNoNetworkAndSkipsTeardown() throws Exception {
        // Sources are set for all three slots, so any request or network start would show in the
        // asserts below.
        Backend.setAdSource("banner", "Admob", "ca-app-pub-1~2", "{}");
        Backend.setAdSource("excitation", "Vungle", "vungle-app", "{}");
        Backend.setAdSource("screen", "IronSource", "is-key", "{}");
        KSASKGameActivity game = GameHost.start();
        // Confirms the @Config application override took effect, so the zero counts below come
        // from the switch and not from a missing application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AdsOffApplication);
        GameHost.settle(1000);
        // No config request at all: with ads off, start-up never reaches the backend.
        assertEquals(0, Backend.count(SOURCE_CONFIG));
        assertNull(MobileAds.appId);
        assertNull(Vungle.appId);
        assertNull(IronSource.appKey);

        // The test loads the Facebook plugin itself to see whether onDestroy unloads it.
        FacebookAdsPlugin.loadRewardedVideo(game, "fb-reward");
        GameHost.settle(200);
        // With ads off, onDestroy leaves the loaded rewarded video in place, so teardown is
        // skipped as well.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(game);
        assertTrue(FacebookAdsPlugin.isRewardedVideoLoaded());
    }

    @Test
    public void gameTeardownDestroysTheFacebookAdsAndClearsTheTimers() throws Exception {
        // Default ad sources; only the Facebook plugin's loads matter to this test.
        KSASKGameActivity game = GameHost.start();
        GameHost.settle(500);
        FacebookAdsPlugin.loadRewardedVideo(game, "fb-reward");
        FacebookAdsPlugin.loadInterstitial(game, "fb-screen");
        GameHost.settle(200);
        assertTrue(FacebookAdsPlugin.isRewardedVideoLoaded());
        assertTrue(FacebookAdsPlugin.isInterstitialLoaded());
        // Nothing in the tree starts these timers; give each a pending task to see it cleared.
        final boolean[] ran = {false};
        // Each of the three singleton timers gets a UiHandler with a task due in 100 ms that sets
        // ran[0]. Swapping in the handler field lets the test see both that the field was nulled
        // and that its pending task was dropped.
        Object[] timers = {BannerTimer.getInstance(), SplashTimer.getInstance(), DelayedTaskTimer.getInstance()};
        for (Object timer : timers) {
            TimerHelper.UiHandler handler = new TimerHelper.UiHandler();
            handler.postDelayed(() -> ran[0] = true, 100);
            Field f = timer.getClass().getDeclaredField("handler");
            f.setAccessible(true);
            f.set(timer, handler);
        }
        // A live Timer placed in TimerHelper's static field, so its clearing can be observed.
        setStatic(TimerHelper.class, "timer", new Timer());

        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(game);
        // Advances the main looper one second, well past the 100 ms tasks, so any task onDestroy
        // did not remove would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(FacebookAdsPlugin.isRewardedVideoLoaded());
        assertFalse(FacebookAdsPlugin.isInterstitialLoaded());
        // ran stays false only if every posted task was dropped before the idle.
        assertFalse(ran[0]);
        for (Object timer : timers) {
            Field f = timer.getClass().getDeclaredField("handler");
            f.setAccessible(true);
            assertNull(f.get(timer));
        }
        assertNull(getStatic(TimerHelper.class, "timer"));

        // Every SDK activity tears the ads down from its base class's onDestroy.
        FacebookAdsPlugin.loadRewardedVideo(game, "fb-reward");
        GameHost.settle(200);
        assertTrue(FacebookAdsPlugin.isRewardedVideoLoaded());
        // A plain BaseActivity, created and destroyed, also unloads the video, so the teardown
        // runs in the base class and not only in the game activity.
        Robolectric.buildActivity(BaseActivity.class).setup().destroy();
        assertFalse(FacebookAdsPlugin.isRewardedVideoLoaded());
    }

    /** The application with "sg_ads" switched off after the plugin config was read. */
    public static class AdsOffApplication extends SdkApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // Set after super, which reads the plugin config and creates pluginSwitches; switching
            // ads off here, before onCreate, means start-up already sees them off.
            PluginManager.pluginSwitches.setAdsEnabled(false);
        }
    }
}
