/*
 * Robolectric tests of the SDK's account work, run from the game's thunks against the Backend
 * server: first and repeat logins, logins after a token ran out, logout and switch, the unread
 * count, device unbinding, the permission gate and the start-up config sync. SDK singletons and
 * static fields survive between tests in the sandbox, so resetSdk nulls them before and after each
 * test. tearDown also clears the test Facebook user and advertising id. Requests finish
 * asynchronously, so tests poll with until and await, which settle the host in 50 ms steps. They
 * then check the native callbacks in ShadowGameActivity.CALLBACKS and the paths and parameters the
 * backend recorded.
 */
package app.eg.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreBilling;
import app.data.TokenInfo;
import app.eg.util.HttpUtil;
import app.eg.util.JsonParser;
import app.eg.util.Permissions;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.velberia.sdk.activity.NewMainDialogActivity;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.Backend;
import com.evrivel.ue4.host.BackendPay;
import com.evrivel.ue4.host.GameHost;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import impl.SdkFacade;
import impl.SdkImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account jobs of issue 4, from the game's thunks against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
public class AccountJobsTest {

    // The game activity the current test started; the helpers assign it.
    private KSASKGameActivity game;

    @Before
    public void setUp() throws Exception {
        resetSdk();
        Backend.start();
        Backend.reset();
        // Callbacks are recorded in a shared static list, so it is emptied before each test.
        ShadowGameActivity.CALLBACKS.clear();
    }

    @After
    public void tearDown() throws Exception {
        resetSdk();
        // Null values undo the Facebook user and advertising id some tests set, so later tests see
        // neither.
        com.facebook.login.LoginManager.setTestUser(null, null, null);
        AdvertisingIdClient.setTestId(null);
    }

    /** Singletons and statics outlive a test in the sandbox (shared with other test classes): a fresh SDK. */
    private static void resetSdk() throws Exception {
        // Each listed class keeps its singleton in a static field named instance; nulling it makes
        // the next use build a fresh one.
        for (Class<?> c : new Class<?>[] {SdkImpl.class, SdkFacade.class, SdkManager.class, LoginManager.class,
                NetAccountManager.class, WebManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The cached advertising id is cleared too, so a test that sets none does not see an
        // earlier test's value.
        Field adId = SdkUtil.class.getDeclaredField("advertiseId");
        adId.setAccessible(true);
        adId.set(null, null);
        // lastType -1 and a null dialog mean no permission dialog has been shown yet; the
        // permission test expects lastType 1 after a denial.
        SdkManager.lastType = -1;
        SdkManager.dialog = null;
    }

    /** Lets requests finish until done holds (at most about ten seconds). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds. The loop stops early once done holds,
        // and the final assert fails if it never does.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            GameHost.settle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets requests finish until a native callback starting with prefix arrives; returns it. */
    private static String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            GameHost.settle(50);
            // Read under the list's lock, since the list may be appended to while the host
            // settles.
            synchronized (ShadowGameActivity.CALLBACKS) {
                for (String c : ShadowGameActivity.CALLBACKS) {
                    // Returns the first matching callback, so an earlier one with the same prefix
                    // wins; the helpers clear the list when that matters.
                    if (c.startsWith(prefix)) {
                        return c;
                    }
                }
            }
        }
        // The message lists every callback and every backend call, to show how far the flow got.
        throw new AssertionError("no " + prefix + " in " + ShadowGameActivity.CALLBACKS + " calls " + Backend.calls);
    }

    /** The game starts, then logs in as the guest of a device never linked; returns the guest's uid. */
    private String guestLogin() throws Exception {
        game = GameHost.start();
        GameHost.thunk(game, "Login");
        await("nativeOnLoginSuccess");
        // Backend.guestUid finds the guest by the device id the SDK saved.
        String uid = Backend.guestUid(AccountStore.getAndroidId(game));
        assertNotNull(uid);
        // Cleared so later await calls in the test cannot match this login's callback.
        ShadowGameActivity.CALLBACKS.clear();
        return uid;
    }

    /** The saved login of an earlier run, of the given login type, whose token has run out; then Login. */
    private void loginAfterExpiry(int loginType, String uid) throws Exception {
        game = GameHost.start();
        // Writes what an earlier run would have left: login type, direct login, a token, the uid,
        // and an expiry in seconds 60 before now. For example, at 1000000 s the expiry is 999940,
        // so Login must renew instead of reusing the token.
        AccountStore.setLoginType(game, loginType);
        AccountStore.setLoginDirectly(game, true);
        AccountStore.setTokenId(game, "old-token");
        AccountStore.setLongUid(game, uid);
        AccountStore.setTokenExpireTime(game, String.valueOf(System.currentTimeMillis() / 1000 - 60));
        GameHost.thunk(game, "Login");
    }

    /** A user whose last login was Facebook (login type 3) logs in again after the token ran out. */
    private String facebookLoginAfterExpiry() throws Exception {
        // The backend knows this Facebook user and the SDK will receive the same id, so the
        // renewed login resolves to the same uid.
        String uid = Backend.addFacebook("fb-42", "Mia");
        com.facebook.login.LoginManager.setTestUser("fb-42", "Mia", "fb-token");
        loginAfterExpiry(3, uid);
        return uid;
    }

    private static AlertDialog latestDialog() {
        // Runs pending main-looper work first, so a dialog posted there has been shown before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // ---------------------------- the jobs ----------------------------

    @Test
    public void firstLoginOfANeverLinkedDeviceIsAGuestLogin() throws Exception {
        game = GameHost.start();
        GameHost.thunk(game, "Login");
        String success = await("nativeOnLoginSuccess");

        String androidId = AccountStore.getAndroidId(game);
        String uid = Backend.guestUid(androidId);
        // The success callback is uid, name, bound flag and token: a guest is named Guest plus its
        // uid, is unbound, and has the token cp plus its uid.
        assertEquals("nativeOnLoginSuccess(" + uid + ", Guest" + uid + ", 0, cp" + uid + ")", success);
        List<String> account = new ArrayList<>();
        // Keeps only auth and info calls, so the login's own requests can be compared in order.
        for (String call : Backend.calls) {
            if (call.contains("/uout/auth") || call.contains("/uout/info")) {
                account.add(call);
            }
        }
        // Without an advertising id the login asks the backend to generate an id, checks
        // relations, logs in by device and fetches the user info, in that order.
        assertEquals(List.of("GET /uout/auth/android_id/gene", "GET /uout/info/new_relate_type",
                "POST /uout/auth/android/device", "GET /uout/info/get"), account);
        // The relation check is made with the device id the SDK saved.
        assertEquals(androidId, Backend.params("/uout/info/new_relate_type").get("device_id"));
        assertEquals(uid, AccountStore.getLongUid(game));
    }

    @Test
    public void firstLoginWithAnAdvertisingIdTiesTheGuestToIt() throws Exception {
        AdvertisingIdClient.setTestId("adv-7");
        game = GameHost.start();
        // Waits until the SDK marks the advertising-id lookup done, so Login uses that id.
        until(() -> AccountStore.isAdvIdDone(game));
        GameHost.thunk(game, "Login");
        String success = await("nativeOnLoginSuccess");

        String uid = Backend.guestUid("adv-7");
        assertEquals("nativeOnLoginSuccess(" + uid + ", Guest" + uid + ", 0, cp" + uid + ")", success);
        assertEquals("adv-7", Backend.params("/uout/info/new_relate_type").get("device_id"));
        // With an advertising id, no generated id is requested.
        assertEquals(0, Backend.count("/uout/auth/android_id/gene"));
    }

    @Test
    public void secondLoginWithTheSavedTokenShowsNoScreen() throws Exception {
        String uid = guestLogin();
        // Drains the started intents, so the final assertNull sees only what the second Login
        // starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // forget what the start opened
        }

        GameHost.thunk(game, "Login");
        assertEquals("nativeOnLoginSuccess(" + uid + ", Guest" + uid + ", 0, cp" + uid + ")", await("nativeOnLoginSuccess"));
        // One relation check and one device auth in total, both from the first login; only the
        // info fetch repeats, with the saved token.
        assertEquals(1, Backend.count("/uout/info/new_relate_type"));
        assertEquals(1, Backend.count("/uout/auth/android/device"));
        assertEquals(2, Backend.count("/uout/info/get"));
        assertEquals(AccountStore.getTokenId(game), Backend.params("/uout/info/get").get("access_token"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void expiredTokenTakesTheSavedLoginTypesPath() throws Exception {
        String uid = facebookLoginAfterExpiry();
        // The renewed Facebook login reports the stored name and bound flag 1, skips the relation
        // check, and saves a token the backend maps to the same uid.
        assertEquals("nativeOnLoginSuccess(" + uid + ", Mia, 1, cp" + uid + ")", await("nativeOnLoginSuccess"));
        assertEquals(0, Backend.count("/uout/info/new_relate_type"));
        assertEquals("fb-42", Backend.params("/uout/auth/facebook").get("facebook_id"));
        assertEquals(uid, Backend.uidOfToken(AccountStore.getTokenId(game)));
    }

    @Test
    public void switchAccountOfABoundUserLogsOutOnTheServer() throws Exception {
        facebookLoginAfterExpiry();
        await("nativeOnLoginSuccess");
        String token = AccountStore.getTokenId(game);
        assertTrue(Backend.tokenValid(token));

        // SwitchAccount for a bound user reports the logout to the game; the token's invalidation
        // is then polled, since the server call can finish after the callback.
        GameHost.thunk(game, "SwitchAccount");
        assertEquals("nativeOnLogout()", await("nativeOnLogout"));
        until(() -> !Backend.tokenValid(token));
        assertEquals(token, Backend.params("/uout/auth/logout").get("access_token"));
        assertFalse(Backend.tokenValid(token));
    }

    @Test
    public void logoutOfAGuestWarnsThenLogsOut() throws Exception {
        guestLogin();
        GameHost.thunk(game, "Logout");
        // A guest's logout first shows a warning and sends nothing until a button is pressed.
        AlertDialog warning = latestDialog();
        assertEquals(ResUtil.getString(game, "eg_string_guest_unbound_logout_tip"), shadowOf(warning).getMessage().toString());
        assertEquals(0, Backend.count("/uout/auth/logout"));

        // The negative button confirms here: it brings the logout callback and exactly one server
        // logout.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("nativeOnLogout()", await("nativeOnLogout"));
        until(() -> Backend.count("/uout/auth/logout") == 1);
    }

    @Test
    public void getNewMessageNumReachesTheGameWithTheServersCount() throws Exception {
        String uid = guestLogin();
        // The count the game must receive unchanged.
        Backend.setUnread(uid, 7);
        GameHost.thunk(game, "GetNewMessageNum");
        assertEquals("nativeOnGetNewMessageNum(7)", await("nativeOnGetNewMessageNum"));
        assertEquals(uid, Backend.params("/uout/other/getFaqNewMessageNumber").get("uid"));
    }

    @Test
    public void unBindDeviceResetsTheDeviceSoTheNextLoginIsAFirstLogin() throws Exception {
        String uid = guestLogin();
        String androidId = AccountStore.getAndroidId(game);

        // UnBindDevice calls the reset path with the device id, after which the backend has no
        // guest for that device.
        GameHost.thunk(game, "UnBindDevice");
        until(() -> Backend.count("/uout/test/device/reset") == 1);
        assertEquals(androidId, Backend.params("/uout/test/device/reset").get("device_id"));
        assertNull(Backend.guestUid(androidId));

        GameHost.thunk(game, "Login");
        String success = await("nativeOnLoginSuccess");
        String newUid = Backend.guestUid(AccountStore.getAndroidId(game));
        // The next Login is a first login again: a new guest uid and a second device auth.
        assertFalse(uid.equals(newUid));
        assertEquals("nativeOnLoginSuccess(" + newUid + ", Guest" + newUid + ", 0, cp" + newUid + ")", success);
        assertEquals(2, Backend.count("/uout/auth/android/device"));
    }

    @Test
    public void permissionGateDeniedShowsTheDialogAndTheGrantInitsOnce() throws Exception {
        // Built here rather than by GameHost, so the permissions can be denied before create.
        ActivityController<KSASKGameActivity> controller = Robolectric.buildActivity(KSASKGameActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Permissions.requiredPermissions);
        game = controller.create().start().resume().get();
        GameHost.settle(300);
        final List<Integer> told = new ArrayList<>();
        // Records what the SDK reports to payListener, to check that init after the grant is
        // reported once.
        SdkManager.getInstance().payListener = told::add;

        // A denial leaves type 1 and a shown dialog, and no config confirm is sent.
        assertEquals(1, SdkManager.lastType);
        assertTrue(SdkManager.dialog.isShowing());
        assertEquals(0, Backend.count("/pout/info/param/confirm"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.requiredPermissions);
        // The grant plus a resume starts init. A second pause and resume after the key has arrived
        // must not init again, so confirm and google_key are each called once and the listener
        // hears only 0.
        controller.pause().resume();
        until(() -> AccountStore.getGoogleKey(game) != null);
        controller.pause().resume();
        GameHost.settle(300);

        assertFalse(SdkManager.dialog.isShowing());
        assertEquals(1, Backend.count("/pout/info/param/confirm"));
        assertEquals(1, Backend.count("/pout/info/google_key"));
        assertEquals(List.of(0), told);
    }

    @Test
    public void startSyncsTheConfigAndTheStoreKey() throws Exception {
        // Values the config reply returns, read back from the account store once the store key has
        // arrived.
        BackendPay.setParam("thirdpay", "yes");
        BackendPay.setParam("bind_times", "5");
        game = GameHost.start();
        until(() -> AccountStore.getGoogleKey(game) != null);
        assertEquals("yes", AccountStore.getThirdPay(game));
        assertEquals("5", AccountStore.getBindTimes(game));
        // The saved store key equals StoreBilling.publicKey, and the key request carried the
        // app_id shown.
        assertEquals(StoreBilling.publicKey(), AccountStore.getGoogleKey(game));
        assertEquals("YOUR_APP_ID", Backend.params("/pout/info/google_key").get("app_id"));
    }

    // ---------------------------- the rules they rest on ----------------------------

    @Test
    public void tokenUnknownToTheServerLogsInAgain() throws Exception {
        String uid = guestLogin();
        // The backend drops the token while the SDK still holds it.
        Backend.expireToken(Backend.tokenOf(uid));

        GameHost.thunk(game, "Login");
        String success = await("nativeOnLoginSuccess");
        String newUid = Backend.guestUid(AccountStore.getAndroidId(game));
        assertEquals("nativeOnLoginSuccess(" + newUid + ", Guest" + newUid + ", 0, cp" + newUid + ")", success);
        // Three info fetches: the first login's, the one rejected with the old token, and the new
        // login's. A second relation check shows a full login ran, with no failure callback.
        assertEquals(3, Backend.count("/uout/info/get"));
        assertEquals(2, Backend.count("/uout/info/new_relate_type"));
        assertFalse(ShadowGameActivity.CALLBACKS.toString().contains("Failed"));
    }

    /** Each token reply is its own: an empty one after a login is no login, and the login keeps its token. */
    @Test
    public void anEmptyTokenReplyIsNoLoginAndLeavesTheEarlierOne() {
        // A well-formed token reply is parsed first, then an empty one; the empty parse gives code
        // -1 and no token id, and the first result keeps its token t1.
        TokenInfo login = JsonParser.parseAccessToken("{\"code\":0,\"result\":{\"access_token\":{\"id\":\"t1\","
                + "\"uid\":\"u1\",\"expireTime\":\"9\",\"createTime\":\"1\",\"deviceId\":\"\"}}}");
        TokenInfo empty = JsonParser.parseAccessToken("");
        assertEquals(-1, empty.getCode());
        assertNull(empty.getTokenId());
        assertEquals("t1", login.getTokenId());
    }

    /** A post the server takes but never answers gives up after the read timeout, as a get does. */
    @Test
    public void aPostTheServerNeverAnswersEndsAsANetworkError() throws Exception {
        // A socket on a free port that accepts connections but never answers; the post runs on its
        // own thread, and join waits up to 20 seconds.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            String[] reply = new String[1];
            Thread post = new Thread(() -> reply[0] = HttpUtil.post("http://127.0.0.1:" + silent.getLocalPort() + "/",
                    new java.util.HashMap<>(), "UTF-8"));
            post.start();
            post.join(20000);
            // HttpUtil.post returns its network-error string rather than throwing when the read
            // gives up.
            assertEquals("Disconnet", reply[0]);
        }
    }

    @Test
    public void anExpiredEgAccountOpensTheLoginScreen() throws Exception {
        String uid = Backend.addEmailAccount("mia@example.com", "right-pw");
        // Login type 2 with an expired token opens the login page instead of renewing silently.
        loginAfterExpiry(2, uid);
        GameHost.settle(300);
        Intent screen = shadowOf(game).getNextStartedActivity();
        // Skips other started activities until the account dialog's intent.
        while (screen != null && !NewMainDialogActivity.class.getName().equals(screen.getComponent().getClassName())) {
            screen = shadowOf(game).getNextStartedActivity();
        }
        assertNotNull(screen);
        assertEquals("Login", screen.getStringExtra("Action"));
        assertEquals(0, Backend.count("/uout/info/new_relate_type"));
    }

    @Test
    public void storeKeyFailureShowsItsReasonToTheUser() throws Exception {
        // With the key removed, the google_key request fails, and the SDK shows an alert whose
        // message is the no-app tip.
        BackendPay.removeStoreKey("google_key");
        game = GameHost.start();
        until(() -> latestDialog() != null);
        assertEquals(1, Backend.count("/pout/info/google_key"));
        assertEquals(ResUtil.getString(game, "eg_new_get_googlekey_no_app_tips"),
                shadowOf(latestDialog()).getMessage().toString());
        // The tip resource must be non-empty, so the message check above cannot pass on an empty
        // string.
        assertFalse(ResUtil.getString(game, "eg_new_get_googlekey_no_app_tips").isEmpty());
    }
}
