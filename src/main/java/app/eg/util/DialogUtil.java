/*
 * Collects the SDK's small UI helpers: activity liveness checks, toasts, one shared progress
 * spinner, alert dialogs, a permission prompt, window flags and a screen capture. Most show
 * methods wrap their work in a Runnable and pass it through runOnUi, which drops the work when the
 * activity cannot host a window. Many short methods simply forward to showToast, showLoading,
 * dismissLoading or showMessage. The guest buttons hand control to SdkManager together with
 * SdkImpl's login callback.
 */
package app.eg.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import app.eg.config.SdkManager;
import com.velberia.sdk.activity.NewMainDialogActivity;
import impl.SdkImpl;

/**
 * Toasts, the loading spinner and message dialogs. Callers run on worker threads too (network
 * callbacks, the JS bridge), so everything that touches a view is posted to the activity's UI thread.
 */
public class DialogUtil {

    /**
     * A single spinner shared by all callers. It is read and replaced only inside Runnables that
     * run on the UI thread, so it needs no lock.
     */
    private static ProgressDialog loading;

    /**
     * The work is silently skipped when the activity is null, finishing or destroyed, because a
     * window cannot be attached to it then.
     */
    private static void runOnUi(Activity activity, Runnable r) {
        if (isActivityInvalid(activity)) {
            return;
        }
        activity.runOnUiThread(r);
    }

    // ---------------------------- activity state ----------------------------

    /** True when there is no context to work with. */
    public static boolean isSuppressed(Context context) {
        return context == null;
    }

    public static boolean isActivityFinishing(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    public static boolean isActivityInvalid(Activity activity) {
        // isDestroyed is added to the finishing test because an activity can be destroyed without
        // still reporting that it is finishing.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return !isActivityInvalid(activity);
    }

    // ---------------------------- toasts ----------------------------

    public static void showToast(final Context context, final String msg) {
        // An Activity context goes through runOnUi, so a dying activity shows no toast. Any other
        // context posts to the main looper, and a null context does nothing.
        if (context instanceof Activity) {
            runOnUi((Activity) context, new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (context != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showTip(Activity activity, String msg) {
        showToast(activity, msg);
    }

    // ---------------------------- loading spinner ----------------------------

    public static void showLoading(Activity activity) {
        showLoading(activity, null);
    }

    /**
     * The spinner cannot be cancelled with Back, so every showLoading call must be matched by
     * dismissLoading.
     */
    public static void showLoading(final Activity activity, final String msg) {
        runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                // Any earlier spinner is closed first, so a second showLoading replaces the first
                // instead of leaving it stranded on screen.
                closeLoading();
                loading = new ProgressDialog(activity);
                loading.setCancelable(false);
                if (msg != null) {
                    loading.setMessage(msg);
                }
                loading.show();
            }
        });
    }

    /** Closes the spinner, also when its window is already gone with an earlier activity. */
    private static void closeLoading() {
        if (loading != null) {
            try {
                loading.dismiss();
            } catch (RuntimeException e) {
                // its window is already gone with its activity
            }
            loading = null;
        }
    }

    public static void dismissLoading(Activity activity) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        };
        // Unlike runOnUi, this step does not check whether the activity is alive, so the spinner
        // is still closed while the activity finishes. With no activity, the main looper runs the
        // close instead.
        if (activity != null) {
            activity.runOnUiThread(r);
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
        }
    }

    public static void hideLoading(Activity activity) {
        dismissLoading(activity);
    }

    public static void showProgress(Activity activity) {
        showLoading(activity);
    }

    public static void dismissProgress(Activity activity) {
        dismissLoading(activity);
    }

    public static void dismissDialog(Activity activity) {
        dismissLoading(activity);
    }

    // ---------------------------- message dialogs ----------------------------

    public static void showMessage(final Activity activity, final String msg) {
        runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                // A null listener on OK only closes the dialog.
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    public static void showErrorDialog(Activity activity, String msg) {
        showMessage(activity, msg);
    }

    public static void showDialog(Activity activity, String msg) {
        showMessage(activity, msg);
    }

    public static void showAlert(Activity activity, String msg) {
        showMessage(activity, msg);
    }

    public static void showAlertDialog(Activity activity, String msg) {
        showMessage(activity, msg);
    }

    /** A message with OK (runs the listener) and Cancel. */
    public static void showConfirmMessage(final Activity activity, final String msg,
                                          final DialogInterface.OnClickListener listener) {
        runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    /**
     * The warning to a guest whose account is not bound, before switching account (true) or
     * logging out (false): bind now, or go on and log out (the game gets code 3).
     */
    public static void showDialog(final Activity activity, final boolean switchAccount) {
        runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                // The message text depends on switchAccount; both texts are looked up by resource
                // name through ResUtil.
                new AlertDialog.Builder(activity)
                        .setMessage(ResUtil.getString(activity, switchAccount
                                ? "eg_string_guest_unbound_switch_tip" : "eg_string_guest_unbound_logout_tip"))
                        .setPositiveButton(ResUtil.getString(activity, "eg_string_guest_bind_now"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Binding starts from here with the stored login callback,
                                        // so the game hears the outcome of the bind.
                                        SdkManager.getInstance().startRelated(SdkImpl.getInstance().loginCallback);
                                    }
                                })
                        .setNegativeButton(ResUtil.getString(activity, "eg_string_guest_continue"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Goes ahead without binding and hands the same stored
                                        // callback to SdkManager.
                                        SdkManager.getInstance().forwardLoginListener(SdkImpl.getInstance().loginCallback);
                                    }
                                })
                        .show();
            }
        });
    }

    /** "I already have an account": confirm, then open the screen for binding to that account. */
    public static void showExistingAccountDialog(final Activity activity) {
        showConfirmMessage(activity, ResUtil.getString(activity, "eg_string_had_account_tip"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after OK and asks the main dialog activity to move to its
                        // "SwitchHad" screen.
                        NewMainDialogActivity.getInstance().navigate("SwitchHad");
                    }
                });
    }

    // ---------------------------- permissions ----------------------------

    /** Explains why the SDK needs the permissions; OK asks for them again. */
    public static androidx.appcompat.app.AlertDialog createPermissionDialog(final Activity activity, final String[] permissions) {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog(activity);
        // It cannot be cancelled and has no negative button, so OK is the only way to close it.
        dialog.setCancelable(false);
        dialog.setMessage(ResUtil.getString(activity, "eg_string_permission_tip"));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        requestPermissions(activity, permissions);
                    }
                });
        return dialog;
    }

    /** Asks the OS for the permissions; SdkImpl.checkPermissionResult replays the init once they are granted. */
    public static void requestPermissions(Activity activity, String[] permissions) {
        SdkManager.lastType = 1;
        // Android passes request code 1 back to the activity's permission result callback.
        activity.requestPermissions(permissions, 1);
    }

    // ---------------------------- window ----------------------------

    /** Window set-up of the SDK's full-screen pages: no title, no system bars. */
    public static void setupActivity(Activity activity) {
        Window window = activity.getWindow();
        // With immersive sticky, a swipe shows the bars only for a moment before they hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** A bitmap of the activity's window, or null without a live activity. */
    public static Bitmap captureScreen(Activity activity) {
        if (isActivityInvalid(activity)) {
            return null;
        }
        View view = activity.getWindow().getDecorView();
        // Before the first layout the decor view measures zero, and createBitmap would throw on a
        // zero size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 window takes about 8.3 MB; the caller
        // owns the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
