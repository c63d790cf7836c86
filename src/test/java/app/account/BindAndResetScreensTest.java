/*
 * Robolectric tests of the guest-binding, account-switching, bind-tip and password-reset pages,
 * driven as a player would: a thunk from the game, then the account dialog the SDK starts, then
 * clicks and typed text through the Screens helpers. Each test asserts on the backend's accounts
 * and request parameters and on the last native callback, whose third field is "1" for a bound
 * login and "0" for a guest. Screens.reset runs before each test to forget SDK singletons, backend
 * state and recorded callbacks.
 */
package app.account;

import static app.account.Screens.click;
import static app.account.Screens.logIn;
import static app.account.Screens.loginSuccess;
import static app.account.Screens.message;
import static app.account.Screens.openDialog;
import static app.account.Screens.shows;
import static app.account.Screens.string;
import static app.account.Screens.thunk;
import static app.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import app.eg.util.SdkUtil;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.Backend;
import com.evrivel.ue4.host.BackendPay;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A4 bind a guest, A5 switch to an account one has, A6 bind tips, A7 password reset: from the game's thunks, by the pages' own views. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
public class BindAndResetScreensTest {

    // Reused as the credentials in every step, so what registration or binding stores must match
    // what the later login sends.
    private static final String EMAIL = "player@mail.example";
    private static final String PASSWORD = "secret123";

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    /** The game starts and logs in as the device's guest (unbound); returns the guest's uid. */
    private static String guestLogin(KSASKGameActivity game) throws Exception {
        // With a fresh device, the Login thunk logs in the device's guest. Field 0 of the success
        // callback is the uid and field 2 the bound flag, "0" here.
        thunk(game, "Login");
        String[] success = loginSuccess();
        assertEquals("0", success[2]);
        return success[0];
    }

    @Test
    public void aGuestBindsToANewEgAccountAndTheGameGetsItBound() throws Exception {
        KSASKGameActivity game = Screens.start();
        String guest = guestLogin(game);

        // AssociaAccount with a guest logged in opens the Related page.
        thunk(game, "AssociaAccount");
        openDialog("Related");
        click("eg_new_entry_login_eg_ll");
        assertTrue(shows("eg_new_pay_reg_or_banding_btn"));
        type("eg_new_pay_reg_banding_account_et", EMAIL);
        type("eg_new_pay_reg_banding_input_pwd_et", PASSWORD);
        // Binding keeps the guest's uid: the backend maps the email to that uid, and the new
        // success callback reports it as bound.
        click("eg_new_pay_reg_or_banding_btn");

        assertEquals(guest, Backend.uidOfEmail(EMAIL));
        String[] success = loginSuccess();
        assertEquals(guest, success[0]);
        assertEquals("1", success[2]);
    }

    @Test
    public void aGuestRelatesFacebookAndLogsInWithItsToken() throws Exception {
        // Sets the Facebook login result the SDK will receive, so no real login screen is
        // involved.
        com.facebook.login.LoginManager.setTestUser("fb-42", "Fb Player", "fb-access");
        KSASKGameActivity game = Screens.start();
        String guest = guestLogin(game);

        thunk(game, "AssociaAccount");
        openDialog("Related");
        click("eg_new_entry_login_fb_ll");

        // The same facebook_id goes first to the relate call and then to the Facebook auth call,
        // and the email relate path is never hit.
        String facebookId = Backend.params("/uout/new_relate/facebook").get("facebook_id");
        assertEquals(facebookId, Backend.params("/uout/auth/facebook").get("facebook_id"));
        assertEquals(0, Backend.count("/uout/new_relate/email"));
        String[] success = loginSuccess();
        assertEquals(guest, success[0]);
        assertEquals("1", success[2]);
    }

    @Test
    public void aGuestSwitchesToTheEgAccountItAlreadyHas() throws Exception {
        // The account exists on the backend before start, so its uid differs from the guest's, and
        // the final login must report this uid.
        String uid = Backend.addEmailAccount(EMAIL, PASSWORD);
        KSASKGameActivity game = Screens.start();
        guestLogin(game);

        thunk(game, "AssociaAccount");
        openDialog("Related");
        click("eg_new_account_relate_aleady_has");
        // Accepts the alert shown after choosing the existing-account option, which leads to the
        // switch page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(shows("eg_new_switch_login_entry_back"));
        click("eg_new_entry_login_eg_ll");
        click("eg_new_login_back_btn");                 // back from the login page: to the switch page again
        assertTrue(shows("eg_new_switch_login_entry_back"));
        click("eg_new_entry_login_eg_ll");
        // Logging in with the existing account replaces the guest: the success callback carries
        // that account's uid, bound.
        logIn(EMAIL, PASSWORD);

        String[] success = loginSuccess();
        assertEquals(uid, success[0]);
        assertEquals("1", success[2]);
    }

    @Test
    public void theBindTipsAppearOnceTheGuestLoginsPassBindTimes() throws Exception {
        // With bind_times at 1, the tips page appears only once the guest's login count goes past
        // it.
        BackendPay.setParam("bind_times", "1");
        KSASKGameActivity game = Screens.start();
        String guest = guestLogin(game);
        guestLogin(game);                               // two guest logins: not past bind_times yet
        // After the first two logins no activity has been started, so no tips page yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        thunk(game, "Login");
        // Still only the two earlier success callbacks: the third Login showed the tips instead of
        // reporting success.
        assertEquals(2, ShadowGameActivity.CALLBACKS.size());
        openDialog("BindTips");
        assertTrue(shows("eg_new_login_bind_tip_relate_btn"));
        // Continuing as guest completes the held-back login, with the same uid and still unbound.
        click("eg_new_login_bind_tip_guest_login");

        String[] success = loginSuccess();
        assertEquals(guest, success[0]);
        assertEquals("0", success[2]);
    }

    @Test
    public void aPasswordResetByEmailCodeThenALoginWithTheNewPassword() throws Exception {
        // Starts on the forgot-password page for an existing account, where the email-style button
        // is on show first.
        String uid = openForgotPassword();
        assertTrue(shows("eg_new_find_pwd_style_email_btn"));
        // The code-based reset path; the code is read back from the backend for the account's
        // address.
        click("eg_new_find_pwd_style_phone_btn");
        type("eg_new_findpwd_egaccount", EMAIL);
        click("eg_new_findpwd_input_yanzma_btn");
        // Backend.lastCode gives the most recent code sent for this address, which the page must
        // accept.
        type("eg_new_findpwd_input_yanzma_tv", Backend.lastCode(EMAIL));
        click("eg_new_findpwd_next_btn");
        assertTrue(shows("eg_new_change_pwd_btn"));
        type("eg_new_input_pwd_new_et", "newpass456");
        type("eg_new_input_pwd_confirm_et", "newpass456");
        // The reset is sent with the account's uid, and the backend stores the MD5 of the new
        // password, matching SdkUtil.md5.
        click("eg_new_change_pwd_btn");

        assertEquals(uid, Backend.params("/uout/auth/reset_pw").get("uid"));
        assertEquals(SdkUtil.md5("newpass456"), Backend.passwordMd5(EMAIL));
        assertEquals(string("eg_new_reset_pwd_success_tips"), message());
        // After the success tip the login form is on show again, and the new password works there.
        assertTrue(shows("eg_new_account_login_eglogin"));
        logIn(EMAIL, "newpass456");

        String[] success = loginSuccess();
        assertEquals(uid, success[0]);
        assertEquals("1", success[2]);
    }

    @Test
    public void aResetMailAsksForTheAccountsOwnEmailAndLeavesThePassword() throws Exception {
        String uid = openForgotPassword();
        // The mail path checks the second field against the account's own address; a different
        // address gets the general error tip.
        click("eg_new_find_pwd_style_email_btn");
        type("eg_new_email_change_pwd_et_account", EMAIL);
        type("eg_new_email_change_pwd_et_email_add", "other@mail.example");
        click("eg_new_email_findpwd_btn");
        assertEquals(string("eg_string_error_general"), message());

        type("eg_new_email_change_pwd_et_email_add", EMAIL);
        click("eg_new_email_findpwd_btn");
        // With the matching address a code is sent, yet the old password still logs in, so the
        // mail request alone changes no password.
        assertTrue(Backend.lastCode(EMAIL) != null);
        assertTrue(shows("eg_new_account_login_eglogin"));
        logIn(EMAIL, PASSWORD);
        assertEquals(uid, loginSuccess()[0]);
    }

    /** An EG account, the game started, and the forgot-password page reached from the login page; the account's uid. */
    private static String openForgotPassword() throws Exception {
        // The account is added before start, so SwitchAccount, with nobody logged in, opens the
        // login entry.
        String uid = Backend.addEmailAccount(EMAIL, PASSWORD);
        thunk(Screens.start(), "SwitchAccount");
        openDialog("Loginentry");
        click("eg_new_entry_login_eg_ll");
        click("eg_new_account_login_forgetpwd");
        return uid;
    }
}
