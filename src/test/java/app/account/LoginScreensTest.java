/*
 * Robolectric tests of the login entry, email login with its saved-account list, and registration,
 * each driven by game thunks and taps on the page views through Screens. setUp clears shared state
 * and starts the game into the game field, so every test begins with nobody logged in. Tests
 * assert on backend request counts and stored password hashes, the native callbacks, the alert
 * message on show, and the accounts saved on the device.
 */
package app.account;

import static app.account.Screens.click;
import static app.account.Screens.logIn;
import static app.account.Screens.loginSuccess;
import static app.account.Screens.message;
import static app.account.Screens.openDialog;
import static app.account.Screens.settle;
import static app.account.Screens.shows;
import static app.account.Screens.string;
import static app.account.Screens.text;
import static app.account.Screens.thunk;
import static app.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.eg.config.AccountStore;
import app.eg.config.SavedAccounts;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.Backend;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import com.velberia.sdk.activity.NewMainDialogActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A1 login entry, A2 EG login with the saved-account list, A3 register: from the game's thunks, by the pages' own views. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
public class LoginScreensTest {

    private static final String EMAIL = "player@mail.example";
    private static final String PASSWORD = "secret123";

    // The started game; every thunk in this class goes to it.
    private KSASKGameActivity game;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        game = Screens.start();
    }

    /** SwitchAccount with nobody logged in opens the login entry, and its EG button the login page. */
    private void openLoginPage() throws Exception {
        thunk(game, "SwitchAccount");
        openDialog("Loginentry");
        // Checks the entry page before leaving it, so a wrong page fails here rather than at the
        // click.
        assertTrue(shows("eg_new_entry_login_guest_ll"));
        click("eg_new_entry_login_eg_ll");
        assertTrue(shows("eg_new_account_login_eglogin"));
    }

    @Test
    public void loginEntryGuestButtonLogsInTheDeviceGuestUnbound() throws Exception {
        thunk(game, "SwitchAccount");
        NewMainDialogActivity dialog = openDialog("Loginentry");
        // The guest button logs in without any credentials.
        click("eg_new_entry_login_guest_ll");

        String[] success = loginSuccess();
        assertEquals("0", success[2]);
        // The backend maps the token saved on the device to the uid the callback reports, and
        // exactly one device auth was sent.
        assertEquals(success[0], Backend.uidOfToken(AccountStore.getTokenId(RuntimeEnvironment.getApplication())));
        assertEquals(1, Backend.count("/uout/auth/android/device"));
        // The dialog finishes itself once the login succeeds.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void backOnTheLoginEntryCancelsTheLogin() throws Exception {
        thunk(game, "SwitchAccount");
        // Back on the entry page counts as a cancel and reaches the game as nativeOnLoginCancel.
        openDialog("Loginentry").onBackPressed();
        settle();

        assertEquals("nativeOnLoginCancel()", Screens.lastCallback());
    }

    @Test
    public void registerThenLogInWithTheSameEmailAndPassword() throws Exception {
        openLoginPage();
        // The header's right button switches to the registration page.
        click("eg_new_fragment_header_right_btn");
        assertTrue(shows("eg_reg_btn_register"));
        type("eg_reg_et_input_username", EMAIL);
        type("eg_reg_et_input_pwd", PASSWORD);
        click("eg_reg_btn_register");

        String uid = Backend.uidOfEmail(EMAIL);
        // Registration stores the MD5 of the password and logs the new account straight in, bound.
        assertEquals(SdkUtil.md5(PASSWORD), Backend.passwordMd5(EMAIL));
        assertEquals(uid, loginSuccess()[0]);
        assertEquals("1", loginSuccess()[2]);

        thunk(game, "SwitchAccount");   // a bound user: logged out on the server
        assertEquals("nativeOnLogout()", Screens.lastCallback());
        thunk(game, "Login");           // after a logout: the login entry
        openDialog("Loginentry");
        click("eg_new_entry_login_eg_ll");
        assertEquals(EMAIL, text("eg_new_account_login_username"));   // from the saved list
        // The saved password is shown masked as eight asterisks, not as its stored hash.
        assertEquals("********", text("eg_new_account_login_pwd"));
        logIn(EMAIL, PASSWORD);

        String[] success = loginSuccess();
        assertEquals(uid, success[0]);
        assertEquals("1", success[2]);
        // Only one email auth in total: the registration logged in without one.
        assertEquals(1, Backend.count("/uout/auth/email"));
        // The saved entry keeps the MD5 of the password in newPassword.
        SavedAccounts.Account saved = SavedAccounts.getInstance().getFirstAccount();
        assertEquals(EMAIL, saved.userId);
        assertEquals(SdkUtil.md5(PASSWORD), saved.newPassword);
    }

    @Test
    public void wrongPasswordShows1002ClearsTheSavedPasswordAndRemovingTheAccountIsSaved() throws Exception {
        // One login with the right password creates a saved entry; the game then logs out and the
        // login page is reopened.
        String uid = Backend.addEmailAccount(EMAIL, PASSWORD);
        openLoginPage();
        logIn(EMAIL, PASSWORD);
        assertEquals(uid, loginSuccess()[0]);
        thunk(game, "SwitchAccount");
        thunk(game, "Login");
        openDialog("Loginentry");
        click("eg_new_entry_login_eg_ll");
        // The callback count before the failed login, which must not grow.
        int callbacks = ShadowGameActivity.CALLBACKS.size();

        logIn(EMAIL, "wrong-pass");

        // A rejected password shows the message for error 1002 and clears both the password field
        // and the saved hash.
        assertEquals(ErrorUtil.getErrorMessage(RuntimeEnvironment.getApplication(), 1002), message());
        assertEquals("", text("eg_new_account_login_pwd"));
        assertEquals("", SavedAccounts.getInstance().getFirstAccount().newPassword);
        assertEquals(callbacks, ShadowGameActivity.CALLBACKS.size());

        // the saved-account dropdown lists it; removing it there is kept
        click("eg_new_egaccount_list_image_btn");
        // The dropdown's content view is the ListView of saved accounts; its single row is built
        // through the adapter.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        TextView account = row.findViewById(ResUtil.getId(row.getContext(), "eg_new_login_list_account_tv"));
        assertEquals(EMAIL, account.getText().toString());
        row.findViewById(ResUtil.getId(row.getContext(), "eg_new_login_list_close_ib")).performClick();
        // Closing the row changes the stored accounts: AccountStore.getCursor reads 0 afterwards.
        assertEquals(0, AccountStore.getCursor(RuntimeEnvironment.getApplication()));
    }

    /** The tip on show is the string named. */
    private static void assertTip(String name) {
        // A missing resource would give an empty string; failing here first keeps the next check
        // from passing on an empty message.
        assertFalse(name, string(name).isEmpty());
        assertEquals(string(name), message());
    }

    @Test
    public void anEmptyOrMalformedFieldShowsItsTipAndSendsNothing() throws Exception {
        openLoginPage();
        // Each bad field is tried in turn on the login page: an empty email, one with no at-sign,
        // an empty password, and a five-character password.
        logIn("", PASSWORD);
        assertTip("eg_string_tip_email_empty");
        logIn("player.mail.example", PASSWORD);
        assertTip("eg_string_tip_email_invalid");
        logIn(EMAIL, "");
        assertTip("eg_string_tip_password_empty");
        logIn(EMAIL, "12345");
        assertTip("eg_string_tip_password_length");

        click("eg_new_fragment_header_right_btn");
        // A registration email with nothing after the at-sign gets the invalid-email tip too.
        type("eg_reg_et_input_username", "player@");
        type("eg_reg_et_input_pwd", PASSWORD);
        click("eg_reg_btn_register");
        assertTip("eg_string_tip_email_invalid");

        // Back to the login page, then on to the code reset. Sending a code with no account, or
        // going on with no code, each shows a tip.
        click("eg_new_fragment_header_left_btn");
        click("eg_new_account_login_forgetpwd");
        click("eg_new_find_pwd_style_phone_btn");
        click("eg_new_findpwd_input_yanzma_btn");
        assertTip("eg_string_tip_email_empty");
        type("eg_new_findpwd_egaccount", EMAIL);
        click("eg_new_findpwd_next_btn");
        assertTip("eg_new_string_yzm_tip1");

        // None of the four request paths was called, so every tip came from checks on the page
        // before any request.
        for (String path : new String[] {"/uout/auth/email", "/uout/auth/regist", "/uout/auth/send_code", "/uout/auth/check_code"}) {
            assertEquals(path, 0, Backend.count(path));
        }
    }
}
