/*
 * Signs a user in through a plugin object fetched from PluginManager by key. Each call passes a
 * method name and matching types and values to invokeMethodWithArgs after the login switch check.
 * init must run first: it stores the activity and reads the server client id resource for the
 * plugin. login records silent and the callback, then starts sign-in. The outcome arrives only
 * through onActivityResult, whose ReportListener leads to notifyResult and the stored callback.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;
import app.plugin.api.callback.ReportListener;
import app.plugin.util.SdkLog;
import app.eg.util.DialogUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

public class GoogleLogin extends PluginReflectApi
{
    /**
     * All fields are static, so every GoogleUser shares one token, name and id, and onSignedIn
     * writes them through an instance.
     */
    public static class GoogleUser
    {
        public static String token;
        public static String name;
        public static String id;

        public static String getToken()
        {
            return token;
        }

        public static String getId()
        {
            return id;
        }
    }

    public static interface GoogleLoginCallback
    {
        public void onLoginResult(GoogleLogin.GoogleUser user, int result);
    }

    private static String serverClientId;
    private static GoogleLogin instance = null;

    private GoogleUser user;
    private Activity activity;
    private GoogleLoginCallback callback;
    /**
     * When false, signIn shows a loading dialog, which onActivityResult dismisses.
     */
    private boolean silent = true;
    private Object delegate;

    /**
     * Created on first use and kept for the process; the delegate is fetched once in the
     * constructor.
     */
    public static GoogleLogin getInstance()
    {
        if (instance == null)
        {
            instance = new GoogleLogin();
        }
        return instance;
    }

    private GoogleLogin()
    {
        delegate = PluginManager.peekInstance().getPlugin(PluginConfig.googleSigninKey);
    }

    private boolean isAvailable()
    {
        if (PluginManager.pluginSwitches.isLoginEnabled())
            return true;
        else
        {
            SdkLog.warnNotAvailable("Gp");
            return false;
        }
    }

    private void signIn()
    {
        if (isAvailable())
        {
            invokeMethodWithArgs(delegate, "googleSignIn",
                    new Class<?>[]{Activity.class},
                    new Object[]{activity});
            // The dialog is shown after the plugin call, and only for non-silent logins with an
            // activity.
            if (!silent && activity != null)
            {
                DialogUtil.showLoading(activity, "Loading");
            }
        }
    }

    public void init(Activity activity)
    {
        if (isAvailable())
        {
            // The activity is stored only when the switch is on, while attach stores it
            // unconditionally.
            this.activity = activity;
            // Read from the app's string resource "server_client_id" and kept in a static for the
            // process.
            GoogleLogin.serverClientId = ResUtil.getString(activity, "server_client_id");
            invokeMethodWithArgs(delegate, "init",
                    new Class<?>[]{Activity.class, String.class},
                    new Object[]{activity, serverClientId});
        }
    }

    public void attach(Activity activity)
    {
        this.activity = activity;
    }

    public void login(boolean silent, GoogleLoginCallback callback)
    {
        this.silent = silent;
        this.callback = callback;
        signIn();
    }

    public void onStart() { }

    public void onStop() { }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (isAvailable())
        {
            SdkUtil.log("Gp", "onActivityResult" + requestCode + resultCode);
            if (this.activity != null)
            {
                // The dialog is dismissed before forwarding, so it closes for any request code,
                // not only sign-in.
                DialogUtil.dismissLoading(this.activity);
            }
            invokeMethodWithArgs(delegate, "onActivityResult",
                    new Class<?>[]{Activity.class, int.class, int.class, Intent.class, ReportListener.class},
                    new Object[]{activity, requestCode, resultCode, data, new ReportListener()
                    {
                        @Override
                        public void onEvent(String userName, String id, String token)
                        {
                            onSignedIn(userName, id, token);
                        }

                        @Override
                        public void onFailure(int errorCode, String msg)
                        {
                            Log.e("Gp", "onError: " + msg);
                            // errorCode only reaches the log line in notifyResult, because a null
                            // user is always reported as -1.
                            notifyResult(null, errorCode);
                        }
                    }});
        }
    }

    private void onSignedIn(String userName, String id, String token)
    {
        // The callback runs inside this try, so an exception it throws is caught and printed here
        // rather than reaching the plugin.
        try
        {
            user = new GoogleUser();
            user.name = userName;
            user.id = id;
            user.token = token;
            // the sign-in token is not written to the log
            SdkUtil.log("Gp", "name = " + user.name + "id = " + user.id + "token = " + (user.token == null ? "null" : "***"));
            notifyResult(user, 0);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void notifyResult(GoogleUser user, int code)
    {
        SdkUtil.log("Gp", "notifyResult:" + code + " user:" + user);
        this.user = user;

        // A null user always reports -1; a signed-in user reports the given code, which is 0 from
        // onSignedIn.
        if (user == null)
        {
            if (this.callback != null)
            {
                SdkLog.info("Gp", "Notify OnLoginCallback.onLoginResult");
                this.callback.onLoginResult(user, -1);
            }
        }
        else
        {
            SdkUtil.log("Gp", "Goet user.code:" + code);
            SdkUtil.log("Gp", "Goet user.name:" + GoogleLogin.GoogleUser.name);
            SdkUtil.log("Gp", "Goet user.token:" + GoogleLogin.GoogleUser.id);

            if (this.callback != null)
            {
                SdkLog.info("Gp", "Notify OnLoginCallback.onLoginResult");
                this.callback.onLoginResult(user, code);
            }
        }
    }

    /**
     * Passes the stored activity, which is null until init or attach sets it.
     */
    public void revokeAccess()
    {
        if (isAvailable())
        {
            invokeMethodWithArgs(delegate, "revokeAccess",
                    new Class<?>[]{Activity.class},
                    new Object[]{activity});
        }
    }
}
