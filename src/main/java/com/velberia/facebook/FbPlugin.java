/*
 * Wraps the Facebook SDK for login, link and photo sharing, game requests, Graph user queries and
 * app-event logging, reporting outcomes to plugin listener interfaces. fbInitLogin creates the
 * CallbackManager that the share and request dialogs also register on, so it has to run before
 * those dialogs are set up and before onActivityResult forwards activity results to it. A
 * successful login stores the access token in mToken; isGetToken replaces it with the SDK's
 * current token, and getUserInfoByToken sends whichever token is held then. Each event-logging
 * method builds a fresh AppEventsLogger from the application context and shares no state with the
 * rest.
 */
package com.velberia.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import app.plugin.api.callback.EventSink;
import app.plugin.api.callback.PluginListener;
import app.plugin.api.callback.StateListener;
import app.plugin.util.EventParamParser;
import app.plugin.util.SdkLog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

public class FbPlugin {
    private static final String TAG = "FbPlugin";
    

    /**
     * Shared by the login, share and request callbacks; it stays null until fbInitLogin runs, so
     * the dialog registrations and onActivityResult depend on that call coming first.
     */
    private CallbackManager callbackManager;

    GameRequestDialog requestDialog;


    private com.facebook.share.widget.ShareDialog shareDialog;



    /**
     * Set on login success, cleared on login error and overwritten by isGetToken;
     * getUserInfoByToken reads it as it stands, so it may be null there.
     */
    private AccessToken mToken;

    private static FbPlugin mFb = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FbPlugin getInstance() {
        if (mFb == null) {
            mFb = new FbPlugin();
        }

        return mFb;
    }

    /**
     * Listener for share outcomes, set by fbInitShare; each share callback checks it for null
     * before use.
     */
    private StateListener shareCallbackwrapper;

    /**
     * Maps share outcomes onto StateListener calls: cancel goes to onStop, error to onStart, and
     * success to onStateChange(0).
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            SdkLog.info(TAG,"Canceled");
            if (FbPlugin.this.shareCallbackwrapper != null) {
                FbPlugin.this.shareCallbackwrapper.onStop();
            }
        }

        @Override
        public void onError(FacebookException error) {
            SdkLog.error(TAG,String.format("Error: %s", error.toString()));
            if (FbPlugin.this.shareCallbackwrapper != null) {
                FbPlugin.this.shareCallbackwrapper.onStart();
            }
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            SdkLog.info(TAG,"share success");
            SdkLog.debug(TAG,"share Success!" + result.getPostId());
            if (FbPlugin.this.shareCallbackwrapper != null) {
                FbPlugin.this.shareCallbackwrapper.onStateChange(0);
            }
        }
    };

    // Completion listener that will receive call backs on shares

    private void fbInitShare(Activity aty, StateListener callbackwrapper ) {
        this.shareCallbackwrapper = callbackwrapper;
        this.shareDialog = new com.facebook.share.widget.ShareDialog(aty);
        // Registration on callbackManager is how the dialog's result reaches shareCallback,
        // through onActivityResult; callbackManager must already exist from fbInitLogin.
        this.shareDialog.registerCallback(callbackManager, shareCallback);
    }


    /**
     * load image and share to FB
     *
     * @param bmp image bitmap
     */
    public void FBImageShare(Bitmap bmp) {

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bmp)
                .build();

        // When the SDK reports that photo content cannot be shown, the method returns with no
        // callback and no message.
        if (com.facebook.share.widget.ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            // Relies on shareDialog having been created by fbInitShare.
            this.shareDialog.show(content);
        }

    }

    /**
     * 分享给好友
     *
     * @param url game url  address
     */

    @SuppressWarnings("unchecked")
    public void handleShare(Activity aty, String url) {
        try {
            // Raw builder type, hence the unchecked suppression; the Runnable below may capture it
            // because it is assigned once and is therefore effectively final.
            com.facebook.share.model.ShareContent.Builder linkBuilder;
            if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
                SdkLog.info(TAG,"feed can show now");
                linkBuilder = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url));

                SdkLog.info(TAG," Url=" + url);
                // Building and showing the dialog are posted to the activity's UI thread, so
                // handleShare may be called from another thread.
                aty.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareDialog.show(linkBuilder.build());
                    }
                });

            } else {
                SdkLog.error(TAG,"ShareDialog can not show");
                Toast.makeText(aty,"Share error: Share dialog can not show",Toast.LENGTH_SHORT).show();
            }
        } catch (NullPointerException e) {
            // Exceptions are only printed; the caller gets no result and the share listener is not
            // told.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void fbInitRequest(final Activity aty ,final StateListener callbackwrapper){
        this.requestDialog = new GameRequestDialog(aty);
        // Request outcomes go to the listener passed in here, not a field: success reports the
        // recipient count through onStateChange, so sending to three friends gives
        // onStateChange(3); cancel calls onStop, and error shows a toast and calls onStart.
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                int cnt = result.getRequestRecipients().size();

                SdkLog.info(TAG,"req result ok " + cnt);
                if (callbackwrapper != null){
                    callbackwrapper.onStateChange(cnt);
                }
            }


            @Override
            public void onCancel() {
                SdkLog.info(TAG,"req result cancel");
                if (callbackwrapper != null){
                    callbackwrapper.onStop();
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (e!= null) {
                    SdkLog.error(TAG,"req result failed " + e.toString());
                    Toast.makeText(aty,"Request error:" + e.toString(),Toast.LENGTH_SHORT).show();
                }
                if (callbackwrapper != null){
                    callbackwrapper.onStart();
                }
            }

        });
    }

    /**
     * The request content is built and shown on the UI thread with requestDialog, which
     * fbInitRequest must have created.
     */
    public void handleRequest(final Activity aty , final String message) {

        aty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkLog.info(TAG,"request dialog now");
                GameRequestContent.Builder builder = new GameRequestContent.Builder();
                builder.setMessage(message);
                GameRequestContent content = builder.build();
                requestDialog.show(content);


            }
        });

    }

    /**
     * 1、做登录初始化入口，登录调用入口为  getLoginPermission
     */
    public void fbInitLogin(final EventSink logincallbackWrapper) {
        // A new CallbackManager is made on every call, so dialogs registered on an earlier one no
        // longer get results through onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        // Login outcomes map as follows: success stores the token and passes its string to the
        // sink's onError, cancel calls onStart, and error clears mToken and passes the localized
        // message to onMessage.
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult result) {
                mToken = result.getAccessToken();
                SdkLog.debug(TAG,"onSuccess token:" + mToken);

                //Access token available,去做你的事吧
                if (logincallbackWrapper != null)
                    logincallbackWrapper.onError(mToken.getToken());

            }

            @Override
            public void onCancel(){
                SdkLog.info(TAG,"onCancel");
                if (logincallbackWrapper != null)  logincallbackWrapper.onStart();


            }

            @Override
            public void onError(FacebookException error) {
                SdkLog.error(TAG,"onError:" + error.getLocalizedMessage());
                mToken = null;
                if (logincallbackWrapper != null)
                    logincallbackWrapper.onMessage(error.getLocalizedMessage());
            }
        });

    }

    /**
     * 调用登录
     */
    public void getLoginPermission(Activity aty) {
        SdkLog.info(TAG,"1. getToken by logInWithPublishPermissions");
        List<String> permissions = Arrays.asList("public_profile");
        // Asks only for the public_profile read permission; the outcome arrives through the
        // callback registered in fbInitLogin once onActivityResult forwards it.
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(aty, permissions);
    }

    /**
     * 2、根据token 获取user info
     *
     * @param infoCallbackWrapper action back
     */
    public void getUserInfoByToken(final PluginListener infoCallbackWrapper) {

        SdkLog.info(TAG,"2. getUserInfoByToken token_for_business");
        /* make the FacebookAPI call */
        GraphRequest req = GraphRequest.newMeRequest(mToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        SdkLog.info(TAG,"2. getUserInfoByToken requestme ok");
                        if (infoCallbackWrapper != null) infoCallbackWrapper.onData(object);
                    }
                });

        // Runs asynchronously, so the listener fires later from the SDK callback, not before this
        // method returns.
        req.executeAsync();


    }


    /**
     * 1.获取当前登录状态
     *
     * @return true：已经授权
     */
    public boolean isGetToken() {
        SdkLog.info(TAG,"1. getToken");
        // Overwrites mToken on every call, which also changes the token used by
        // getUserInfoByToken. Returns true only for a token that has not expired.
        this.mToken = AccessToken.getCurrentAccessToken();

        if (mToken != null && !mToken.isExpired()) {
            // Access token available,不用去做先登录其他的动作，去做你之后的事儿吧
            SdkLog.info(TAG,"1. getToken cached");
            return true;
        } else
            return false;
    }

    private boolean isHasPlublishPermission() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // True only when a current token exists and its granted permissions include
        // publish_actions.
        return token != null && token.getPermissions().contains("publish_actions");
    }


    /**
     * 请求当前用户的 token_for_business 字段
     */
    public void handleLoginResult(final PluginListener wrapper) {

        Bundle parmBundle = new Bundle();
        parmBundle.putString("fields", "token_for_business");
        // Uses the SDK's current token rather than mToken, and asks /me/ for the
        // token_for_business field alone.
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/", parmBundle,
                HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                SdkLog.debug(TAG,"response = " + response.toString());

                // Without an error the JSON goes to onData. Any other result calls onStart.
                if (response.getError() == null) {


                    if (wrapper != null) wrapper.onData(response.getJSONObject());


                } else {
                    //登录失败
                    if (wrapper != null) wrapper.onStart();

                }
            }
        });
        graphRequest.executeAsync();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkLog.info(TAG,"onActivityResult");
        // The host activity must forward its results here so the login, share and request
        // callbacks fire; if fbInitLogin has not run, callbackManager is null and this call throws
        // NullPointerException.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logEvent(Context context, String event){
        com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext()).logEvent(event);
    }


    public void logEventWithParams(Context context, String event, String param){
        // EventParamParser turns the param string into a Bundle before the event is logged.
        com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext()).logEvent(event, EventParamParser.parseToBundle(param));
    }

    public void logPurchase(Context context, double amount){
        // BigDecimal.valueOf goes through the double's decimal string, so 4.99 stays exactly 4.99
        // rather than its binary expansion; the currency is fixed to USD.
        com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext()).logPurchase(BigDecimal.valueOf(amount), Currency.getInstance("USD"));
    }

    //注册成功
    public void loggerRegiter(Context context, Bundle data, String Registration){
        com.facebook.appevents.AppEventsLogger logger = com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext());
        // Writes into the caller's Bundle, so that bundle still holds fb_registration_method after
        // the call.
        data.putString("fb_registration_method", Registration);
        logger.logEvent("fb_mobile_complete_registration", data);
    }
    //提交报名
    public void logRegistRoleForSub(Context context){
        try {
            // Any exception from logging is printed and not passed on to the caller.
            logEvent(context, "SubmitApplication");
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //完成新手教程
    public void loggerTutorial(Context context){
        com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext()).logEvent("fb_mobile_tutorial_completion");
    }

    //消耗游戏货币记录
    public void logSpendCreditsEvent(Context context, String content, String contentId, String contentType, double valueToSum){

        com.facebook.appevents.AppEventsLogger logger = com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext());
        Bundle params = new Bundle();
        params.putString("fb_content", content);
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);
        // valueToSum is logged as the event's numeric value, alongside the three content
        // parameters.
        logger.logEvent("fb_mobile_spent_credits", valueToSum, params);
    }


    //级别提升

    public void loggerLevel(Context context, int level){
        // The level is passed as the event's value to sum, widened from int to double.
        com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext()).logEvent("fb_mobile_level_achieved", level);
    }
}
