/*
 * Robolectric tests of in-app payment started from the user centre page. start logs a guest in,
 * opens Center and keeps its WebView and eg_user bridge. buy calls doGooglePay and builds the pay
 * screen the SDK starts; storeScreen and answerStore act as the store's buy screen by reading the
 * pending startActivityForResult and feeding a result back. Outcomes are read from the page's last
 * javascript: URL through js, from BackendPay's orders, points and request counts, and from the
 * stores' event lists. Much of the flow finishes off the test thread, so until polls
 * GameHost.settle for up to 15 seconds and fails with "timed out".
 */
package com.velberia.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import app.eg.config.AccountStore;
import app.eg.config.JsBridge;
import app.eg.config.PayManager;
import app.eg.util.ErrorUtil;
import app.eg.util.Permissions;
import app.eg.util.ResUtil;
import app.security.h;
import com.android.vending.billing.StoreBilling;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.Backend;
import com.evrivel.ue4.host.BackendPay;
import com.evrivel.ue4.host.GameHost;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import com.velberia.sdk.activity.Center;
import com.velberia.sdk.activity.H5PayActivity;
import com.velberia.sdk.activity.NewMainDialogActivity;
import com.velberia.sdk.pay.gp.PayGooglePayActivity;
import com.velberia.sdk.pay.os.OneStorePayActivity;
import impl.SdkFacade;
import impl.SdkImpl;
import intouch.pay.InTouchPayService;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Payments as a page starts them: eg_user.doGooglePay on the user centre page → PayManager → the store
 * (Google Play, Cafe Bazaar on channel "16", OneStore on subChannel "3") or the EG-point pages, with the
 * result back in the page's JS callback. Stores and the backend are the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
public class PayTest {

    // The goods id every pay call uses; reset gives it the price 1.5.
    private static final String GOODS = "gold60";
    // Store package names; start installs one of them before the game starts, so the package
    // manager reports that store as present.
    private static final String PLAY = "com.android.vending", BAZAAR = "com.farsitel.bazaar",
            ONESTORE = "com.skt.skaf.A000Z00040";

    // Set by start: the game activity, the Center WebView, and the bridge registered on it.
    private KSASKGameActivity game;
    private WebView web;
    private JsBridge page;

    @Before
    public void reset() {
        ShadowGameActivity.CALLBACKS.clear();
        Backend.reset();
        // A null test user means Login logs in as a guest, not through Facebook.
        com.facebook.login.LoginManager.setTestUser(null, null, null);
        StoreBilling.reset();
        // Static store, order and parameter state is reset here so no test depends on what an
        // earlier one bought.
        h.reset();
        PayManager.getInstance().params = null;
        BackendPay.setPrice(GOODS, "1.5");
    }

    // ---- the stores

    @Test
    public void googlePlayUnpaidByDefaultFailsToThePage() throws Exception {
        // Only the store package is installed; no startSdk call is made, so no store id is passed.
        start(null, null, PLAY);
        Activity pay = buy(PayGooglePayActivity.class);
        // Request code 10086 for this store. The goods were not marked paid, so the answer carries
        // no purchase and the page gets '2'.
        answerStore(pay, 10086, StoreBilling.answer(buyIntent(pay)));

        until(() -> js() != null);
        assertEquals("javascript:payDone('2')", js());
        // The order stays "created", nothing is consumed, the server's verification path is never
        // called, and the pay screen finishes.
        assertEquals("created", BackendPay.orderStatus(BackendPay.lastOrderId()));
        assertFalse(StoreBilling.events().toString(), StoreBilling.events().stream().anyMatch(e -> e.startsWith("consumePurchase")));
        assertEquals(0, Backend.count("/pout/p_order/google_pay"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void googlePlayPaidIsVerifiedConsumedAndReportedThenBindTipsForTheGuest() throws Exception {
        start(null, null, PLAY);
        Activity pay = buy(PayGooglePayActivity.class);
        Intent buy = buyIntent(pay);
        String orderId = BackendPay.lastOrderId();
        // The backend order id travels to the store as developerPayload, which ties the purchase
        // to the order; this order's type is "1".
        assertEquals(orderId, buy.getStringExtra("developerPayload"));
        assertEquals("1", BackendPay.orders.get(orderId).get("order_type"));
        // markPaid before answering, so the store's answer carries a purchase of the goods.
        StoreBilling.markPaid(GOODS);
        answerStore(pay, 10086, StoreBilling.answer(buy));

        until(() -> js() != null);
        assertEquals("javascript:payDone('0')", js());
        assertEquals("paid", BackendPay.orderStatus(orderId));
        assertTrue(StoreBilling.events().toString(), StoreBilling.events().stream().anyMatch(e -> e.startsWith("consumePurchase")));
        assertTrue(pay.isFinishing());
        // After the purchase is verified and consumed, a guest is sent to the BindTips dialog.
        assertEquals("BindTips", awaitStarted(NewMainDialogActivity.class).getStringExtra("Action"));
    }

    @Test
    public void aPurchaseNotSignedWithTheStoreKeyIsRefusedBeforeTheServer() throws Exception {
        start(null, null, PLAY);
        // A fresh 2048-bit RSA public key, base64 of its encoded form, is stored as the Google
        // key. The store's signed purchase cannot verify against it, so the purchase is refused on
        // the device: no verification request, the order stays created, nothing is consumed.
        KeyPairGenerator other = KeyPairGenerator.getInstance("RSA");
        other.initialize(2048);
        AccountStore.setGoogleKey(game, Base64.getEncoder().encodeToString(other.generateKeyPair().getPublic().getEncoded()));
        Activity pay = buy(PayGooglePayActivity.class);
        Intent buy = buyIntent(pay);
        StoreBilling.markPaid(GOODS);
        answerStore(pay, 10086, StoreBilling.answer(buy));

        until(() -> js() != null);
        assertEquals("javascript:payDone('2')", js());
        assertEquals(0, Backend.count("/pout/p_order/google_pay"));
        assertEquals("created", BackendPay.orderStatus(BackendPay.lastOrderId()));
        assertFalse(StoreBilling.events().stream().anyMatch(e -> e.startsWith("consumePurchase")));
    }

    @Test
    public void cafeBazaarOnChannel16Paid() throws Exception {
        // startSdk gets store id "16" with that store's package installed. The order type becomes
        // "5", and verification goes once through the cafebazaar_pay path, never through
        // google_pay.
        start("16", null, BAZAAR);
        Activity pay = buy(PayGooglePayActivity.class);
        String orderId = BackendPay.lastOrderId();
        assertEquals("5", BackendPay.orders.get(orderId).get("order_type"));
        Intent buy = buyIntent(pay);
        StoreBilling.markPaid(GOODS);
        answerStore(pay, 10086, StoreBilling.answer(buy));
        until(() -> "javascript:payDone('0')".equals(js()));
        assertEquals("paid", BackendPay.orderStatus(orderId));
        assertEquals(1, Backend.count("/pout/p_order/cafebazaar_pay"));
        assertEquals(0, Backend.count("/pout/p_order/google_pay"));
        assertTrue(StoreBilling.events().stream().anyMatch(e -> e.startsWith("consumePurchase")));
    }

    @Test
    public void oneStoreOnSubChannel3PaidAndUnpaid() throws Exception {
        // Store id and sub-store both "3" lead to OneStorePayActivity, order type "4", and request
        // code 1000 for its buy screen.
        start("3", "3", ONESTORE);
        Activity pay = buy(OneStorePayActivity.class);
        assertEquals("4", BackendPay.orders.get(BackendPay.lastOrderId()).get("order_type"));
        // The first answer is given without markPaid, so the page gets '2' and no event starting
        // with "consume " is recorded.
        answerStore(pay, 1000, h.answer(buyIntent(pay)));
        until(() -> js() != null);
        assertEquals("javascript:payDone('2')", js());
        assertTrue(pay.isFinishing());
        assertEquals("created", BackendPay.orderStatus(BackendPay.lastOrderId()));
        assertFalse(h.events().toString(), h.events().stream().anyMatch(e -> e.startsWith("consume ")));

        // A second purchase on the same page. js() still returns the first round's '2', so the
        // wait below checks for '0' by equality rather than for a non-null value.
        pay = buy(OneStorePayActivity.class);
        String orderId = BackendPay.lastOrderId();
        Intent buy = buyIntent(pay);
        h.markPaid(GOODS);
        answerStore(pay, 1000, h.answer(buy));
        until(() -> "javascript:payDone('0')".equals(js()));
        assertEquals("paid", BackendPay.orderStatus(orderId));
        // The consume event is polled with until rather than asserted at once, since it may arrive
        // after the page's '0'.
        until(() -> h.events().stream().anyMatch(e -> e.startsWith("consume ")));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void missingGoodsIdAnswers2WithoutAnOrder() throws Exception {
        start(null, null, PLAY);
        // An empty goods id answers '2' at once: no pay screen is started and no order is created.
        page.doGooglePay("", "60 Gold", "role1", "zone1", "60 gold", "payDone");
        GameHost.settle(300);
        assertEquals("javascript:payDone('2')", js());
        assertNull(next(PayGooglePayActivity.class));
        assertEquals(0, Backend.count("/pout/p_order/create"));
    }

    @Test
    public void noStoreKeyEndsWith4003() throws Exception {
        // The store key is removed on the backend before start. The pay screen then finishes with
        // the toast for error 4003, never opens a store screen, and sends no callback.
        BackendPay.removeStoreKey("google_key");
        start(null, null, PLAY);
        Activity pay = buy(PayGooglePayActivity.class);
        until(pay::isFinishing);
        GameHost.settle(200);
        assertEquals(ErrorUtil.getErrorMessage(pay, 4003), ShadowToast.getTextOfLatestToast());
        assertNull(storeScreen(pay));
        assertNull(js());
    }

    // ---- EG points

    @Test
    public void thirdPayYesGivesABoundUserTheChoiceAndEnoughEgPointsArePaidOnTheBackend() throws Exception {
        BackendPay.setParam("thirdpay", "yes");
        start(null, null, null);
        // Relating the guest to Facebook makes a bound user, which thirdpay "yes" requires for the
        // points path.
        relateToFacebook();
        String uid = SdkImpl.getInstance().getLoginInfo().userId;
        // 500 points at price 1.5, which counts as 150 points, leave 500 − 150 = 350 after the
        // purchase.
        BackendPay.setPoints(uid, 500);
        NewMainDialogActivity dialog = choosePayment();
        click(dialog, "eg_new_choose_payment_egpay_btn");
        until(() -> dialog.findViewById(ResUtil.getId(dialog, "eg_new_pay_input_ensure_buy_btn")) != null);
        click(dialog, "eg_new_pay_input_ensure_buy_btn");
        GameHost.settle(100);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The confirm alert's positive button sends the points payment.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        until(() -> js() != null);
        assertEquals("javascript:payDone('0')", js());
        assertEquals(350, BackendPay.points(uid));
        // The order is created with type "110" and is marked paid on the backend.
        assertEquals("110", BackendPay.orders.get(BackendPay.lastOrderId()).get("order_type"));
        assertEquals("paid", BackendPay.orderStatus(BackendPay.lastOrderId()));
        GameHost.settle(200);
        // A bound user gets no further dialog after paying, unlike the guest's BindTips.
        assertNull(next(NewMainDialogActivity.class));
    }

    /** A two-decimal price counts in whole hundredths: 0.29 is 29 points, more than 28, on the choice and the points check. */
    @Test
    public void egPointsNotEnoughGoToRechargeAndSuccessRechargeReopensTheChoice() throws Exception {
        BackendPay.setParam("thirdpay", "yes");
        BackendPay.setPrice(GOODS, "0.29");
        start(null, null, null);
        relateToFacebook();
        BackendPay.setPoints(SdkImpl.getInstance().getLoginInfo().userId, 28);
        NewMainDialogActivity dialog = choosePayment();
        click(dialog, "eg_new_choose_payment_egpay_btn");
        until(() -> dialog.findViewById(ResUtil.getId(dialog, "eg_new_pay_recharge2h5_btn")) != null);
        // The balance line replaces the "+++" placeholder with the 28 points the user has.
        assertEquals(ResUtil.getString(dialog, "eg_new_pay_tv_eg_dian").replace("+++", "28"),
                ((TextView) dialog.findViewById(ResUtil.getId(dialog, "eg_new_pay_eg_dian_tv"))).getText().toString());
        click(dialog, "eg_new_pay_recharge2h5_btn");

        // The recharge button starts H5PayActivity; the test builds it from that intent and takes
        // the bridge registered on its WebView.
        Activity h5 = Robolectric.buildActivity(H5PayActivity.class, next(H5PayActivity.class)).setup().get();
        JsBridge h5Page = (JsBridge) shadowOf((WebView) h5.findViewById(ResUtil.getId(h5, "eg_new_center_webview")))
                .getJavascriptInterface("eg_user");
        // SuccessRecharge(0) reopens the payment choice with Action "GooglePay" and finishes the
        // recharge page, and no order has been created yet.
        h5Page.SuccessRecharge(0);
        assertEquals("GooglePay", awaitStarted(NewMainDialogActivity.class).getStringExtra("Action"));
        assertTrue(h5.isFinishing());
        assertEquals(0, Backend.count("/pout/p_order/create"));
        // The egpoint entry is removed first, so the "29" asserted below can only come from this
        // call.
        PayManager.getInstance().params.remove("egpoint");
        SdkImpl.getInstance().checkRechargeAndPay("yes");
        assertEquals("29", PayManager.getInstance().params.get("egpoint"));
    }

    /** thirdpay "yes": a guest's EG pay on the choice page goes to Banding first, then BandingSuccess and the choice again. */
    @Test
    public void thirdPayYesSendsAGuestToBandingThenBandingSuccess() throws Exception {
        BackendPay.setParam("thirdpay", "yes");
        start(null, null, null);
        // The guest's uid is taken before binding, to compare with the bound account afterwards.
        String guest = SdkImpl.getInstance().getLoginInfo().userId;
        NewMainDialogActivity dialog = choosePayment();
        click(dialog, "eg_new_choose_payment_egpay_btn");
        bindOnTheBandingPage(dialog);

        until(() -> dialog.findViewById(ResUtil.getId(dialog, "eg_new_pay_banding_success_btn")) != null);
        // The bound email maps to the guest's uid, so binding keeps the guest's account, and the
        // user is still logged in.
        assertEquals(guest, Backend.uidOfEmail("payer@example.com"));
        assertTrue(SdkImpl.getInstance().isLoggedIn());
        click(dialog, "eg_new_pay_banding_success_btn");
        // The success button leads back to the payment choice.
        until(() -> dialog.findViewById(ResUtil.getId(dialog, "eg_new_choose_payment_egpay_btn")) != null);
    }

    /** thirdpay "only": a guest binds on the Banding page, then the price pre_data gave decides; once bound, straight to the points. */
    @Test
    public void thirdPayOnlyBindsAGuestThenGoesStraightToThePointsCheck() throws Exception {
        BackendPay.setParam("thirdpay", "only");
        start(null, null, null);
        // The guest holds 500 points, enough for the 1.5 price.
        BackendPay.setPoints(SdkImpl.getInstance().getLoginInfo().userId, 500);
        page.doGooglePay(GOODS, "60 Gold", "role1", "zone1", "60 gold", "payDone");
        // With thirdpay "only", doGooglePay goes straight to the Banding page, with no choice page
        // first.
        Intent banding = awaitStarted(NewMainDialogActivity.class);
        assertEquals("Banding", banding.getStringExtra("Action"));
        NewMainDialogActivity dialog = Robolectric.buildActivity(NewMainDialogActivity.class, banding).setup().get();
        bindOnTheBandingPage(dialog);

        until(() -> dialog.findViewById(ResUtil.getId(dialog, "eg_new_pay_input_ensure_buy_btn")) != null);
        // One bind request and no price lookup: server_price is already 1.5 in the params.
        assertEquals(1, Backend.count("/gameusersdk/user/regist_bind"));
        assertEquals(0, Backend.count("/pout/info/good/price"));
        assertEquals("1.5", PayManager.getInstance().params.get("server_price"));
        // Now bound, a second call opens EGPointEnoughPay directly and no store pay screen is
        // started.
        page.doGooglePay(GOODS, "60 Gold", "role1", "zone1", "60 gold", "payDone");
        assertEquals("EGPointEnoughPay", awaitStarted(NewMainDialogActivity.class).getStringExtra("Action"));
        assertNull(next(PayGooglePayActivity.class));
    }

    // ---- InTouch

    @Test
    public void inTouchPluginStartsWithTheAppAndStopsWithTheGame() throws Exception {
        // The singleton's event list is read from its tail: the last three entries come from the
        // app starting, and init receives 1.
        List<String> events = InTouchPayService.getInstance().events;
        int n = events.size();
        assertEquals(Arrays.asList("attachBaseContext", "onCreate", "init 1"), events.subList(n - 3, n));
        assertEquals("intouch-app-key", InTouchPayService.getInstance().appKey);
        // Backend.start and the required permissions come before building a fresh game activity,
        // whose destroy must be the last event recorded.
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.requiredPermissions);
        Robolectric.buildActivity(KSASKGameActivity.class).setup().destroy();
        assertEquals("destroy", events.get(events.size() - 1));
    }

    // ---- helpers

    /** The game started (for the store id and sub-store when given), a guest logged in, the user centre open. */
    private void start(String store, String subStore, String installedStore) throws Exception {
        // Installing a PackageInfo with the store's package name makes the package manager report
        // that store as installed.
        if (installedStore != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = installedStore;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        game = GameHost.start();
        if (store != null) {
            // Only when a store id is given is the SDK started again with that store and
            // sub-store; otherwise the defaults from GameHost.start stay.
            SdkFacade.getInstance().startSdk(game, "YOUR_APP_ID", "YOUR_APP_KEY", store, subStore, null);
        }
        GameHost.thunk(game, "Login");
        // Login is done once the game has received a login-success callback.
        until(() -> ShadowGameActivity.CALLBACKS.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(")));
        // The Google key is either already stored or its backend fetch has been requested.
        until(() -> AccountStore.getGoogleKey(game) != null || Backend.count("/pout/info/google_key") > 0);
        GameHost.settle(300);
        // Drains the pages the start and login opened, so next() later sees only the pages the
        // test itself causes.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // pages opened by the start and login are not the test's
        }
        GameHost.thunk(game, "OpenUCenter");
        // The user centre page is built from the intent OpenUCenter started, and its bridge is the
        // one the tests pay through.
        Center center = Robolectric.buildActivity(Center.class, next(Center.class)).setup().get();
        web = (WebView) center.findViewById(ResUtil.getId(center, "eg_new_center_webview"));
        page = (JsBridge) shadowOf(web).getJavascriptInterface("eg_user");
        assertNotNull(page);
    }

    /** The page's doGooglePay, the pay screen it starts, up to the store's buy screen. */
    private Activity buy(Class<? extends Activity> screen) throws Exception {
        page.doGooglePay(GOODS, "60 Gold", "role1", "zone1", "60 gold", "payDone");
        Intent intent = next(screen);
        assertNotNull(intent);
        Activity pay = Robolectric.buildActivity(screen, intent).setup().get();
        // The pay screen either finishes on its own (an error) or starts the store's buy screen.
        until(() -> pay.isFinishing() || storeScreen(pay) != null);
        return pay;
    }

    /** The store's buy screen the pay screen started for result (the latest start with a request code), or null. */
    private static ShadowActivity.IntentForResult storeScreen(Activity pay) {
        ShadowActivity.IntentForResult latest = shadowOf(pay).peekNextStartedActivityForResult();
        // peek leaves the entry in place. Plain startActivity goes through startActivityForResult
        // with request code -1, so only a real for-result start counts.
        return latest != null && latest.requestCode >= 0 ? latest : null;
    }

    private static Intent buyIntent(Activity pay) {
        assertNotNull("no buy screen", storeScreen(pay));
        // storeScreen only peeks, so calling it twice returns the same entry.
        return storeScreen(pay).intent;
    }

    /** The store's buy screen hands its data back to the pay screen. */
    private static void answerStore(Activity pay, int requestCode, Intent data) {
        ShadowActivity.IntentForResult buy = storeScreen(pay);
        assertEquals(requestCode, buy.requestCode);
        // The pending request is removed before the result is delivered, matched by its intent,
        // with RESULT_OK and the store's data.
        shadowOf(pay).getNextStartedActivityForResult();
        shadowOf(pay).receiveResult(buy.intent, Activity.RESULT_OK, data);
    }

    /** The choice page, which the page's doGooglePay opens with thirdpay "yes". */
    private NewMainDialogActivity choosePayment() throws Exception {
        page.doGooglePay(GOODS, "60 Gold", "role1", "zone1", "60 gold", "payDone");
        Intent intent = next(NewMainDialogActivity.class);
        // The Action extra "GooglePay" marks the payment choice page.
        assertEquals("GooglePay", intent.getStringExtra("Action"));
        return Robolectric.buildActivity(NewMainDialogActivity.class, intent).setup().get();
    }

    /** The guest related to Facebook on the Related page: a bound user. */
    private void relateToFacebook() throws Exception {
        com.facebook.login.LoginManager.setTestUser("fb-pay", "Payer", "fb-access-pay");
        // AssociaAccount opens the Related page; clicking its Facebook entry logs in with the test
        // user set just before.
        GameHost.thunk(game, "AssociaAccount");
        click(Robolectric.buildActivity(NewMainDialogActivity.class, next(NewMainDialogActivity.class)).setup().get(),
                "eg_new_entry_login_fb_ll");
        until(() -> SdkImpl.getInstance().isLoggedIn());
    }

    /** The Banding page binds the guest to a new EG account. */
    private static void bindOnTheBandingPage(NewMainDialogActivity dialog) throws Exception {
        // The Banding fields appear asynchronously, so the account field is waited for before
        // typing.
        until(() -> dialog.findViewById(ResUtil.getId(dialog, "eg_new_pay_reg_banding_account_et")) != null);
        ((EditText) dialog.findViewById(ResUtil.getId(dialog, "eg_new_pay_reg_banding_account_et"))).setText("payer@example.com");
        ((EditText) dialog.findViewById(ResUtil.getId(dialog, "eg_new_pay_reg_banding_input_pwd_et"))).setText("secret123");
        // Fills the account and password, then presses the register-or-bind button.
        click(dialog, "eg_new_pay_reg_or_banding_btn");
    }

    private static void click(Activity activity, String id) {
        // performClick returns true only when a click listener ran, so the assertion, named by the
        // id, fails on a button with no handler.
        assertTrue(id, activity.findViewById(ResUtil.getId(activity, id)).performClick());
    }

    /** The last JS the SDK ran on the page (its callback), or null. */
    private String js() {
        String url = shadowOf(web).getLastLoadedUrl();
        // Only javascript: URLs count as the callback; an ordinary page load gives null.
        return url != null && url.startsWith("javascript:") ? url : null;
    }

    /** The next started activity of the class (others are skipped), or null. */
    private static Intent next(Class<?> cls) {
        Intent intent;
        // Starts of other classes are removed from the queue and dropped, so a later next() cannot
        // find them.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits for a start of the class, which a worker thread makes. */
    private static Intent awaitStarted(Class<?> cls) throws InterruptedException {
        Intent[] started = new Intent[1];
        // A one-element array holds the result because the lambda cannot assign a local. Once
        // found, the short-circuit stops further next() calls, which would drain more starts.
        until(() -> started[0] != null || (started[0] = next(cls)) != null);
        return started[0];
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // A 15000 ms deadline from currentTimeMillis, polled with settle(50).
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            GameHost.settle(50);
        }
        // The condition is checked once more after the loop, so a timeout fails with "timed out"
        // instead of returning quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
