/*
 * Holds the SDK's runtime state and does the work behind SdkFacade. It stores the launch
 * arguments, initializes the login, Firebase, achievement and ads modules, and routes login
 * results. Initialization takes three calls: initModules and initContext from the Application,
 * then initSdkWithCheck from the activity, which either runs initSdk or requests permissions and
 * lets checkPermissionResult replay initSdk on a later resume. Login state lives in SdkManager's
 * login result. The internal loginCallback built in initSdk updates auto-login and tracking, then
 * shows a welcome tip and forwards to the game's userCallback. Payment goes from fetchProduct to
 * checkRechargeAndPay, which picks a recharge or pay screen.
 */
package impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ads.manager.AdManager;
import ads.manager.AdsApi;

import app.achievement.GpAchievement;
import app.eg.config.LoginManager;
import app.eg.config.NetAccountManager;
import app.eg.config.PayManager;
import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.Permissions;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;
import app.firebase.FirebaseBridge;
import app.intouch.InTouchPay;
import app.login.FacebookLogin;
import app.login.GoogleLogin;
import app.overlay.FloatWindow;
import app.plugin.PluginManager;
import app.plugin.SdkConfig;
import app.share.ShareManager;
import app.tracking.KsBiTracker;

import com.velberia.sdk.activity.Center;
import com.velberia.sdk.activity.NewMainDialogActivity;

import java.math.BigDecimal;
import java.util.Map;

/**
 * SDK实现类
 * 负责SDK的具体功能实现，包括初始化、登录、支付、悬浮窗等功能
 */
public class SdkImpl {

    private static SdkImpl instance;

    private ShareManager shareManager;
    private Activity activity;
    public Context appContext;
    /**
     * Launch arguments are stored both here and in initSdkWithCheck so they can be replayed into
     * initSdk later.
     */
    public String gameKey = null;
    public String channelId;
    public String subChannel;
    /**
     * The game's callback from setLoginCallback; it is reached only through loginCallback or
     * notifyLogout.
     */
    private SdkFacade.LoginCallback userCallback;
    /**
     * Internal wrapper passed to SdkManager and LoginManager; it stays null until initSdk runs.
     */
    public SdkFacade.LoginCallback loginCallback;
    /**
     * Static, so it survives release() resetting the instance and is shared by every SdkImpl
     * object.
     */
    private static String appId;

    /**
     * 获取SdkImpl实例
     * @return SdkImpl单例
     */
    public static SdkImpl getInstance() {
        if (instance == null) {
            instance = new SdkImpl();
        }
        return instance;
    }

    /**
     * Requires both userId and token; unlike isLoggedIn, it ignores the loggedIn flag.
     */
    private boolean hasUserInfo() {
        SdkFacade.LoginInfo info = SdkManager.getInstance().getLoginResult();
        if (info != null && info.userId != null && info.token != null) {
            return true;
        }
        return false;
    }

    /**
     * 初始化SDK
     * 初始化所有必要的组件，包括Facebook登录、Firebase、Google登录等
     *
     * @param activity 启动的Activity
     * @param appId 应用ID
     * @param gameKey 游戏Key
     * @param channelId 渠道ID
     * @param subChannel 子渠道ID
     */
    public void initSdk(Activity activity, String appId, String gameKey, String channelId, String subChannel) {
        SdkUtil.log("EGSDKImpl", "init  sdk channelId = " + channelId);
        this.appId = appId;
        this.subChannel = subChannel;
        this.gameKey = gameKey;
        this.activity = activity;
        this.channelId = channelId;
        SdkUtil.prefetchAdvertiseId(this.activity);
        FacebookLogin.getInstance().attach(this.activity);
        FirebaseBridge.getInstance().initFirebase(this.activity);
        // Code 0 records the success with the BI tracker and enables auto-login. Code 3 just
        // disables it. Any other code disables auto-login and calls loginWithSavedToken again with
        // this same callback.
        loginCallback = new SdkFacade.LoginCallback() {
            @Override
            public void onLogin(final int code, final SdkFacade.LoginInfo userParams) {
                if (code == 0) {
                    KsBiTracker.getInstance().accLoginSuccess(userParams.token);
                    SdkManager.getInstance().setAutoLogin(true);
                } else if (code == 3) {
                    SdkManager.getInstance().setAutoLogin(false);

                } else {
                    SdkManager.getInstance().setAutoLogin(false);
                    SdkImpl.getInstance().loginWithSavedToken();
                }

                if (userCallback != null) {
                    // When errorMessage is exactly "2", the nickname is taken from the Facebook
                    // user's name, or set to null if there is no Facebook user.
                    if (userParams != null && userParams.errorMessage != null && userParams.errorMessage.contentEquals("2")) {
                        userParams.nickname = (FacebookLogin.getInstance().user == null) ? null : FacebookLogin.getInstance().user.name;
                    }
                    // The welcome tip is shown before the game callback, and only for code 0.
                    showWelcome(code, userParams);
                    userCallback.onLogin(code, userParams);
                }
            }
        };
        // Config sync always runs; a store key is fetched only when the login plugin is enabled.
        NetAccountManager.getInstance().syncConfig(channelId, appId, this.activity);
        if (PluginManager.pluginSwitches.isLoginEnabled()) {
            // Channel "3" with a non-empty subChannel uses getOneStoreKey, channel "16" uses
            // getCafeBazaarKey, and anything else, including "3" with an empty subChannel, falls
            // back to getGooglePlayKey.
            if (!TextUtils.isEmpty(subChannel) && "3".equals(channelId)) {
                NetAccountManager.getInstance().getOneStoreKey(appId, this.activity);
            } else if ("16".equals(channelId)) {
                NetAccountManager.getInstance().getCafeBazaarKey(appId, this.activity);
            } else {
                NetAccountManager.getInstance().getGooglePlayKey(appId, this.activity);
            }
        }
        GoogleLogin.getInstance().init(this.activity);
        GpAchievement.getInstance().initAchieve(this.activity);
    }

    public void loginWithSavedToken() {
        SdkManager.getInstance().loginWithSavedToken(loginCallback);
    }

    public void switchAccount() {
        switchOrLogout(true);
    }


    /**
     * 检测是否已经登录
     *
     * @return 已经登录返回true, 否则返回false
     */
    public boolean isLoggedIn() {
        SdkFacade.LoginInfo info = getInstance().getLoginInfo();
        if (info != null && info.loggedIn) {
            return true;
        }
        return false;
    }

    public void openUserCenter() {
        if (!hasUserInfo()) {
            // Shown when hasUserInfo fails, that is, when userId or token is missing.
            DialogUtil.showTip(activity, ResUtil.getString(activity, "eg_string_check_no_login"));
        } else {
            final Intent centerIntent = new Intent(activity, Center.class);
            activity.startActivity(centerIntent);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * 释放SDK资源
     */
    @Deprecated
    public void release() {

        // The instance is cleared partway through, yet the following lines still act on this
        // object's fields and modules.
        FloatWindow.dismiss();
        SdkManager.getInstance().clearLoginResult();
        instance = null;


        FacebookLogin.getInstance().onStop();
        if (shareManager != null) {
            shareManager = null;
        }
        AdsApi.getInstance().destroy();
        InTouchPay.getInstance().destroy();
    }


    /**
     * 切出SDK
     */
    public void onStop() {
        GoogleLogin.getInstance().onStop();
    }

    /**
     * 重新进来游戏
     */
    public void onStart() {
        GoogleLogin.getInstance().onStart();
        // Silent achievement sign-in is attempted on every start using the stored activity.
        GpAchievement.getInstance().signInSilently(activity);
    }


    // 检查权限申请结果，授权后重新初始化SDK
    public void checkPermissionResult() {

        boolean hasPermission = checkPermissions(activity, Permissions.requiredPermissions);
        // Acts only while SdkManager.lastType is 1. Resetting it to -1 stops later resumes from
        // replaying initSdk, while the denied branch leaves it at 1, so each resume shows the
        // permission dialog again.
        if (hasPermission && SdkManager.lastType == 1) {
            if (SdkManager.dialog != null) {
                SdkManager.dialog.dismiss();
            }
            SdkManager.lastType = -1;
            initSdk(activity, appId, gameKey, channelId, subChannel);
            // 授权完成之后通知监听方
            if (SdkManager.getInstance().payListener != null) {
                // The pay listener is told 0 once the permissions are granted and init has been
                // replayed.
                SdkManager.getInstance().payListener.onResult(0);
            }
        } else if (!hasPermission && SdkManager.lastType == 1) {
            if (SdkManager.dialog != null) {
                SdkManager.dialog.dismiss();
            }
            // Any previous dialog is dismissed first so only one permission dialog is on screen.
            SdkManager.dialog = DialogUtil.createPermissionDialog(activity, Permissions.requiredPermissions);
            SdkManager.dialog.show();
        }
    }

    /**
     * 绑定账号
     */
    public void bindAccount() {
        // Forces a login only when user info exists but loggedIn is false; an already logged-in
        // user gets no action.
        if (hasUserInfo()) {
            if (!isLoggedIn()) {
                LoginManager.getInstance().startForceLogin(this.loginCallback);
            }
        } else {
            DialogUtil.showTip(activity, ResUtil.getString(activity, "eg_string_check_no_login"));
        }
    }

    /**
     * 获取Context
     * @return 应用上下文
     */
    public Context getContext() {
        return appContext;
    }

    /**
     * 获取登录信息
     * @return 用户登录信息
     */
    public SdkFacade.LoginInfo getLoginInfo() {
        return SdkManager.getInstance().getLoginResult();
    }

    /**
     * 初始化SDK（带权限检查）
     * 先检查权限，如果权限不足则进行权限申请，否则直接初始化SDK
     *
     * @param activity 启动的Activity
     */
    public void initSdkWithCheck(Activity activity, String appId, String gameKey, String channelId, String subChannel) {
        // Arguments are stored before the permission check so checkPermissionResult can replay initSdk.
        this.appId = appId;
        this.subChannel = subChannel;
        this.gameKey = gameKey;
        this.activity = activity;
        this.channelId = channelId;
        // Without the permissions, initSdk is skipped here and left for checkPermissionResult
        // after the user responds.
        if (!checkPermissions(activity, Permissions.requiredPermissions)) {
            SdkManager.getInstance().requestPermissions(activity, Permissions.requiredPermissions);
        } else {
            initSdk(activity, appId, gameKey, channelId, subChannel);
        }
    }

    private void showWelcome(int code, SdkFacade.LoginInfo userParams) {
        if (code == 0) {
            Activity activity = SdkImpl.getInstance().getActivity();
            if (activity == null || userParams == null) return;
            try {
                final String show;
                // The name takes priority, then the nickname; otherwise the guest label plus the
                // token, e.g. a null name with nickname "Ann" shows "Ann".
                if (userParams != null && userParams.name != null) {
                    show = userParams.name;
                } else if (userParams.nickname != null) {
                    show = userParams.nickname;
                } else {
                    show = ResUtil.getString(activity, "eg_string_user_guest") + userParams.token;
                }
                DialogUtil.showTip(activity, ResUtil.getString(activity, "eg_string_welcome_back") + "," + show);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyLogout() {
        if (this.userCallback != null) {
            // Code 1 with null info tells the game it is logged out; userCallback must accept a
            // null LoginInfo.
            this.userCallback.onLogin(1, null);
        }
    }

    public void setLoginCallback(SdkFacade.LoginCallback loginCallback) {
        this.userCallback = loginCallback;
    }

    public void switchOrLogout(boolean switchAccount) {


        // The switchAccount flag only matters in the last branch, when user info exists but loggedIn is
        // false.
        if (!hasUserInfo()) {
            // With no user info the login entry is shown; a logged-in user just has the callback
            // forwarded.
            SdkManager.getInstance().showLoginEntry(loginCallback);
        } else if (isLoggedIn()) {
            SdkManager.getInstance().forwardLoginListener(loginCallback);
        } else {
            if (activity == null) {
                activity = getActivity();
            }
            try {
                DialogUtil.showDialog(activity, switchAccount);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }


    public void checkRechargeAndPay(String emptyEgPoint) {
        Map mPayParams = PayManager.getInstance().params;
        // server_price must be present and numeric, otherwise the BigDecimal constructor throws;
        // "4.99" becomes egpoint "499".
        BigDecimal bigDecimal = new BigDecimal((String) mPayParams.get("server_price"));
        // The double product is rounded, so "0.29" yields 29 although 0.29 * 100 falls just below it.
        int emptyPrice = (int) Math.round(bigDecimal.doubleValue() * 100);
        mPayParams.put("egpoint", emptyPrice + "");
        String rechargeEgPoint = NetAccountManager.getInstance().rechargeOrderId;
        // rechargeOrderId is parsed as an int and compared with the price in hundredths; equal
        // values count as enough, e.g. 499 against "499" goes to the pay screen.
        if (emptyEgPoint.equals("yes")) {
            if (emptyPrice > Integer.valueOf(rechargeEgPoint)) {
                NewMainDialogActivity.getInstance().navigate("Recharge");
            } else {
                NewMainDialogActivity.getInstance().navigate("EGPointEnoughPay");
            }
        } else {
            if (emptyPrice > Integer.valueOf(rechargeEgPoint)) {
                SdkManager.getInstance().showRecharge();
            } else {
                SdkManager.getInstance().showPointEnoughPay();
            }
        }
    }

    /**
     * 恢复保存的状态并初始化广告模块
     * @param activity 启动的Activity
     * @param savedInstanceState 保存的状态
     */
    public void restoreStateAndInitAds(Activity activity, Bundle savedInstanceState) {
        // Ad init failures are caught and printed so startSdk still returns normally.
        FacebookLogin.getInstance().restoreState(savedInstanceState);
        try {
            AdManager.init(activity);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all three modules in turn; each one decides from requestCode
        // whether the result is its own.
        FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        GpAchievement.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 初始化SDK模块
     * @param context 应用Context
     */
    void initModules(Context context) {
        // Called from attachBaseContext, before onCreate, so plugin switches and asset config are
        // ready for initContext.
        appContext = context.getApplicationContext();
        PluginManager.getInstance(context).loadAllPlugins();
        SdkConfig.loadAssetConfig(context);
        InTouchPay.getInstance().notifyAttachBaseContext(context);
        KsBiTracker.getInstance().init(context);
    }

    public void onSaveInstanceState(Bundle outState) {
        FacebookLogin.getInstance().saveState(outState);
    }


    public void fetchProduct(final String emptyEgPoint) {
        // The price check runs only after getPayPrice returns code 0; other codes are shown as a
        // localized error tip.
        NetAccountManager.getInstance().getPayPrice(new NetAccountManager.ResultCallback() {
            @Override
            public void onResult(int code, NetAccountManager.ApiResult returns) {
                if (code == 0) {
                    checkRechargeAndPay(emptyEgPoint);
                } else {
                    DialogUtil.showTip(getActivity(), ErrorUtil.getErrorMessage(getActivity(), code));
                }
            }
        });
    }

    /**
     * 检查权限
     * @param activity Activity
     * @param permissions 权限列表
     * @return 是否拥有所有权限
     */
    boolean checkPermissions(Context activity, String[] permissions) {
        // Delegates to SdkManager and returns true only when every listed permission is held.
        return SdkManager.getInstance().hasPermissions(activity, permissions);
    }


    /**
     * 初始化Context
     * @param context Context
     */
    void initContext(Context context) {
        appContext = context.getApplicationContext();

        // InTouch is created and initialized only when its plugin switch is on, using the app id
        // and key from the asset config.
        if (PluginManager.pluginSwitches.isInTouchEnabled()) {
            InTouchPay.getInstance().notifyCreate(context);
            InTouchPay.getInstance().initInTouch(context, SdkConfig.getIntouchAppId(), SdkConfig.getIntouchAppKey());
        }
        // Unlike restoreStateAndInitAds, this call is not wrapped, so its exceptions reach
        // Application.onCreate.
        AdManager.init(context);
    }
}
