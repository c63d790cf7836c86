/*
 * Robolectric tests that start the game through GameHost with three ad sources configured, then
 * drive each ad plugin's load, show, hide and destroy calls. They assert the exact ordered list of
 * callback names each listener received, so the checks cover order and count but not arguments.
 * Some plugins are fetched from PluginManager and others are used through static methods. JUnit
 * builds a new test instance for each test, so the lists start empty.
 */
package ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import app.core.plugin.api.PluginListener;
import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.sdk.api.AdLoadListener;
import app.plugin.sdk.api.AdShowListener;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.Backend;
import com.evrivel.ue4.host.GameHost;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.velberia.plugin.ads.AdmobPlugin;
import com.velberia.plugin.ads.ApplovinPlugin;
import com.velberia.plugin.ads.FacebookAdsPlugin;
import com.velberia.plugin.ads.IronSourceAdsPlugin;
import com.velberia.plugin.ads.UnityAdsPlugin;
import com.velberia.plugin.ads.VunglePlugin;
import com.vungle.warren.VungleBanner;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Each ad plugin's public load / show / hide calls on its network's stand-in, after the game started the
 * networks its config names (IronSource, Vungle, UnityAds). Listeners record the names of the events they get.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
@LazyApplication(LazyLoad.ON)
public class AdPluginTest {

    // Set in setUp from GameHost.start and passed as the Activity or Context to the plugins and
    // views.
    private KSASKGameActivity game;
    private FrameLayout container;
    // Two separate recorder lists let a test keep the callbacks of two listeners apart; neither is
    // cleared between steps, so each assertion covers everything recorded so far.
    private final List<String> events = new ArrayList<>();
    private final List<String> more = new ArrayList<>();

    // Builds a listener of any interface type as a java.lang.reflect.Proxy; only method names are
    // kept, so calls that differ only in arguments or overload look identical.
    static <T> T recorder(Class<T> type, List<String> events) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            // Object methods are answered here and never recorded: equals compares by identity,
            // hashCode uses the identity hash, and any other method, such as toString, returns the
            // interface's simple name, for example "AdShowListener".
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? (Object) (proxy == args[0])
                        : m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getSimpleName();
            }
            events.add(m.getName());
            // Every recorded call returns null; for a method declaring a primitive return type,
            // the proxy would throw NullPointerException instead.
            return null;
        }));
    }

    // Looks the plugin up by its PluginConfig key in PluginManager's current instance; callers
    // cast it to the plugin class.
    static Object plugin(String key) {
        return PluginManager.peekInstance().getPlugin(key);
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        AdStartTest.resetAds();
        Backend.setAdSource("banner", "IronSource", "is-key", "{}");
        Backend.setAdSource("excitation", "Vungle", "vungle-app", "{}");
        Backend.setAdSource("screen", "UnityAds", "unity-game", "{}");
        game = GameHost.start();
        // Later in the tests, each load call is followed by GameHost.settle(100) before readiness
        // or load events are asserted.
        GameHost.settle(1500);
        container = new FrameLayout(game);
    }

    @Test
    public void admobInterstitialBannerAndRewarded() throws Exception {
        AdmobPlugin admob = (AdmobPlugin) plugin(PluginConfig.admobKey);
        // This one listener receives both the load and the show events of the interstitial, so
        // loaded, opened and closed land in one list.
        admob.setAdListener(recorder(AdShowListener.class, events));
        admob.loadInterstitialAd(game, "ca-app-pub-1/screen");
        GameHost.settle(100);
        assertTrue(admob.isInterstitailReady());
        admob.showInterstitialAd(null);
        assertEquals(asList("showAdLoaded", "showAdOpened", "showAdClosed"), events);

        // Banner events go to a separate listener and list, so the interstitial sequence in events
        // stays unchanged.
        admob.setBannerListener(recorder(AdShowListener.class, more));
        // Test devices set before showBannerAd end up in the banner's request, as the assertion on
        // request.testDevices checks.
        admob.setTestDevice(asList("test-device-1"));
        admob.showBannerAd(game, "ca-app-pub-1/banner", container, null);
        GameHost.settle(100);
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(asList("test-device-1"), banner.request.testDevices);
        assertEquals(asList("showAdLoaded"), more);
        // Hiding keeps the AdView in the container and only sets it to GONE.
        admob.hidenBanner();
        assertEquals(View.GONE, banner.getVisibility());
        // Shown again, in another layout: moved there and visible.
        FrameLayout other = new FrameLayout(game);
        admob.showBannerAd(game, "ca-app-pub-1/banner", other, null);
        // The banner is moved, not duplicated, and this is checked with no settle in between.
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, other.getChildAt(0).getVisibility());

        List<String> loads = new ArrayList<>();
        List<String> shows = new ArrayList<>();
        // The rewarded ad reports to the listeners passed with each call, not to the one from
        // setAdListener.
        admob.createAndLoadRewardAd(game, "ca-app-pub-1/reward", recorder(AdLoadListener.class, loads));
        GameHost.settle(100);
        assertEquals(asList("loadSuccess"), loads);
        assertTrue(admob.isRewaredReady());
        admob.showRewardAd(game, "ca-app-pub-1/reward", recorder(AdShowListener.class, shows));
        // Showing uses up the rewarded ad, so readiness drops to false.
        assertFalse(admob.isRewaredReady());
        assertEquals(asList("showAdOpened", "showAdRewarded", "showAdClosed"), shows);
    }

    @Test
    public void applovinInterstitial() throws Exception {
        ApplovinPlugin.setInterstitialListiner(recorder(AdShowListener.class, events));
        ApplovinPlugin.loadInterstitialAd(game);
        GameHost.settle(100);
        ApplovinPlugin.showIntertitialAd(game);
        // adDisplayed reports nothing; adHidden reports closed.
        assertEquals(asList("showAdLoaded", "showAdClosed"), events);
    }

    @Test
    public void vungleRewardedAndBanner() throws Exception {
        // Vungle calls are keyed by placement id; the same id has to be used for isReady and
        // showAd.
        VunglePlugin.loadAd("v-reward", recorder(AdLoadListener.class, more));
        GameHost.settle(100);
        assertTrue(VunglePlugin.isReady("v-reward"));
        VunglePlugin.showAd("v-reward", recorder(AdShowListener.class, events));
        assertEquals(asList("loadSuccess"), more);
        assertEquals(asList("showAdOpened", "showAdRewarded", "showAdClosed"), events);

        VunglePlugin.loadBannerAd("v-banner", recorder(AdLoadListener.class, more));
        GameHost.settle(100);
        assertTrue(VunglePlugin.isBannerReady("v-banner"));
        VunglePlugin.showBannerAd("v-banner", container, recorder(AdShowListener.class, events));
        assertTrue(container.getChildAt(0) instanceof VungleBanner);
        // destroyBanner takes no placement id and removes the banner view from its container.
        VunglePlugin.destroyBanner();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void ironSourceRewardedInterstitialAndBanner() throws Exception {
        IronSourceAdsPlugin ironSource = (IronSourceAdsPlugin) plugin(PluginConfig.ironSourceKey);
        ironSource.setRewardedVideoListener(recorder(PluginListener.class, events));
        assertTrue(ironSource.isRewardedVideoAvailable());
        ironSource.showRewardedVideo(null);
        assertEquals(asList("onRewardedVideoOpened", "onRewardedVideoCompleted", "onRewardedVideoClosed"), events);

        ironSource.setInterstitialListener(recorder(PluginListener.class, more));
        ironSource.loadInterstitial();
        GameHost.settle(100);
        ironSource.showInterstitial("");
        // Expected order: the load reports onAdLoaded, then the show reports open, impression and
        // close.
        assertEquals(asList("onAdLoaded", "onPageOpen", "onAdImpression", "onPageClosed"), more);

        List<String> banner = new ArrayList<>();
        ironSource.setListener(recorder(PluginListener.class, banner));
        ironSource.showBanner(game, null, container);
        GameHost.settle(100);
        View first = container.getChildAt(0);
        assertTrue(first instanceof IronSourceBannerLayout);
        assertEquals(asList("onAdLoaded"), banner);
        ironSource.destroyBanner();
        assertEquals(0, container.getChildCount());
        // Shown again: a new banner loads; then shown in another container: moved there.
        ironSource.showBanner(game, null, container);
        GameHost.settle(100);
        // A new banner object, not the destroyed one, which reports its own onAdLoaded.
        assertNotSame(first, container.getChildAt(0));
        assertEquals(asList("onAdLoaded", "onAdLoaded"), banner);
        FrameLayout other = new FrameLayout(game);
        // No settle follows and no further load event is asserted; the existing banner moves to
        // the other container.
        ironSource.showBanner(game, null, other);
        assertEquals(0, container.getChildCount());
        assertTrue(other.getChildAt(0) instanceof IronSourceBannerLayout);
    }

    @Test
    public void unityVideoAndBanner() throws Exception {
        UnityAdsPlugin.setAdListener(recorder(PluginListener.class, events));
        UnityAdsPlugin.loadAd("u-video");
        GameHost.settle(100);
        assertTrue(UnityAdsPlugin.isReady("u-video"));
        UnityAdsPlugin.showAd(game, "u-video");
        // No opened event is expected for this video: only load, impression and close.
        assertEquals(asList("onAdLoaded", "onAdImpression", "onPageClosed"), events);

        UnityAdsPlugin unity = (UnityAdsPlugin) plugin(PluginConfig.unityAdsKey);
        unity.loadBanner(game, "u-banner");
        GameHost.settle(100);
        unity.attachBanner(container);
        assertTrue(container.getChildAt(0) instanceof FrameLayout);
    }

    @Test
    public void facebookRewardedInterstitialAndBanner() throws Exception {
        FacebookAdsPlugin.setRewardListener(recorder(PluginListener.class, events));
        FacebookAdsPlugin.loadRewardedVideo(game, "fb-reward");
        GameHost.settle(100);
        assertTrue(FacebookAdsPlugin.isRewardedVideoLoaded());
        FacebookAdsPlugin.showRewardedVideo();
        // Only completed and closed are expected; the rewarded show reports no opened event.
        assertEquals(asList("onRewardedVideoCompleted", "onRewardedVideoClosed"), events);

        FacebookAdsPlugin.loadInterstitial(game, "fb-screen");
        GameHost.settle(100);
        assertTrue(FacebookAdsPlugin.isInterstitialLoaded());
        FacebookAdsPlugin.showInterstitial();
        // Shown and used up; its events go to the plugin's own listener, which nothing sets.
        assertFalse(FacebookAdsPlugin.isInterstitialLoaded());

        FacebookAdsPlugin.setBannerListener(recorder(PluginListener.class, more));
        FacebookAdsPlugin.loadBanner(game, "fb-banner");
        // Attached right after loadBanner and before the settle; both the view and onAdLoaded are
        // checked afterwards.
        FacebookAdsPlugin.attachBanner(container);
        GameHost.settle(100);
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(asList("onAdLoaded"), more);
        FacebookAdsPlugin.hideBanner();
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        // Hidden is destroyed: nothing is left to attach.
        FrameLayout other = new FrameLayout(game);
        FacebookAdsPlugin.attachBanner(other);
        assertEquals(0, other.getChildCount());
    }
}
