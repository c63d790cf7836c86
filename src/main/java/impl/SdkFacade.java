/*
 * Public entry point the game calls. Every method forwards to a singleton (SdkImpl,
 * SdkApplication, WebManager, LoginManager or KsBiTracker), and the facade keeps no state besides
 * its own instance. Startup runs in order: initModules from attachBaseContext, initContext from
 * Application.onCreate, then startSdk from the game's activity. The host activity must relay its
 * lifecycle hooks (onStart, onStop, onResume, onPause, onActivityResult, onSaveInstanceState) so
 * the login, achievement and tracking modules see them. The nested interfaces and LoginInfo define
 * the callback shapes and the login result handed back to the game.
 */
package impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.eg.config.LoginManager;
import app.eg.config.SdkListener;
import app.eg.config.WebManager;
import app.eg.util.Permissions;
import app.tracking.KsBiTracker;

/**
 * Game SDK Facade
 * SDK 对外接口，负责转发初始化、登录、悬浮窗等操作
 */
public class SdkFacade implements SdkListener {

    private static SdkFacade instance;

    /**
     * 获取SdkFacade单例
     * @return SdkFacade实例
     */
    public static SdkFacade getInstance() {
        if (instance == null) {
            instance = new SdkFacade();
        }
        return instance;
    }

    /**
     * 启动SDK
     * @param activity 启动的Activity
     */
    public void startSdk(Activity activity, String appId, String gameKey, String channelId, String subChannel, Bundle savedInstanceState) {
        // May only request permissions and defer initSdk until checkPermissionResult sees them
        // granted. Saved-state restore and ad setup on the next line run in either case.
        SdkImpl.getInstance().initSdkWithCheck(activity, appId, gameKey, channelId, subChannel);
        SdkImpl.getInstance().restoreStateAndInitAds(activity, savedInstanceState);
    }

    /**
     * 注册登录回调监听器
     * @param callback 登录回调
     */
    public void setLoginCallback(LoginCallback callback) {
        SdkImpl.getInstance().setLoginCallback(callback);
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        SdkApplication.getInstance().exitApp();
    }

    public void login() {
        // Uses SdkImpl.loginCallback, which is created only inside initSdk, so this needs
        // initialization to have completed.
        SdkImpl.getInstance().loginWithSavedToken();
    }

    public void onPause() {
        KsBiTracker.getInstance().onPause();
    }

    public void onResume() {
        // Runs on every resume so that a pending permission request is resolved here; once access
        // is granted, initSdk is replayed before tracking resumes.
        SdkImpl.getInstance().checkPermissionResult();
        KsBiTracker.getInstance().onResume();
    }

    public void onStart() {
        SdkImpl.getInstance().onStart();
    }

    public void onStop() {
        SdkImpl.getInstance().onStop();
    }

    /**
     * 打开用户中心
     */
    public void openUserCenter() {
        SdkImpl.getInstance().openUserCenter();
    }

    public void unbindDevice() {
        // Goes straight to LoginManager and bypasses SdkImpl's login state checks.
        LoginManager.getInstance().cancelLogin();
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        // Passing true only changes the dialog shown when user info exists but the user is not
        // marked logged in.
        SdkImpl.getInstance().switchAccount();
    }


    public void openFaq(Activity activity) {
        WebManager.getInstance().openFaq(activity);
    }

    /**
     * 初始化Context
     * @param context Context
     */
    public void initContext(Context context) {
        // EventTracker keeps the context as passed and later calls getApplicationContext on it
        // when reporting to AppsFlyer.
        SdkImpl.getInstance().initContext(context);
        // 初始化事件追踪的Context
        EventTracker.getInstance().setContext(context);
    }

    /**
     * 登出账号
     */
    public void logout(LoginCallback loginCallback) {
        // Results flow through SdkImpl's internal loginCallback and on to the callback set with
        // setLoginCallback.
        SdkImpl.getInstance().switchOrLogout(false);
    }

    /**
     * 初始化SDK模块
     * @param context 应用Context
     */
    public void initModules(Context context) {
        SdkImpl.getInstance().initModules(context);
    }

    /**
     * 打开网页
     * @param context Context
     * @param url 网页URL
     * @param listener 监听器
     */
    public void openHrefUrl(Activity context, String url, ErrorCallback listener) {
        WebManager.getInstance().openHrefUrl(context, url, listener);
    }

    /**
     * 释放资源
     */
    @Deprecated
    public void releaseResources() {
        // Also sets SdkImpl's instance to null, so the next SdkImpl.getInstance call builds a
        // fresh object.
        SdkImpl.getInstance().release();
    }

    /**
     * 绑定账号
     */
    public void bindAccount() {
        SdkImpl.getInstance().bindAccount();
    }

    /**
     * 注册Activity
     * @param activity 要注册的Activity
     */
    public void registerActivity(Activity activity) {
        SdkApplication.getInstance().registerActivity(activity);
    }

    /**
     * 检查权限
     * @param activity Activity
     * @return 是否拥有全部权限
     */
    public boolean checkPermissions(Context activity) {
        // Always checks the fixed Permissions.requiredPermissions set and returns true only when
        // all of them are held.
        return SdkImpl.getInstance().checkPermissions(activity, Permissions.requiredPermissions);
    }

    /**
     * 获取新消息数
     * @param listener 消息监听器
     */
    public void getNewMessageNum(final ActionCallback listener){
        // Only registers the listener; counts arrive later through ActionCallback.onAction.
        WebManager.getInstance().setMessageListener(listener);
    }

    /**
     * Activity结果回调
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存实例状态
     * @param outState 状态Bundle
     */
    public void onSaveInstanceState(Bundle outState) {
        SdkImpl.getInstance().onSaveInstanceState(outState);
    }

    /**
     * 登录回调接口
     */
    public interface LoginCallback {
        /**
         * 登录结果回调
         * @param code 登录结果码
         * @param userInfo 用户登录信息
         */
        void onLogin(int code, LoginInfo userInfo);
    }

    public interface LogoutCallback {
        void onLogout(int code);
    }

    public interface ActionCallback {
        void onAction(int code);
    }

    public interface ErrorCallback {
        void onError(int code);
    }

    public interface ResultCallback {
        void onResult(int code);
    }
    /**
     * 登录用户信息
     */
    public static class LoginInfo {
        /**
         * Filled in by the login flow; SdkImpl treats userId plus token as having user info, and
         * loggedIn as a separate, stronger state.
         */
        public boolean loggedIn = false;
        public boolean guest;
        public String name;
        public String token;
        public String sessionId;
        public String userId;
        public int errorCode = -1;
        public String errorMessage = null;
        public String nickname = null;


        /**
         * Clears identity and error fields back to their defaults but leaves guest and nickname as
         * they were.
         */
        public void reset(){
            this.name = null;
            this.token = null;
            this.sessionId = null;
            this.userId = null;
            this.loggedIn = false;
            this.errorCode = -1;
            this.errorMessage = null;

        }
    }
}
