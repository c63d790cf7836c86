/*
 * Lazily created singleton that drives login and payment screens by launching
 * NewMainDialogActivity with an "Action" extra naming the screen, such as Login, Loginentry,
 * GooglePay or BindTips. It keeps the current LoginCallback and LoginInfo so a screen that
 * finishes later can report through notifyLoginDone. Persisted login settings are read and written
 * through AccountStore, using SdkImpl's current activity as context. loginWithSavedToken uses
 * stored values to choose between the entry screen, a fresh login, a type-based re-login and a
 * saved-token login.
 */
package app.eg.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.data.TokenInfo;
import app.eg.util.DateUtil;
import app.eg.util.DialogUtil;
import app.eg.util.Permissions;
import app.eg.util.SdkUtil;

import com.velberia.sdk.activity.NewMainDialogActivity;

import impl.SdkFacade;
import impl.SdkFacade.LoginCallback;
import impl.SdkFacade.LoginInfo;
import impl.SdkImpl;

import java.util.List;

public class SdkManager
{


    public static  androidx.appcompat.app.AlertDialog dialog;

    public static int lastType = -1;




    public boolean loggedOut = false;



    /**
     * Each login entry point replaces this, so notifyLoginDone reports only to the most recent
     * listener.
     */
    public LoginCallback loginListener;

    public LoginInfo loginResult;

    public SdkFacade.ResultCallback payListener;

    private static String TAG = "EGSDKMgr";

    private static SdkManager instance;

    public List<String> options;



    /**
     * action starts as an empty string, so JsBridge.isCenterLogin stays false until setAction
     * stores this value.
     */
    public static final String CENTER_ACTION = "center";

    private String action = "";

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }



    public void showGooglePay() {
        launchDialog("GooglePay");
    }

    public void showPointEnoughPay() {
        launchDialog("EGPointEnoughPay");
    }



    public void showBinding() {
        launchDialog("Banding");
    }

    public void showRecharge() {
        launchDialog("Recharge");
    }

    /**
     * Reads the stored login-directly setting that setAutoLogin writes.
     */
    public boolean isNeedBind() {
        return AccountStore.isLoginDirectly(SdkImpl.getInstance()
                .getActivity());
    }

    /**
     * Reads the stored logged-out flag that setLogoutFlag writes.
     */
    public boolean isAutoLoginSaved() {
        return AccountStore.isLoggedOut(SdkImpl.getInstance()
                .getActivity());
    }

    public void showBindTips() {
        launchDialog("BindTips");
    }

    public void clearLoginResult() {
        this.loginResult = null;
    }

    public int getLoginType() {
        return AccountStore
                .getLoginType(SdkImpl.getInstance().getActivity());
    }

    public LoginInfo getLoginResult() {
        return loginResult;
    }

    public String getAction() {
        return action;
    }

    public void showGooglePayOrFinish(Activity activity){
        // Only the "yes" setting moves the open dialog to GooglePay; any other value just closes
        // the activity.
        if(AccountStore.getThirdPay(activity).equals("yes")){

            NewMainDialogActivity.getInstance().navigate("GooglePay");
        }else{
            activity.finish();
        }
    }


    public void setLogoutFlag(boolean flag) {
        SdkUtil.log(TAG, "setLoginOut " + flag);
        AccountStore.setLoginOut(SdkImpl.getInstance().getActivity(),
                flag);
    }

    public void showLogin(LoginCallback listener) {
        this.loginListener = listener;
        // Clears any previous result and the stored login-directly setting before the Login screen
        // opens.
        this.loginResult = null;
        SdkManager.getInstance().setAutoLogin(false);
        this.launchDialog("Login");
    }

    public void startRelated(LoginCallback listener) {
        this.loginListener = listener;
        this.launchDialog("Related");
    }

    public void loginWithSavedToken(LoginCallback callback) {
        Log.d(TAG, "ss...login.....");
        this.loginListener = callback;
        Activity activity = SdkImpl.getInstance().getActivity();
        String token = AccountStore.getTokenId(activity);
        String expireTime = AccountStore.getTokenExpireTime(activity);
        String uid = AccountStore.getLongUid(activity);


        TokenInfo loginInfo = new TokenInfo();
        loginInfo.setTokenId(token);
        loginInfo.setUid(uid);
        LoginManager.getInstance().loginInfo = loginInfo;

        // Decision order: with login-directly off and the logged-out flag set, show the entry
        // screen; otherwise, no saved token means a fresh login. Next, an expired or missing
        // expiry re-logs by type; then a missing uid shows the entry screen; otherwise, the saved
        // uid and token are used. LoginManager.loginInfo is set before any branch.
        if (!SdkManager.getInstance().isNeedBind() && SdkManager.getInstance().isAutoLoginSaved()) {
            SdkManager.getInstance().showLoginEntry(callback);
            return;
        }

        SdkUtil.log(TAG, "get the save token.." + token);
        if (token == null || "".equals(token) || TextUtils.isEmpty(token) ) {
            LoginManager.getInstance().login(callback);
            return;
        }

        boolean isTimeExpired = isTokenExpired(expireTime);
        if (isTimeExpired) {
            loginByType(callback);
        } else {
            if (TextUtils.isEmpty(uid)) {
                SdkManager.getInstance().showLoginEntry(callback);
                return;
            }
            LoginManager.getInstance().loginWithAccount(uid, token);
        }
    }

    public void forwardLoginListener(LoginCallback listener) {

        LoginManager.getInstance().logout(listener);
    }



    /**
     * Type 1 calls login, while types 2, 3 and 4 go to handleNextStep with the type. Type 0, unset
     * or any other value shows the entry screen; setLoginType stores only 0 to 4.
     */
    public void loginByType(LoginCallback callback) {
        int type = getLoginType();
        Log.i(TAG, "type.." + type);
        if(type == 1){
            LoginManager.getInstance().login(callback);
        }else if(type == 2 ||
                type == 3 ||
                type == 4){
            LoginManager.getInstance().handleNextStep(type,callback);
        }else{
            this.showLoginEntry(callback);
        }
    }


    public void cancelLogin(LoginCallback callback) {
        this.loginResult = null;
        if (callback != null) {
            // Cancellation is reported to the listener as code 3 with null info.
            callback.onLogin(3, null);
        }
    }

    /**
     * A missing timestamp counts as expired; otherwise, epoch seconds are compared. For example, a
     * stored 1000 with now at 1001 is expired, while equal values are not; a non-numeric value
     * throws NumberFormatException.
     */
    private boolean isTokenExpired(String timeStamp) {
        boolean isExpired;
        long nowSeconds = DateUtil.getNowSeconds();
        if (TextUtils.isEmpty(timeStamp)) {
            isExpired = true;
        } else {
            long expireSeconds = Long.valueOf(timeStamp);
            isExpired = expireSeconds < nowSeconds;
        }
        return isExpired;
    }

    public void showLoginEntry(LoginCallback callback) {
        this.loginListener = callback;
        this.launchDialog("Loginentry");
    }

    public void setAutoLogin(boolean clickAutoLogin) {
        SdkUtil.log(TAG, "setAutoLogin " + clickAutoLogin);
        AccountStore.setLoginDirectly(SdkImpl.getInstance().getActivity(),
                clickAutoLogin);
    }

    private void launchDialog(String action) {
        // Every screen is started from SdkImpl's stored activity, whichever activity calls this.
        Context context = SdkImpl.getInstance().getActivity();
        Intent intent = new Intent(context, NewMainDialogActivity.class);
        intent.putExtra("Action", action);
        context.startActivity(intent);
    }



    public void notifyLoginDone(int code, SdkFacade.LoginInfo loginInfo) {

    SdkUtil.log(TAG, "notifyLoginDone code = " + code);

    // Any non-zero code first triggers SdkImpl's saved-token login, and the listener still
    // receives that same failure code afterwards.
    if (code != 0)
    {
        SdkImpl.getInstance().loginWithSavedToken();
    }
        if (loginListener != null) {
            loginListener.onLogin(code, loginInfo);
        }
    }


    public void setLoginType(int type) {
        // Values outside 0 to 4 are ignored, leaving the stored type unchanged.
        if( type >= 0 && type <= 4){
            AccountStore.setLoginType(SdkImpl.getInstance().getActivity(), type);
        }
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean hasPermissions(Context context, String[] permissions)
    {
        return Permissions.hasAll(context, permissions);
    }

    public void requestPermissions(Activity activity, String[] permissions)
    {
        DialogUtil.requestPermissions(activity, permissions);
    }
}
