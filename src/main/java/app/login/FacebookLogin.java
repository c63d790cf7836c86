/*
 * Runs login, sharing, game requests and event logging against a plugin object fetched from
 * PluginManager by key. Each call goes to invokeMethodWithArgs or invokeMethod with a method name
 * and matching types and values, and each plugin call follows a check of the login switch. login,
 * share and request store a PendingAction and then run checkCachedToken, fetchUserInfo and
 * handlePendingAction in turn, so the action stored last decides which callback a later user-info
 * result reaches. attach must run first with a live activity: it registers the token sink and the
 * share and request listeners, and many calls use that activity. Callers get int codes: 0 success,
 * -1 failure, -2 from a listener's onStop, -3 when SdkUtil.isFacebookInstalled is false and -4
 * when no screenshot is taken.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;
import app.plugin.api.callback.EventSink;
import app.plugin.api.callback.PluginListener;
import app.plugin.api.callback.StateListener;
import app.plugin.util.SdkLog;
import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.EventTracker;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;
import impl.SdkFacade;
import impl.SdkImpl;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends PluginReflectApi
{
    /**
     * token and name are static, so every FbUser shares one pair and a new instance still carries
     * the values the last login wrote. Accesses such as user.token write these statics.
     */
    public static class FbUser
    {
        public static String token;
        public static String name;

        public static String getToken()
        {
            return token;
        }
    }

    /**
     * Stored by name in saveState and read back with valueOf in restoreState, so renaming a
     * constant breaks restoring a saved bundle. handlePendingAction acts only on LOGIN, FEED and
     * REQUEST.
     */
    public static enum PendingAction
    {
        NONE,
        LOGIN,
        REQUEST,
        FEED,
        POST_STATUS_UPDATE,
        POST_PHOTO
    }

    public static interface LoginCallback
    {
        public void onLoginResult(FbUser user, int result);
    }

    public static interface FeedCallback
    {
        public void onResult(int result);
    }

    public static interface RequestCallback
    {
        public void onResult(int result);
    }

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static FacebookLogin instance = null;

    private Activity activity;

    private boolean hasToken;
    /**
     * When true, fetchUserInfo shows no loading dialog. login sets it; share and request keep the
     * last value.
     */
    private boolean silent = true;
    /**
     * Read once from SdkManager when the singleton is built, so later changes there are not seen.
     */
    private boolean needBind = SdkManager.getInstance().isNeedBind();
    private String token;
    private Map<String, String> feedParams;
    private Map<String, String> requestParams;
    private FeedCallback feedCallback;
    private RequestCallback requestCallback;
    /**
     * Keeps its value after a flow ends until another login, share or request call, or
     * restoreState, sets it. A later token event therefore replays that action.
     */
    public PendingAction pendingAction = PendingAction.NONE;
    private LoginCallback loginCallback;
    /**
     * Set by fetchUserInfo from the plugin's user info and by notifyResult. It is null after any
     * failed fetch.
     */
    public FbUser user;
    private Object delegate;

    /**
     * The delegate is fetched once here and never reassigned.
     */
    private FacebookLogin()
    {
        delegate = PluginManager.peekInstance().getPlugin(PluginConfig.facebookKey);
    }

    public static FacebookLogin getInstance()
    {
        if (instance == null)
        {
            instance = new FacebookLogin();
        }
        return instance;
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void saveState(Bundle outState)
    {
        if (isEnabled())
        {
            SdkUtil.log("Fb", "onSaveInstanceState");
            // Saved under a fixed key that restoreState reads back. Nothing is saved when the
            // login switch is off.
            outState.putString("com.enjoygame.sdk.third.fb.any:PendingAction",
                    pendingAction.name());
        }
    }

    /**
     * activity is set before the switch check, so initShare, which skips a null activity, and
     * initRequest both get it. Registration repeats on every attach.
     */
    public void attach(Activity activity)
    {
        this.activity = activity;
        if (isEnabled())
        {
            registerLoginCallback();
            initShare();
            initRequest();
        }
    }

    private void initLogin(EventSink loginListener)
    {
        invokeMethodWithArgs(delegate, "fbInitLogin",
                new Class<?>[]{EventSink.class},
                new Object[]{loginListener});
    }

    private void requestPermission()
    {
        // With no activity, nothing is requested and no callback runs. The permission call is
        // posted to the UI thread.
        if (this.activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    invokeMethodWithArgs(delegate, "getLoginPermission",
                            new Class<?>[]{Activity.class},
                            new Object[]{activity});
                }
            });
        }
    }

    private void handlePendingAction()
    {
        // Reads the action once into a local and then branches. The LOGIN branch reports through
        // notifyResult; FEED and REQUEST report through their own callbacks.
        PendingAction previouslyPendingAction = this.pendingAction;
        SdkUtil.log("Fb", "3. handleUserInfoByPendingAction");

        if (previouslyPendingAction == PendingAction.LOGIN)
        {
            // The listener fills the token from the plugin's data, and 0 goes out with the user
            // fetched earlier.
            invokeMethodWithArgs(delegate, "handleLoginResult",
                    new Class<?>[]{PluginListener.class},
                    new Object[]{new PluginListener()
                    {
                        @Override
                        public void onData(JSONObject jsonObject)
                        {
                            try
                            {
                                // A missing "token_for_business" key throws JSONException, which
                                // reports -1 to the login callback.
                                user.token = jsonObject.getString("token_for_business");
                                notifyResult(user, 0);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                notifyResult(user, -1);
                            }
                        }

                        // onStart from this listener counts as a failed login.
                        @Override
                        public void onStart()
                        {
                            notifyResult(user, -1);
                        }
                    }});
        }
        else if (previouslyPendingAction == PendingAction.FEED)
        {
            boolean verifyFailed = false;
            // user, feedParams and activity must all be set. Otherwise the feed callback gets -1
            // and no share starts.
            if (user == null || feedParams == null || activity == null)
            {
                verifyFailed = true;
            }

            if (!verifyFailed)
            {
                // Only the "Url" parameter reaches handleShare; a map without it passes null.
                String shareURL = feedParams.get("Url");
                invokeMethodWithArgs(delegate, "handleShare",
                        new Class<?>[]{Activity.class, String.class},
                        new Object[]{activity, shareURL});
            }
            else
            {
                if (this.feedCallback != null)
                {
                    this.feedCallback.onResult(-1);
                }
                SdkUtil.log("Fb", "feed failed. " + user + "/" + feedParams);
            }
        }
        else if (previouslyPendingAction == PendingAction.REQUEST)
        {
            if (user == null || requestParams == null)
            {
                SdkUtil.log("Fb", "request failed");
                if (this.requestCallback != null)
                {
                    this.requestCallback.onResult(-1);
                }
                return;
            }

            // Only "Message" is sent; a missing key passes null.
            String message = this.requestParams.get("Message");
            invokeMethodWithArgs(delegate, "handleRequest",
                    new Class<?>[]{Activity.class, String.class},
                    new Object[]{activity, message});
        }
    }

    private Bitmap captureScreen()
    {
        // Returns null when there is no live activity, and shareCurrentScreen turns that into -4.
        if (activity == null || activity.isFinishing())
        {
            return null;
        }
        View view = activity.getWindow().getDecorView();
        // Builds the decor view's drawing cache so getDrawingCache returns a bitmap of the current
        // window.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public void restoreState(Bundle savedInstanceState)
    {
        if (isEnabled() && savedInstanceState != null)
        {
            // The bundle must hold the key saveState wrote. A missing key gives valueOf a null
            // name and an unknown key an unmatched name, and both throw.
            pendingAction = PendingAction.
                    valueOf(savedInstanceState.getString("com.enjoygame.sdk.third.fb.any:PendingAction"));
        }
    }

    private boolean isEnabled()
    {
        // The login switch gates sharing and event logging too, and a warning is logged each time
        // it is off.
        if (PluginManager.pluginSwitches.isLoginEnabled())
        {
            return true;
        }
        else
        {
            SdkLog.warnNotAvailable("Fb");
            return false;
        }
    }

    private void registerLoginCallback()
    {
        initLogin(new EventSink()
        {
            @Override
            public void onMessage(String msg)
            {
                // onMessage drops any token, so fetchUserInfo takes its no-token branch and
                // reports -1.
                token = null;
                hasToken = false;
                fetchUserInfo();
            }

            @Override
            public void onError(String accessToken)
            {
                // onError stores the given string as the token and marks it present, so
                // fetchUserInfo asks the plugin for user info.
                token = accessToken;
                hasToken = true;
                fetchUserInfo();
            }

            @Override
            public void onStart()
            {
                // When binding is needed and a login is pending, auto-login is turned off and the
                // saved-token login started instead of fetching user info.
                if (needBind && pendingAction == PendingAction.LOGIN)
                {
                    SdkManager.getInstance().setAutoLogin(false);
                    SdkFacade.getInstance().login();
                }
                else
                {
                    fetchUserInfo();
                }
            }
        });
    }

    /**
     * Nothing is reported to callback when the login switch is off, since checkCachedToken returns
     * at once.
     */
    public void login(boolean silent, LoginCallback callback)
    {
        SdkUtil.log("Fb", "login");
        this.silent = silent;
        this.loginCallback = callback;
        pendingAction = PendingAction.LOGIN;
        checkCachedToken();
    }

    private void getUserInfo(PluginListener listener)
    {
        invokeMethodWithArgs(delegate, "getUserInfoByToken",
                new Class<?>[]{PluginListener.class},
                new Object[]{listener});
    }

    private void initShare()
    {
        if(activity != null)
        {
            invokeMethodWithArgs(delegate, "fbInitShare",
                    new Class<?>[]{Activity.class, StateListener.class},
                    new Object[]{
                            activity,
                            new StateListener()
                            {
                                // The share listener maps onStart to -1, onStop to -2 and any
                                // state change to 0.
                                @Override
                                public void onStart()
                                {
                                    if (feedCallback != null)
                                    {
                                        feedCallback.onResult(-1);
                                    }
                                }

                                @Override
                                public void onStop()
                                {
                                    if (feedCallback != null)
                                    {
                                        feedCallback.onResult(-2);
                                    }
                                }

                                @Override
                                public void onStateChange(int state)
                                {
                                    if (feedCallback != null)
                                    {
                                        feedCallback.onResult(0);
                                    }
                                }
                            }});
        }
    }

    private void initRequest()
    {
        // Unlike initShare, this registers even with a null activity.
        invokeMethodWithArgs(delegate, "fbInitRequest",
                new Class<?>[]{Activity.class, StateListener.class},
                new Object[]{
                        activity,
                        new StateListener()
                        {
                            @Override
                            public void onStart()
                            {
                                if (requestCallback != null)
                                {
                                    requestCallback.onResult(-1);
                                }
                            }

                            @Override
                            public void onStop()
                            {
                                if (requestCallback != null)
                                {
                                    requestCallback.onResult(-2);
                                }
                            }

                            // Passes the plugin's state straight to the caller, while the feed
                            // listener reports 0 for any state.
                            @Override
                            public void onStateChange(int state)
                            {
                                if (requestCallback != null)
                                {
                                    requestCallback.onResult(state);
                                }
                            }
                        }});
    }

    private void checkCachedToken()
    {
        if (!isEnabled())
        {
            return;
        }
        Object cachedTokenCheck = invokeMethod(delegate, "isGetToken");
        hasToken = cachedTokenCheck == null ? false : (boolean) cachedTokenCheck;

        Object hasWritePermissionCheck = invokeMethod(delegate, "isHasPlublishPermission");
        boolean hasWritePermission = hasWritePermissionCheck == null ? false : (boolean) hasWritePermissionCheck;

        // A login needs only a token; a feed or request also needs write permission. For example,
        // FEED with a token but no permission asks for permission instead of fetching user info.
        if (!hasToken || (this.pendingAction != PendingAction.LOGIN && !hasWritePermission))
        {
            requestPermission();
            return;
        }
        SdkUtil.log("Fb", "1. getToken cached");
        fetchUserInfo();
    }

    public void onStop()
    {
    }

    public void share(Map<String, String> params, FeedCallback callback)
    {
        // activity must be set before calling, since runOnUiThread is called on it. The callback
        // is stored at once, the params and action on the UI thread.
        this.feedCallback = callback;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                feedParams = params;
                pendingAction = PendingAction.FEED;
                checkCachedToken();
            }
        });
    }

    /**
     * Starts a game request the way share starts a feed: the "Message" param goes to the request
     * dialog once the user is known.
     */
    public void request(Map<String, String> params, RequestCallback callback)
    {
        // Same order as share: the callback is stored now, the params and REQUEST on the UI
        // thread, so activity must be set.
        this.requestCallback = callback;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                requestParams = params;
                pendingAction = PendingAction.REQUEST;
                checkCachedToken();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (isEnabled())
        {
            invokeMethodWithArgs(delegate, "onActivityResult",
                    new Class<?>[]{int.class, int.class, Intent.class},
                    new Object[]{requestCode, resultCode, data});

        }
    }

    private void fetchUserInfo()
    {
        SdkUtil.log("Fb", "2. getUserInfoByToken");
        // Returns silently when the switch is off, so no callback runs.
        if (!isEnabled())
        {
            return;
        }
        // Without a token, a pending FEED or REQUEST sends -1 to its own callback. Any other
        // action reports -1 to the login callback.
        if (!hasToken)
        {
            this.user = null;
            if (this.pendingAction == PendingAction.FEED)
            {
                if (this.feedCallback != null)
                {
                    this.feedCallback.onResult(-1);
                }
            }
            else if (this.pendingAction == PendingAction.REQUEST)
            {
                if (this.requestCallback != null)
                {
                    this.requestCallback.onResult(-1);
                }
            }
            else
            {
                notifyResult(null, -1);
            }
            SdkUtil.log("Fb", "2. getUserInfoByToken null");
        }
        else
        {
            // A loading dialog is shown only for non-silent calls with an activity, and both
            // listener methods dismiss it.
            if (!this.silent && this.activity != null)
            {
                DialogUtil.showLoading(this.activity, "Loading");
            }

            getUserInfo(new PluginListener()
            {
                @Override
                public void onData(JSONObject jsonObject)
                {
                    if (activity != null)
                    {
                        DialogUtil.dismissLoading(activity);
                    }
                    // user is cleared before parsing, so a failed fetch never leaves the previous
                    // user for handlePendingAction.
                    user = null;
                    // A null result re-requests permission only for a pending login while binding
                    // is needed. Otherwise the pending flow's callback gets -1.
                    if (jsonObject != null)
                    {
                        SdkUtil.log("Fb", "got user info:" + jsonObject.toString());
                        // Only the name comes from this response. The token is filled later by the
                        // LOGIN branch of handlePendingAction.
                        user = new FbUser();
                        user.name = jsonObject.optString("name");
                        handlePendingAction();
                    }
                    else
                    {
                        if (needBind
                                && pendingAction == PendingAction.LOGIN)
                        {
                            requestPermission();
                        }
                        else if (pendingAction == PendingAction.LOGIN)
                        {
                            notifyResult(null, -1);
                        }
                        else
                        {
                            // With user null, a feed or request reports -1 there.
                            handlePendingAction();
                        }
                    }
                }

                // onStart only dismisses the dialog; no callback learns of it.
                @Override
                public void onStart()
                {
                    if (activity != null)
                    {
                        DialogUtil.dismissLoading(activity);
                    }
                }
            });
        }
    }


    /**
     * A null user always reports -1, whatever code was passed. A non-null user reports code, for
     * example 0 after a token is read. The stored user field is replaced either way.
     */
    private void notifyResult(FbUser user, int code)
    {
        SdkUtil.log("Fb", "notifyResult:" + code + " user:" + user);
        this.user = user;

        if (user == null)
        {
            if (this.loginCallback != null)
            {
                SdkUtil.log("Fb", "Notify OnLoginCallback.onLoginResult");
                this.loginCallback.onLoginResult(user, -1);
            }
        }
        else
        {
            SdkUtil.log("Fb", "Goet user.code:" + code);
            SdkUtil.log("Fb", "Goet user.name:" + user.name);
            SdkUtil.log("Fb", "Goet user.token:" + user.token);

            if (this.loginCallback != null)
            {
                SdkUtil.log("Fb", "Notify OnLoginCallback.onLoginResult");
                this.loginCallback.onLoginResult(user, code);
            }
        }
    }

    /**
     * These logging calls pass the stored activity as their Context, which is null before
     * setActivity or attach.
     */
    public void setLoggerLevel(int level)
    {
        if (isEnabled())
        {
            invokeMethodWithArgs(delegate, "loggerLevel",
                    new Class<?>[]{Context.class, int.class},
                    new Object[]{activity, level});
        }
    }

    public void logTutorial()
    {
        if (isEnabled())
        {
            invokeMethodWithArgs(delegate, "loggerTutorial",
                    new Class<?>[]{Context.class},
                    new Object[]{activity});
        }
    }

    public void logEvent(String event)
    {
        if (isEnabled())
        {
            invokeMethodWithArgs(delegate, "logEvent",
                    new Class<?>[]{Context.class, String.class},
                    new Object[]{activity, event});
        }
    }

    public void logSignUp(Bundle parameters, String registerWayTag)
    {
        if (isEnabled())
        {
            // The tag itself is sent as the event name. The tracker event is "fb_sign_up" plus the
            // tag, so "Google" gives "fb_sign_upGoogle", and it uses SdkImpl's activity rather
            // than this one.
            invokeMethodWithArgs(delegate, "logEvent",
                    new Class<?>[]{Context.class, String.class},
                    new Object[]{activity, registerWayTag});
            EventTracker.track(SdkImpl.getInstance().getActivity(), "fb_sign_up" + registerWayTag);
        }
    }

    public void logEventWithParams(String event, String params)
    {
        if (isEnabled())
        {
            // An empty or null event name, or no activity, only logs an error, and no event is
            // sent.
            if (TextUtils.isEmpty(event) || this.activity == null)
            {
                Log.e("Fb", "logEventWithParams: the context or event name can't not be null");

            }
            else
            {
                invokeMethodWithArgs(delegate, "logEventWithParams",
                        new Class<?>[]{Context.class, String.class, String.class},
                        new Object[]{activity, event, params});

            }
        }
    }

    public void shareCurrentScreen(FeedCallback callback)
    {
        // The callback and FEED are set before capturing, so a later token event is handled as a
        // feed even when capture fails.
        this.feedCallback = callback;
        this.pendingAction = PendingAction.FEED;
        Bitmap bitmap = captureScreen();
        if (bitmap != null)
        {
            shareBitmap(bitmap, callback);
        }
        else if (callback != null)
        {
            callback.onResult(-4);
        }
    }

    public void shareBitmap(Bitmap bitmap, FeedCallback callback)
    {
        this.feedCallback = callback;
        this.pendingAction = PendingAction.FEED;

        // With no activity or a finishing one, nothing is shared and the callback is not called.
        if (this.activity != null && !this.activity.isFinishing())
        {
            if (!SdkUtil.isFacebookInstalled(this.activity))
            {
                // The message and -3 appear only when a callback is set; the share stops either
                // way.
                if (this.feedCallback != null)
                {
                    DialogUtil.showMessage(activity, ResUtil.getString(activity, "ks_string_share_fb_uninstall"));
                    this.feedCallback.onResult(-3);
                }
                return;
            }
            if (isEnabled())
            {
                // The bitmap goes to the plugin, and the result arrives through the listener set
                // in initShare.
                invokeMethodWithArgs(delegate, "FBImageShare",
                        new Class<?>[]{Bitmap.class},
                        new Object[]{bitmap});
            }
        }
    }
}
