/*
 * Robolectric tests start the game activity, send it named calls through GameHost, and then
 * inspect the pages the SDK starts, their WebViews and the JavaScript object registered on them
 * under "eg_user". Each test gets a freshly started game and a reset Backend from startGame. Tests
 * that need a user call login first, which fails unless a login-success callback reached the game.
 * openStarted takes the next started intent and builds that page, so pages must be taken in the
 * order they were started; tests that build a notice discard the intent it starts. Advert tests
 * load Backend with the two-entry ADS list and follow the notice's back or close into
 * AdvertiseActivity.
 */
package app.eg.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import app.eg.util.DateUtil;
import app.eg.util.ResUtil;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.Backend;
import com.evrivel.ue4.host.GameHost;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import com.velberia.sdk.activity.AdvertiseActivity;
import com.velberia.sdk.activity.AnnounceActivity;
import com.velberia.sdk.activity.Center;
import com.velberia.sdk.activity.HrefWebActivity;
import impl.SdkImpl;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre and FAQ after a login, the eg_user bridge as the pages call it, and the notice → advert chain. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
public class JsBridgeTest {

    // Two adverts with ids a1 and a2; the advert tests' length-2 and dismissal assertions depend
    // on exactly these ids.
    private static final String ADS = "[{\"id\":\"a1\",\"img\":\"https://cdn.example/1.png\"},"
            + "{\"id\":\"a2\",\"img\":\"https://cdn.example/2.png\"}]";

    private KSASKGameActivity game;

    @Before
    public void startGame() throws Exception {
        // CALLBACKS is a static list that outlives a test, so it is cleared before the game
        // starts; otherwise login() could match a success left by an earlier test.
        ShadowGameActivity.CALLBACKS.clear();
        game = GameHost.start();
        // The reset comes after GameHost.start, so each test works with backend state from this
        // point on.
        Backend.reset();
        GameHost.settle(300);
    }

    private void login() throws Exception {
        GameHost.thunk(game, "Login");
        GameHost.settle(1500);
        // The whole callback list is the failure message, so a failed login shows what the game
        // received instead.
        assertTrue(ShadowGameActivity.CALLBACKS.toString(),
                ShadowGameActivity.CALLBACKS.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(")));
    }

    private static <T extends Activity> T openStarted(Class<T> page) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // started pages in order; null means nothing was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no page started", intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives the page exactly the extras the SDK set; setup
        // runs create, start and resume.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static WebView web(Activity page) {
        // Every page tested here, including the centre, link, notice and advert pages, is looked
        // up through the same view id.
        return (WebView) page.findViewById(ResUtil.getId(page, "eg_new_center_webview"));
    }

    private static JsBridge bridge(Activity page) {
        return (JsBridge) shadowOf(web(page)).getJavascriptInterface("eg_user");
    }

    private AnnounceActivity notice() {
        // The notice is built straight from the game activity; its setup loads the notice URL and
        // may start another page, which callers pop and discard.
        return Robolectric.buildActivity(AnnounceActivity.class, new Intent(game, AnnounceActivity.class)).setup().get();
    }

    @Test
    public void userCentreAfterLoginLoadsTheUserPage() throws Exception {
        login();
        String uid = SdkManager.getInstance().getLoginResult().userId;
        GameHost.thunk(game, "OpenUCenter");
        Center page = openStarted(Center.class);

        String url = shadowOf(web(page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://portal.example/user?"));
        assertTrue(url, url.contains("uid=" + uid));
        assertTrue(url, url.contains("access_token=" + Backend.tokenOf(uid)));
        // The SDK records "center" as its current action once the user centre is opened.
        assertEquals("center", SdkManager.getInstance().getAction());

        // Back steps back on an inner page and closes on an index page.
        shadowOf(web(page)).setCanGoBack(true);
        // canGoBack is true and an inner URL has finished loading, so back should step through
        // WebView history instead of closing.
        shadowOf(web(page)).getWebViewClient().onPageFinished(web(page), "https://portal.example/user/orders");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // The user page with the uid query counts as an index page, so the next back closes the
        // page even though canGoBack is still true.
        shadowOf(web(page)).getWebViewClient().onPageFinished(web(page), "https://portal.example/user?uid=" + uid);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void faqCarriesTheLoggedInUser() throws Exception {
        login();
        String uid = SdkManager.getInstance().getLoginResult().userId;
        GameHost.thunk(game, "OpenFAQWeb");
        HrefWebActivity page = openStarted(HrefWebActivity.class);

        String href = page.getIntent().getStringExtra("href_url");
        assertTrue(href, href.startsWith("https://support.example/faq?"));
        assertTrue(href, href.contains("uid=" + uid) && href.contains("access_token=" + Backend.tokenOf(uid)));
        // The loaded URL is href followed by "&", so the page appends more query parameters to the
        // link it was given.
        assertTrue(shadowOf(web(page)).getLastLoadedUrl().startsWith(href + "&"));
    }

    @Test
    public void userCentreBridgeGivesTheTokenCopiesAndCancels() throws Exception {
        login();
        GameHost.thunk(game, "OpenUCenter");
        Center page = openStarted(Center.class);
        JsBridge bridge = bridge(page);

        assertEquals(Backend.tokenOf(SdkManager.getInstance().getLoginResult().userId), bridge.getToken());

        // The clipboard gets the trimmed text, but the toast joins the untrimmed text, a space and
        // the success string; " CODE-42 " gives " CODE-42  " followed by the message.
        bridge.toCopy(" CODE-42 ");
        GameHost.settle(50);
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-42", cm.getText().toString());
        assertEquals(" CODE-42  " + ResUtil.getString(page, "eg_ucenter_tocope_success"), ShadowToast.getTextOfLatestToast());

        bridge.cancel();
        assertTrue(page.isFinishing());
    }

    @Test
    public void logoutOfAGuestClosesThePageAndShowsTheGuestWarning() throws Exception {
        login();
        GameHost.thunk(game, "OpenUCenter");
        Center page = openStarted(Center.class);

        // The account logged in here is a guest, so logout finishes the page and warns about the
        // unbound guest account instead of logging out.
        bridge(page).logout();
        GameHost.settle(50);
        assertTrue(page.isFinishing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ResUtil.getString(game, "eg_string_guest_unbound_logout_tip"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bannerOpensALinkPageOrTheBrowser() throws Exception {
        AnnounceActivity page = notice();
        // Discards whatever the notice started during setup, so the next intent taken is the one
        // the banner starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // Target "self" opens the link in HrefWebActivity; "_blank" below goes out through a
        // chooser whose EXTRA_INTENT is an ACTION_VIEW of the link.
        bridge(page).clickBanner("self", "https://event.example/a");
        assertEquals("https://event.example/a", openStarted(HrefWebActivity.class).getIntent().getStringExtra("href_url"));

        bridge(page).clickBanner("_blank", "https://event.example/b");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://event.example/b", view.getDataString());
    }

    @Test
    public void noticeBackShowsTheAdvertsWithTodaysDismissalsLeftOutEveryTime() throws Exception {
        Backend.setAds(ADS);
        AnnounceActivity page = notice();
        // The notice URL is built from the channel id and app id between "android-" and ".html".
        assertEquals("https://op.playportal.example/ad_html/notice/android-" + SdkImpl.getInstance().channelId + "-"
                + SdkImpl.getInstance().getAppId() + ".html", shadowOf(web(page)).getLastLoadedUrl());

        // a1 is dismissed for today before the loop, so every round should list it as dismissed.
        bridge(page).noMoreShow("a1", true);
        // Two rounds with a fresh notice each time show that the dismissal persists rather than
        // being used up by the first advert page.
        for (int round = 0; round < 2; round++) {
            page.onBackPressed();
            GameHost.settle(800);
            assertTrue(page.isFinishing());
            AdvertiseActivity advert = openStarted(AdvertiseActivity.class);
            // ad_data is a JSON array whose first element is the full advert list (two entries)
            // and whose second is the ids dismissed today.
            JSONArray data = new JSONArray(advert.getIntent().getStringExtra("ad_data"));
            assertEquals(2, data.getJSONArray(0).length());
            assertEquals("[\"a1\"]", data.getJSONArray(1).toString());

            // When its page finishes loading, the advert page passes the data to the page as a
            // javascript: URL calling AndroidData. Backslashes are doubled and single quotes
            // escaped so the JSON survives inside the quoted literal.
            shadowOf(web(advert)).getWebViewClient().onPageFinished(web(advert), shadowOf(web(advert)).getLastLoadedUrl());
            assertEquals("javascript:AndroidData('" + data.toString().replace("\\", "\\\\").replace("'", "\\'") + "')",
                    shadowOf(web(advert)).getLastLoadedUrl());
            page = notice();
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        // The page's close on the notice runs the same check; with both adverts dismissed today none shows.
        bridge(page).noMoreShow("a2", true);
        // close("notice") runs the same advert check as back; with a1 and a2 both dismissed,
        // nothing is started.
        bridge(page).close("notice");
        GameHost.settle(800);
        assertTrue(page.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void dismissalFromAnEarlierDayExpiresAndTakingItBackShowsTheAdvertAgain() throws Exception {
        Backend.setAds(ADS);
        AnnounceActivity page = notice();
        // a1's dismissal is stored as one minute before the start of today in seconds, so it
        // belongs to yesterday and should have expired.
        AccountStore.setAdvIdValue(page, "a1", String.valueOf(DateUtil.getTodayStartSeconds() - 60));
        bridge(page).noMoreShow("a2", true);
        // Dismissing a2 and then taking it back leaves a2 shown, so no id is dismissed at all.
        bridge(page).noMoreShow("a2", false);

        page.onBackPressed();
        GameHost.settle(800);
        JSONArray data = new JSONArray(openStarted(AdvertiseActivity.class).getIntent().getStringExtra("ad_data"));
        assertEquals(0, data.getJSONArray(1).length());
        // Checking the adverts also removes the expired a1 entry from the store.
        assertFalse(AccountStore.getAdvIds(page).containsKey("a1"));
    }

    @Test
    public void advertCloseFinishesWithoutAHrefResult() throws Exception {
        Backend.setAds(ADS);
        notice().onBackPressed();
        GameHost.settle(800);
        AdvertiseActivity advert = openStarted(AdvertiseActivity.class);

        bridge(advert).close("adv");
        assertTrue(advert.isFinishing());
        // Closing with "adv" finishes the page without sending the game an open-href callback.
        assertTrue(ShadowGameActivity.CALLBACKS.stream().noneMatch(c -> c.startsWith("nativeOnOpenHrefWeb")));
    }
}
