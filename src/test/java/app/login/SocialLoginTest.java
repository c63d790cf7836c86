/*
 * Robolectric tests of Facebook and Google login from the account dialog, Facebook game requests
 * and app events, and the Play Games sign-in when the game starts. reset clears each singleton's
 * private static instance by reflection and sets GpAchievement.firstSignIn back to true. It also
 * clears the library test users, recorded events and callbacks, then starts and resets Backend.
 * Tests configure their users before startGame and then drive the game with thunk. openDialog
 * builds the account page that was started, click presses a view by resource id, and
 * assertLoggedIn checks the last callback and the stored token against Backend.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import app.achievement.GpAchievement;
import app.eg.config.AccountStore;
import app.eg.config.LoginManager;
import app.eg.config.SdkManager;
import app.eg.util.ResUtil;
import com.appsflyer.AppsFlyerLib;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.Backend;
import com.evrivel.ue4.host.GameHost;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGames;
import com.velberia.sdk.activity.NewMainDialogActivity;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Facebook and Google login from the account pages, Facebook app events and the Play Games sign-in at start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
public class SocialLoginTest {

    private KSASKGameActivity game;

    // Writes a static field by name even when it is private; a missing name throws
    // NoSuchFieldException, which fails the test setup.
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void reset() throws Exception {
        // These classes keep a static instance, which would otherwise carry the previous test's
        // login state into this one.
        for (Class<?> c : new Class<?>[] {SdkManager.class, LoginManager.class, FacebookLogin.class, GoogleLogin.class}) {
            setStatic(c, "instance", null);
        }
        // firstSignIn is static, so it is put back to true before every test.
        setStatic(GpAchievement.class, "firstSignIn", true);
        // Null arguments clear any configured Facebook user, Google account, request result and
        // Play Games player, so tests that set none take the no-user path.
        com.facebook.login.LoginManager.setTestUser(null, null, null);
        GoogleSignIn.setTestAccount(null, null, null);
        com.facebook.share.widget.GameRequestDialog.setResult(null, null);
        PlayGames.setTestPlayer(null, null);
        AppEventsLogger.EVENTS.clear();
        ShadowGameActivity.CALLBACKS.clear();
        ShadowAlertDialog.reset();
        Backend.start();
        Backend.reset();
    }

    private void startGame() throws Exception {
        game = GameHost.start();
        GameHost.settle(600);
    }

    private void thunk(String name, String... args) throws Exception {
        GameHost.thunk(game, name, args);
        GameHost.settle(1100);
    }

    /** Builds the account dialog the SDK asked Android to start and checks the page it names. */
    private NewMainDialogActivity openDialog(String action) throws Exception {
        // The intent is removed from the started queue; its "Action" extra names the page, such as
        // "Loginentry" or "Related".
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no account dialog was started", intent);
        assertEquals(action, intent.getStringExtra("Action"));
        Robolectric.buildActivity(NewMainDialogActivity.class, intent).setup();
        GameHost.settle(600);
        // The page is read back through NewMainDialogActivity.getInstance(), not through the
        // controller that built it.
        return NewMainDialogActivity.getInstance();
    }

    private static void click(Activity page, String id) throws Exception {
        page.findViewById(ResUtil.getId(page, id)).performClick();
        GameHost.settle(1100);
    }

    /** The Google account screen the SDK started answers (the stand-in's account, or its cancel). */
    private static void googleScreenAnswers(Activity page) throws Exception {
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(9002, signIn.requestCode);
        // The result is always RESULT_OK with an empty intent. Whether it yields an account or a
        // cancel depends on the GoogleSignIn test account; with none set, the sign-in is
        // cancelled.
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        GameHost.settle(1100);
    }

    private static String lastCallback() {
        int n = ShadowGameActivity.CALLBACKS.size();
        // Returns null when the game has received no callback yet.
        return n == 0 ? null : ShadowGameActivity.CALLBACKS.get(n - 1);
    }

    /** The game got the login of uid, bound or not, and the SDK keeps the backend's token of that uid. */
    private void assertLoggedIn(String uid, int bound) {
        String last = lastCallback();
        assertTrue(String.valueOf(last), last != null && last.startsWith("nativeOnLoginSuccess(" + uid + ", "));
        // The callback text is split on ", " and the third piece is the bound flag; for
        // "nativeOnLoginSuccess(7, x, 1, …" that piece is "1".
        assertEquals(String.valueOf(bound), last.split(", ")[2]);
        // The token the SDK stored must belong to the same uid on the backend.
        assertEquals(uid, Backend.uidOfToken(AccountStore.getTokenId(game)));
    }

    @Test
    public void facebookButtonOfTheLoginEntryLogsInWithTheBackendsUid() throws Exception {
        com.facebook.login.LoginManager.setTestUser("fb-1001", "Fay", "fb-access-1");
        // The Facebook id is registered first, so login finds this existing uid rather than
        // creating a new one.
        String uid = Backend.addFacebook("fb-1001", "Fay");
        startGame();
        thunk("SwitchAccount");
        click(openDialog("Loginentry"), "eg_new_entry_login_fb_ll");

        // Backend.params returns the parameters that Backend recorded for the given path.
        assertEquals("fb-1001", Backend.params("/uout/auth/facebook").get("facebook_id"));
        assertEquals("Fay", Backend.params("/uout/auth/facebook").get("nickname"));
        assertLoggedIn(uid, 1);
    }

    @Test
    public void googleButtonOfTheLoginEntrySignsUpANewUserAndTellsAppsFlyerOnce() throws Exception {
        GoogleSignIn.setTestAccount("g-2002", "Gil", "g-id-token");
        startGame();
        // Events logged during game start are cleared, so only events from this login are counted.
        AppsFlyerLib.EVENTS.clear();
        thunk("SwitchAccount");
        NewMainDialogActivity dialog = openDialog("Loginentry");
        click(dialog, "eg_new_entry_login_gp_ll");
        googleScreenAnswers(dialog);

        assertEquals("g-2002", Backend.params("/uout/auth/google_play").get("google_user_id"));
        assertEquals("Gil", Backend.params("/uout/auth/google_play").get("google_nickname"));
        String last = lastCallback();
        // The new uid is not known beforehand, so it is read from the callback, between the
        // opening parenthesis and the first ", ".
        assertLoggedIn(last.substring("nativeOnLoginSuccess(".length(), last.indexOf(", ")), 1);
        // The sign-up event goes to AppsFlyer exactly once, while Facebook app events get a
        // "Google" event and never the sign-up name.
        assertEquals(1, AppsFlyerLib.EVENTS.stream().filter(e -> e.name.equals("fb_sign_upGoogle")).count());
        assertEquals(1, AppEventsLogger.EVENTS.stream().filter(e -> e.name.equals("Google")).count());
        assertFalse(AppEventsLogger.EVENTS.stream().anyMatch(e -> e.name.equals("fb_sign_upGoogle")));
    }

    @Test
    public void aCancelledSignInTellsTheUserAndBackGivesTheGameItsCancel() throws Exception {
        startGame();
        thunk("SwitchAccount");
        NewMainDialogActivity dialog = openDialog("Loginentry");
        click(dialog, "eg_new_entry_login_gp_ll");
        googleScreenAnswers(dialog);

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // No Google test account is set, so the sign-in is cancelled and the user sees this tip.
        assertEquals(ResUtil.getString(dialog, "eg_new_error_get_fb_login_tips"), String.valueOf(shadowOf(shown).getMessage()));
        assertEquals(0, Backend.count("/uout/auth/google_play"));
        // Neither the backend nor the game hears of the cancelled sign-in; the game gets its
        // cancel only when the dialog is backed out.
        assertTrue(ShadowGameActivity.CALLBACKS.isEmpty());
        dialog.onBackPressed();
        GameHost.settle(300);
        assertEquals("nativeOnLoginCancel()", lastCallback());
    }

    @Test
    public void aGuestSwitchesToItsGoogleAccountFromTheSwitchHadPage() throws Exception {
        GoogleSignIn.setTestAccount("g-4004", "Hal", "g-id-token-4");
        String uid = Backend.addGoogle("g-4004", "Hal");
        startGame();
        thunk("Login");
        thunk("AssociaAccount");
        // A guest login followed by AssociaAccount opens the account dialog on its "Related" page.
        NewMainDialogActivity dialog = openDialog("Related");
        click(dialog, "eg_new_account_relate_aleady_has");
        // Choosing the already-has-account option raises a confirmation, and its positive button
        // leads on to the login buttons.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameHost.settle(600);
        click(dialog, "eg_new_entry_login_gp_ll");
        googleScreenAnswers(dialog);

        assertEquals("g-4004", Backend.params("/uout/auth/google_play").get("google_user_id"));
        assertLoggedIn(uid, 1);
    }

    @Test
    public void aFacebookGameRequestSendsTheMessageAndReportsTheRecipients() throws Exception {
        startGame();
        java.util.List<Integer> results = new java.util.ArrayList<>();
        // with no Facebook user the login is cancelled, and the request hears of it
        FacebookLogin.getInstance().request(java.util.Collections.singletonMap("Message", "Join me"), results::add);
        GameHost.settle(300);
        com.facebook.login.LoginManager.setTestUser("fb-1001", "Fay", "fb-access-1");
        // The request dialog is set to report two recipients, f1 and f2.
        com.facebook.share.widget.GameRequestDialog.setResult(java.util.Arrays.asList("f1", "f2"), null);
        FacebookLogin.getInstance().request(java.util.Collections.singletonMap("Message", "Join me"), results::add);
        GameHost.settle(1100);

        assertEquals("Join me", com.facebook.share.widget.GameRequestDialog.lastContent.getMessage());
        // One result per request, in order: -1 for the cancelled one and 2, the recipient count,
        // for the sent one.
        assertEquals(java.util.Arrays.asList(-1, 2), results);
    }

    @Test
    public void aFacebookLoginWhoseUserHasNoBusinessTokenReportsAFailure() throws Exception {
        startGame();
        // a cached token whose Graph answer lacks token_for_business (the stand-in answers it with the user id)
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("fb-access-7", null, "Nia", null));
        java.util.List<Integer> results = new java.util.ArrayList<>();
        FacebookLogin.getInstance().login(true, (user, code) -> results.add(code));
        GameHost.settle(300);

        // The login reports only one code, -1, and no user.
        assertEquals(java.util.Collections.singletonList(-1), results);
    }

    @Test
    public void facebookAppEventsKeepTheirNamesAndParsedParameters() throws Exception {
        startGame();
        thunk("FB_LogEvent", "fb_open_shop");
        thunk("FB_LogEventWithParams", "fb_level_done", "{\"hero\":\"Ann\",\"score\":2.5,\"stars\":3}");

        // The plain event and the event with parameters are the last two recorded, in that order.
        AppEventsLogger.Event plain = AppEventsLogger.EVENTS.get(AppEventsLogger.EVENTS.size() - 2);
        AppEventsLogger.Event withParams = AppEventsLogger.EVENTS.get(AppEventsLogger.EVENTS.size() - 1);
        assertEquals("fb_open_shop", plain.name);
        // An event sent without parameters is logged with a null Bundle, not an empty one.
        assertNull(plain.parameters);
        assertEquals("fb_level_done", withParams.name);
        Bundle params = withParams.parameters;
        assertEquals("Ann", params.getString("hero"));
        assertEquals(2.5, params.getDouble("score"), 0);
        assertFalse(params.containsKey("stars"));   // the parser keeps strings and decimals only
    }

    @Test
    public void playGamesSignsInSilentlyOnStart() throws Exception {
        PlayGames.setTestPlayer("player-9", "Pat");
        startGame();

        // The start-time sign-in is checked only through its log line, which names the configured
        // player id.
        assertTrue(ShadowLog.getLogsForTag("KSSDK==>GpAcheivePlugin").stream()
                .anyMatch(l -> l.msg.equals("signed in, player player-9")));
    }
}
