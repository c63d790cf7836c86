package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import app.eg.config.LoginManager;
import app.eg.config.SavedAccounts;
import app.eg.config.SdkManager;
import app.eg.util.ResUtil;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.Backend;
import com.evrivel.ue4.host.GameHost;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.velberia.sdk.activity.NewMainDialogActivity;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the account-screen tests share: a fresh start, the dialog the SDK opens, and a user's taps. */
final class Screens {

    private Screens() {
    }

    /** Forgets the SDK singletons and the stand-in's state a former test left in this sandbox. */
    static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {SdkManager.class, LoginManager.class, SavedAccounts.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Backend.start();
        Backend.reset();
        ShadowGameActivity.CALLBACKS.clear();
        ShadowAlertDialog.reset();
    }

    static KSASKGameActivity start() throws Exception {
        KSASKGameActivity game = GameHost.start();
        GameHost.settle(600);
        return game;
    }

    static void thunk(KSASKGameActivity game, String name) throws Exception {
        GameHost.thunk(game, name);
        settle();
    }

    static void settle() throws InterruptedException {
        GameHost.settle(1100);
    }

    /** Builds the NewMainDialogActivity the SDK asked Android to start, showing the page the intent names. */
    static NewMainDialogActivity openDialog(String action) throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no account dialog was started", intent);
        } while (!NewMainDialogActivity.class.getName().equals(intent.getComponent().getClassName()));
        assertEquals(action, intent.getStringExtra("Action"));
        Robolectric.buildActivity(NewMainDialogActivity.class, intent).setup();
        settle();
        return NewMainDialogActivity.getInstance();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(String name) {
        NewMainDialogActivity dialog = NewMainDialogActivity.getInstance();
        return (T) dialog.findViewById(ResUtil.getId(dialog, name));
    }

    /** True when the page on show has the view; the frame holds that one page only. */
    static boolean shows(String name) {
        ViewGroup frame = view("eg_new_account_login_frame");
        assertEquals(1, frame.getChildCount());
        return view(name) != null;
    }

    static void click(String name) throws InterruptedException {
        View v = view(name);
        assertNotNull(name, v);
        v.performClick();
        settle();
    }

    static void type(String name, String text) {
        EditText edit = view(name);
        edit.setText(text);
    }

    static String text(String name) {
        EditText edit = view(name);
        return edit.getText().toString();
    }

    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static String string(String name) {
        return ResUtil.getString(RuntimeEnvironment.getApplication(), name);
    }

    static String lastCallback() {
        int n = ShadowGameActivity.CALLBACKS.size();
        return n == 0 ? null : ShadowGameActivity.CALLBACKS.get(n - 1);
    }

    /** The last callback, which must be nativeOnLoginSuccess: {uid, name, bound, token}. */
    static String[] loginSuccess() {
        String last = lastCallback();
        org.junit.Assert.assertTrue(String.valueOf(last), last != null && last.startsWith("nativeOnLoginSuccess("));
        return last.substring("nativeOnLoginSuccess(".length(), last.length() - 1).split(", ");
    }

    /** The login page: the account and password typed in, then log in. */
    static void logIn(String email, String password) throws InterruptedException {
        type("eg_new_account_login_username", email);
        type("eg_new_account_login_pwd", password);
        click("eg_new_account_login_eglogin");
    }
}
