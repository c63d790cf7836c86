/*
 * Robolectric tests of sharing started from a link page's JavaScript bridge. openAPage runs before
 * every test: it lets the game's OpenHrefWeb thunk start a HrefWebActivity and keeps that page and
 * its WebView. A test installs receiver apps with install, calls the bridge or ShareManager
 * directly, and lets GameHost.settle run the pending work. It then reads the outcome from the last
 * URL the WebView loaded (the JS callback with a result code), from the latest alert or
 * bottom-sheet dialog, or from the next activity the page started.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import app.eg.config.JsBridge;
import com.google.android.material.R;
import app.eg.util.ResUtil;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.Backend;
import com.evrivel.ue4.host.GameHost;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.velberia.sdk.activity.HrefWebActivity;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Sharing from an SDK page through the eg_user bridge: Facebook, WhatsApp and the other apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
public class ShareTest {

    // The backend helper's image address; the tests use it as an image that downloads and decodes,
    // unlike the missing local and backend paths in the failure test.
    private static final String IMAGE = Backend.IMAGE_URL;

    // Both are set in openAPage; web is the page's main WebView, found by its resource name.
    private HrefWebActivity page;
    private WebView web;

    @Before
    public void openAPage() throws Exception {
        // ShareDialog's result and lastContent are static, so they would carry over from an
        // earlier test. With the result left at (null, null), a Facebook share answers '-2' unless
        // a test sets a post id first.
        ShareDialog.setResult(null, null);
        ShareDialog.lastContent = null;
        // The dialog shadows keep the latest dialog statically; resetting them stops message() and
        // getLatestDialog from returning a dialog an earlier test left.
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
        // The page is the one the game itself opens: start the game, then run the OpenHrefWeb
        // thunk. The intent it started is taken from the application's queue and built through
        // setup, which runs create, start and resume.
        KSASKGameActivity game = GameHost.start();
        Backend.reset();
        GameHost.settle(300);
        GameHost.thunk(game, "OpenHrefWeb", "https://news.example/item");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        page = Robolectric.buildActivity(HrefWebActivity.class, intent).setup().get();
        // Ids are resolved by name through ResUtil, so a renamed layout id fails here as a null
        // view.
        web = page.findViewById(ResUtil.getId(page, "eg_new_center_webview"));
    }

    private JsBridge bridge() {
        // eg_user is the name the page's JavaScript calls the bridge by. The shadow returns the
        // object registered under that name, so tests call its methods exactly as the page would.
        return (JsBridge) shadowOf(web).getJavascriptInterface("eg_user");
    }

    /** An app on the device that takes ACTION_SEND text/plain. */
    private static void install(String pkg) {
        // Registers a component named pkg + ".ShareActivity" and gives it an ACTION_SEND filter.
        // Package-manager queries for that action and type then resolve to this package.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName share = new ComponentName(pkg, pkg + ".ShareActivity");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // CATEGORY_DEFAULT is added because implicit intent resolution only matches filters that
        // declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The MIME type is a constant, so this checked exception is not expected; rethrowing
            // as AssertionError fails the test instead of declaring the exception.
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(share, filter);
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown. String.valueOf turns the CharSequence message
        // into a String so assertEquals can compare it with a resource string.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private String shareToFacebook(String image) throws Exception {
        // The target "FB", a title, the image and the callback name. The result comes back as a
        // javascript: URL whose single argument is the result code, which is what this helper
        // returns.
        bridge().doShareImageToApps("FB", "Look", image, "onShared");
        GameHost.settle(800);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void imageSharedToFacebookAnswersThePageWithZero() throws Exception {
        // Without the Facebook package installed, the share stops at the '-3' uninstall message
        // before any dialog.
        install("com.facebook.katana");
        // A non-null post id makes the dialog report success, so the page gets '0'.
        ShareDialog.setResult("post-1", null);

        assertEquals("javascript:onShared('0')", shareToFacebook(IMAGE));
        // An image share builds SharePhotoContent. A positive width shows the downloaded image
        // reached the dialog as a decoded bitmap.
        Bitmap shared = ((SharePhotoContent) ShareDialog.lastContent).getPhotos().get(0).getBitmap();
        assertTrue(shared.getWidth() > 0);
    }

    @Test
    public void facebookShareReportsCancelFailureAndMissingAppToThePage() throws Exception {
        // No app is installed yet: the page gets '-3' and the alert shows the Facebook-uninstalled
        // string.
        assertEquals("javascript:onShared('-3')", shareToFacebook(IMAGE));
        assertEquals(ResUtil.getString(page, "ks_string_share_fb_uninstall"), message());

        install("com.facebook.katana");
        // Installed, but the dialog result is still (null, null) from openAPage, which comes back
        // as '-2'.
        assertEquals("javascript:onShared('-2')", shareToFacebook(IMAGE));
        // A local path that does not exist and a backend path that is not served both end as '-1',
        // and no dialog result is needed.
        assertEquals("javascript:onShared('-1')", shareToFacebook("/sdcard/no-such-image.png"));
        assertEquals("javascript:onShared('-1')", shareToFacebook(Backend.BASE + "/test/missing.png"));
    }

    @Test
    public void linkSharedToFacebookGoesThroughItsLoginThenTheShareDialog() throws Exception {
        // A test user is set so the Facebook login step before the link share succeeds; the dialog
        // then answers with post-2.
        com.facebook.login.LoginManager.setTestUser("fb-5005", "Lia", "fb-access-5");
        ShareDialog.setResult("post-2", null);
        bridge().doShareLinkToApps("FB", "Join me", "https://game.example/invite", "onShared");
        GameHost.settle(800);

        // The link content carries the invite address parsed into a Uri, not the title.
        assertEquals(Uri.parse("https://game.example/invite"), ((ShareLinkContent) ShareDialog.lastContent).getContentUrl());
        assertEquals("javascript:onShared('0')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void whatsAppGetsAnExplicitIntentOnlyWhenItIsInstalled() throws Exception {
        // An image share to WhatsApp before the app is installed shows the uninstall message and
        // starts nothing.
        bridge().doShareImageToApps("WhatsApp", "Look", IMAGE, "onShared");
        GameHost.settle(300);
        assertEquals(ResUtil.getString(page, "ks_string_share_whatsapp_uninstall"), message());
        assertNull(shadowOf(page).getNextStartedActivity());

        // After install, a link share is sent. The intent is explicit, aimed at the installed
        // ShareActivity, and its text is the title and the link joined by '#'. It has no
        // EXTRA_STREAM because no image was given.
        install("com.whatsapp");
        bridge().doShareLinkToApps("WhatsApp", "Join me", "https://game.example/invite", "onShared");
        GameHost.settle(300);
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity"), sent.getComponent());
        assertEquals("Join me#https://game.example/invite", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void otherAppsAreListedAndTheChooserCarriesTheImage() throws Exception {
        // Two apps now answer ACTION_SEND text/plain.
        install("com.whatsapp");
        install("com.example.notes");
        // the device's media store takes the downloaded image as the page's first entry
        Uri stored = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // registerOutputStream lets the content resolver accept writes to that Uri. The bytes the
        // share writes land in image, which is checked at the end.
        shadowOf(page.getContentResolver()).registerOutputStream(stored, image);
        bridge().doShareImageToApps("Other", "Look", IMAGE, "onShared");
        GameHost.settle(300);

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());
        // The sheet's list is the first child of the material design_bottom_sheet container.
        ListView list = (ListView) ((ViewGroup) sheet.findViewById(R.id.design_bottom_sheet)).getChildAt(0);
        // With two apps installed, the sheet lists two rows. Row 1's label is the "other" string,
        // read through the adapter's view for that position.
        assertEquals(2, list.getCount());
        TextView other = (TextView) list.getAdapter().getView(1, null, list)
                .findViewById(ResUtil.getId(page, "ks_share_name"));
        assertEquals(ResUtil.getString(page, "ks_string_share_other_name"), other.getText().toString());

        // Clicking row 1 (view null, position 1, id 1) dismisses the sheet and starts a chooser.
        list.performItemClick(null, 1, 1);
        GameHost.settle(800);
        assertFalse(sheet.isShowing());
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.notes", target.getPackage());
        assertEquals("image/*", target.getType());
        assertEquals(stored, target.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(image.size() > 0);
    }

    @Test
    public void anImageTheMediaStoreRefusesIsReportedAndNothingIsShared() throws Exception {
        install("com.example.notes");
        // ShareManager reports through a callback taking an int, so results collects the codes in
        // arrival order.
        List<Integer> results = new ArrayList<>();
        // no output stream is registered for the media store here, so it refuses the image
        new ShareManager().shareContent(page, "Other", "Look", null, IMAGE, results::add);
        GameHost.settle(800);
        // An empty image path. No settle follows this call, so its code may arrive at once or
        // during the next settle; all three expected codes are -1, so the order does not matter.
        new ShareManager().shareContent(page, "Other", "Look", null, "", results::add);
        install("com.whatsapp");
        // An installed WhatsApp still ends at -1 when the image cannot be stored, and no intent is
        // started for it.
        new ShareManager().shareContent(page, "WhatsApp", "Look", null, IMAGE, results::add);
        GameHost.settle(800);

        assertEquals(Arrays.asList(-1, -1, -1), results);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void downloadedBitmapIsHandedBackOnTheUiThread() throws Exception {
        // The lambda can only capture effectively final locals, so AtomicReference holders carry
        // the thread and bitmap out of it.
        AtomicReference<Thread> thread = new AtomicReference<>();
        AtomicReference<Bitmap> bitmap = new AtomicReference<>();
        new ShareManager().loadBitmap(IMAGE, b -> {
            thread.set(Thread.currentThread());
            bitmap.set(b);
        });
        GameHost.settle(800);
        // The callback must run on the main looper's thread, so a caller may touch views in it.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertNotNull(bitmap.get());
    }
}
