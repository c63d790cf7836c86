/*
 * Robolectric tests of the SDK's WebView activities. Link pages are opened the way the game opens
 * them, through the OpenHrefWeb thunk, then built from the started intent with openStarted; the
 * terms and recharge pages are built directly. Tests read each WebView through its Robolectric
 * shadow: the last loaded URL, the registered eg_user bridge, and the installed WebViewClient and
 * WebChromeClient, whose methods they call by hand to stand for navigation and file picking.
 * Results a page sends back to the game are counted in ShadowGameActivity.CALLBACKS, which
 * startGame clears along with the login result.
 */
package com.velberia.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import app.eg.config.JsBridge;
import app.eg.config.SdkManager;
import app.eg.util.FileChooserChromeClient;
import app.eg.util.ResUtil;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.GameHost;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The SDK's web pages as the game opens them: user centre, FAQ, link pages, terms, H5 recharge, file chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class, WebPagesTest.ShadowFileChooserParams.class}, instrumentedPackages = {"com.evrivel.ue4"})
public class WebPagesTest {

    // The game activity the thunks are sent to; every page here is opened from it or built
    // directly.
    private KSASKGameActivity game;

    @Before
    public void startGame() throws Exception {
        // Both are cleared before the game starts, so no user is logged in and callback counts
        // start from zero in every test.
        ShadowGameActivity.CALLBACKS.clear();
        SdkManager.getInstance().clearLoginResult();
        game = GameHost.start();
        GameHost.settle(300);
    }

    /** Builds the activity the last startActivity asked for, checking it is of the given class. */
    static <T extends Activity> T openStarted(Class<T> page) {
        // The page is read from the application's queue of started activities; a null there means
        // the thunk opened nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no page started", intent);
        // Comparing the component's class name checks the thunk opened the expected page class
        // before it is built.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the page has loaded its WebView by the time it
        // is returned.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    static WebView webView(Activity page, String id) {
        return (WebView) page.findViewById(ResUtil.getId(page, id));
    }

    static String loaded(Activity page) {
        // Both link pages and the recharge page use this WebView id.
        return shadowOf(webView(page, "eg_new_center_webview")).getLastLoadedUrl();
    }

    private int hrefResults() {
        // Counts exact matches of the page-closed callback with argument 3, so a test can check a
        // page reports once and not twice.
        return Collections.frequency(ShadowGameActivity.CALLBACKS, "nativeOnOpenHrefWeb(3)");
    }

    @Test
    public void userCentreBeforeLoginGivesTheNoLoginTipAndNoPage() throws Exception {
        // Without a login, the user centre only shows the no-login toast and starts no page.
        GameHost.thunk(game, "OpenUCenter");
        GameHost.settle(100);

        assertEquals(ResUtil.getString(game, "eg_string_check_no_login"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void linkPageLoadsTheUrlWithCommonParametersAndItsCloseReportsOnce() throws Exception {
        GameHost.thunk(game, "OpenHrefWeb", "https://news.example/item?id=7");
        HrefWebActivity page = openStarted(HrefWebActivity.class);

        String url = loaded(page);
        // The link's own query is kept and the common parameters follow after '&'.
        // client_plat=android is among them; access_token is absent because no one is logged in.
        assertTrue(url, url.startsWith("https://news.example/item?id=7&"));
        assertTrue(url, url.contains("client_plat=android"));
        assertFalse(url, url.contains("access_token"));
        // A link without an orientation flag gets the user-landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, page.getRequestedOrientation());
        assertNotNull(shadowOf(webView(page, "eg_new_center_webview")).getJavascriptInterface("eg_user"));
        // The page's WebView never loads mixed content, and the bridge is registered under
        // eg_user.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(page, "eg_new_center_webview").getSettings().getMixedContentMode());
        // No result is sent while the page is open; the close below sends it.
        assertEquals(0, hrefResults());

        // The close image finishes the page and sends the result exactly once.
        page.findViewById(ResUtil.getId(page, "eg_new_center_close_img")).performClick();
        assertTrue(page.isFinishing());
        assertEquals(1, hrefResults());
    }

    @Test
    public void linkPageHeaderBackStepsThroughHistoryThenClosesWithOneResult() throws Exception {
        GameHost.thunk(game, "OpenHrefWeb", "https://news.example/item");
        HrefWebActivity page = openStarted(HrefWebActivity.class);
        WebView web = webView(page, "eg_new_center_webview");
        View back = page.findViewById(ResUtil.getId(page, "eg_new_center_back_img"));

        // While the WebView has history, the header's back button steps back once and the page
        // stays open.
        shadowOf(web).setCanGoBack(true);
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // With no history left, the same button closes the page and reports once.
        shadowOf(web).setCanGoBack(false);
        back.performClick();
        assertTrue(page.isFinishing());
        assertEquals(1, hrefResults());
    }

    @Test
    public void linkWithoutUrlReportsAtOnceButAnEmptyOneLoadsTheParametersAlone() throws Exception {
        // A null link reports to the game at once, before any close, and the page loads nothing.
        GameHost.thunk(game, "OpenHrefWeb", (String) null);
        HrefWebActivity page = openStarted(HrefWebActivity.class);
        assertEquals(Arrays.asList("nativeOnOpenHrefWeb(3)"), ShadowGameActivity.CALLBACKS);
        assertNull(loaded(page));

        // The code's own path: buildUrl("") is "?<common parameters>", which is loaded; the result waits for the close.
        GameHost.thunk(game, "OpenHrefWeb", "");
        page = openStarted(HrefWebActivity.class);
        assertTrue(loaded(page), loaded(page).startsWith("?") && loaded(page).contains("app_id="));
        // CALLBACKS is not cleared between the two opens, so the one counted is the null-link
        // page's result; the empty-link page has not reported yet.
        assertEquals(1, hrefResults());
    }

    @Test
    public void linkPageTakesItsOrientationFlagKeepsWebPagesHidesItsHeaderOnPortalPagesAndHandsOtherSchemesOn() throws Exception {
        // An oritation=1 query parameter switches the page to user portrait.
        GameHost.thunk(game, "OpenHrefWeb", "https://news.example/item?oritation=1");
        HrefWebActivity page = openStarted(HrefWebActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, page.getRequestedOrientation());
        WebView web = webView(page, "eg_new_center_webview");
        View header = page.findViewById(ResUtil.getId(page, "eg_new_center_header"));

        // Starting a page on the portal host hides the header, and a page on another host shows it
        // again.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://m.portal.example/help", null);
        assertEquals(View.GONE, header.getVisibility());
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://news.example/item", null);
        assertEquals(View.VISIBLE, header.getVisibility());

        // An https link returns false, so the WebView loads it itself and nothing is started.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/next"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A non-web scheme returns true and is handed to the system as ACTION_VIEW with that Uri
        // as data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.game"));
        Intent system = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals(Uri.parse("market://details?id=com.game"), system.getData());
    }

    @Test
    public void termsPageLoadsTheTermsWithTheLocaleAndTheBridge() throws Exception {
        // Built directly: the terms page needs no intent extras.
        DisclaimersNewActivity page = Robolectric.buildActivity(DisclaimersNewActivity.class).setup().get();
        WebView web = webView(page, "eg_new_service_webview");

        // The lang parameter comes from the test's default locale, en-US.
        assertEquals("https://center.playportal.example/html?lang=en-US", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("eg_user") instanceof JsBridge);
        // A portal link returns true yet is loaded by the page itself, so the last loaded URL
        // becomes that link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://center.playportal.example/p2"));
        assertEquals("https://center.playportal.example/p2", shadowOf(web).getLastLoadedUrl());
        // A link off the portal goes to the browser, not to this page and its bridge.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/x"));
        assertEquals("https://center.playportal.example/p2", shadowOf(web).getLastLoadedUrl());
        assertEquals(Uri.parse("https://other.example/x"), shadowOf(page).getNextStartedActivity().getData());
    }

    @Test
    public void rechargePageLoadsTheRechargeUrlAndBackCloses() throws Exception {
        // Built directly without an intent.
        H5PayActivity page = Robolectric.buildActivity(H5PayActivity.class).setup().get();

        String url = loaded(page);
        // The recharge path with its query, which includes app_channel; the title comes from the
        // recharge header string.
        assertTrue(url, url.startsWith("https://portal.example/recharge/index?"));
        assertTrue(url, url.contains("app_channel="));
        assertEquals(ResUtil.getString(page, "eg_new_h5pay_header_title"),
                ((android.widget.TextView) page.findViewById(ResUtil.getId(page, "eg_new_web_title_tv"))).getText().toString());

        WebView web = webView(page, "eg_new_center_webview");
        View header = page.findViewById(ResUtil.getId(page, "eg_new_center_header"));
        // Starting the portal's pay-done page hides the header, as on link pages.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://center.playportal.example/pay/done", null);
        assertEquals(View.GONE, header.getVisibility());

        // The back key closes the recharge page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void chosenFileReachesThePageAndACancelledChooserGivesItNull() throws Exception {
        GameHost.thunk(game, "OpenHrefWeb", "https://news.example/upload");
        HrefWebActivity page = openStarted(HrefWebActivity.class);
        WebView web = webView(page, "eg_new_center_webview");
        // The page installs a FileChooserChromeClient, so the cast lets the test call both the
        // current and the older chooser entry points.
        FileChooserChromeClient chrome = (FileChooserChromeClient) shadowOf(web).getWebChromeClient();
        final List<Object> got = new ArrayList<>();
        // A minimal FileChooserParams for a single image; createIntent gives the GET_CONTENT
        // intent the client starts.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        Uri file = Uri.parse("content://media/external/images/1");

        // Returning true tells the WebView the client keeps the callback and will answer it; a
        // chooser is started for result.
        assertTrue(chrome.onShowFileChooser(web, got::add, params));
        // receiveResult matches the pending request by its intent. getNextStartedActivityForResult
        // also removes that request, so the next chooser's request is the one answered next.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        chrome.onShowFileChooser(web, got::add, params);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Two answers: the picked Uri in a one-element array for RESULT_OK, and null for the
        // cancel, both parsed by the shadow below.
        assertEquals(2, got.size());
        assertTrue(Arrays.equals(new Uri[] {file}, (Uri[]) got.get(0)));
        assertNull(got.get(1));

        // The older single-file input.
        ValueCallback<Uri> single = got::add;
        chrome.openFileChooser(single, "image/*", "");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        chrome.openFileChooser(single, "", "");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The third and fourth answers are the picked Uri and then null for the cancel.
        assertEquals(Arrays.asList(file, null), got.subList(2, 4));
    }

    /** Stands in for the device WebView's parseFileChooserResult, which Robolectric's WebView lacks: the picked Uri, or null. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // RESULT_OK with an intent whose data is a content Uri gives {that Uri}. RESULT_OK
            // with null data or no Uri, or any other code, gives null, as the cancel case expects.
            return resultCode != Activity.RESULT_OK || data == null || data.getData() == null ? null : new Uri[] {data.getData()};
        }
    }
}
