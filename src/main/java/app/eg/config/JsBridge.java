/*
 * Exposes methods to JavaScript in a WebView so a page can share content, close or log out of the
 * hosting activity, record dismissed adverts, open links, copy text and start payments. Results
 * flow back to the page through JsCallback, which loads a javascript: URL that calls a
 * page-supplied function name with a numeric code, always on the UI thread. The bridge keeps the
 * activity and WebView given to its constructor. It delegates to singletons such as PayManager,
 * SdkManager and WebManager, which share pay parameters and the login result across calls.
 */
package app.eg.config;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.data.Session;
import app.eg.util.DateUtil;
import app.eg.util.DialogUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;
import app.share.ShareManager;
import app.login.FacebookLogin;
import app.purchase.PurchaseFlow;

import callback.ProfileCallback;

import com.velberia.sdk.activity.Center;
import com.velberia.sdk.activity.HrefWebActivity;

import impl.SdkImpl;

import java.util.HashMap;
import java.util.Map;

public class JsBridge
{

    /**
     * This is an inner class so it can use the enclosing bridge's activity when posting to the UI
     * thread; its private constructor means only the bridge creates instances.
     */
    public class JsCallback
	{
	    private WebView webView;

        /**
         * This is public because PayManager reads it: an empty name makes PayManager drop the
         * callback entirely.
         */
        public String callbackName;

        private JsCallback(WebView v, String name)
        {
            this.webView = v;
            this.callbackName = name;
        }

        /**
         * The call is skipped when the activity is finishing, so a result that arrives after the
         * page closes is lost. For example, code 2 with callbackName onPay loads
         * javascript:onPay('2'), so the page receives the code as a string.
         */
        public void notifyJs(final int code)
        {
            SdkUtil.log(TAG, "onNotifyJS.." + code);

            if (!DialogUtil.isActivityFinishing(activity))
            {
                // WebView methods must be called on the UI thread, while bridge methods and
                // payment callbacks may run on other threads.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SdkUtil.log(TAG, "onNotifyJS .1.." + code);
                        webView.loadUrl("javascript:" + callbackName + "('" + code + "')");
                    }
                });
            }
        }
    }

    private static String TAG = "EGCenterPlugin";

    private Activity activity;
	private WebView webView;

    public JsBridge(Activity activity, WebView wv)
	{
        this.activity = activity;
        this.webView = wv;
	}

    /**
     * Shares img as image content; doShareLinkToApps below routes the same arguments as a link.
     */
    @JavascriptInterface
    public void doShareImageToApps(String ctName, String msName,String img,String callbackName)
    {
        doShareContent(ctName,msName,img,callbackName,true);

    }
    @JavascriptInterface
    public void doShareLinkToApps(String ctName, String msName,String lk,String callbackName)
    {
        doShareContent(ctName,msName,lk,callbackName,false);

    }

    /**
     * type selects the share kind: true passes the value as image content, false as a link URL.
     * Either way, the share result code is forwarded to the JavaScript function named
     * callbackName.
     */
    private void doShareContent(String ctName, String msName,String img,String callbackName,boolean type)
    {
        ShareManager shareManager = new ShareManager();

        FacebookLogin.FeedCallback callback = new FacebookLogin.FeedCallback()
        {
            @Override
            public void onResult(int errCode)
            {
                Log.i(TAG, "onFeedResult: " + errCode);
                new JsCallback(webView, callbackName).notifyJs(errCode);
            }
        };

        if(type){
            shareManager.shareContent(activity, ctName,msName, null, img, callback);
        }else{
            shareManager.shareLink(activity,ctName,msName,img,null,callback);
        }

    }


    @JavascriptInterface
    public void cancel()
    {
        activity.finish();
    }

	@JavascriptInterface
	public void close(String type)
    {
        Log.i(TAG, "type = " + type);
	    // The literal-first comparison lets a null type fall through. An "adv" close finishes the
	    // activity and reports load result 1 to WebManager; any other type leaves the activity
	    // open and asks WebManager to check for and show an advert.
	    if ("adv".equals(type))
	    {
	        activity.finish();
            WebManager.getInstance().notifyLoadResult(1);
        }
	    else
	    {
	        WebManager.getInstance().checkAndShowAdvert(activity);
	    }
	}

	@JavascriptInterface
	public String getToken()
	{
		// loginResult is null before any login and after clearLoginResult or showLogin, so this
		// needs a completed login.
		return SdkManager.getInstance().loginResult.sessionId;
	}

	@JavascriptInterface
	public void logout()
	{
		activity.finish();
		SdkImpl.getInstance().switchOrLogout(false);
	}

	@JavascriptInterface
	public void noMoreShow(String id, boolean show)
	{
	    // When show is true, the current time in seconds is stored as a decimal string under the
	    // advert id; when false, that id's record is deleted.
	    if (show)
	    {
	        long now = DateUtil.getNowSeconds();
	        AccountStore.setAdvIdValue(activity, id, String.valueOf(now));
        }
	    else
	    {
	        AccountStore.removeAdvId(activity, id);
	    }
	}

	@JavascriptInterface
	public void clickBanner(String target, String url)
	{
	    // Only the exact target "self" opens the URL in the SDK's own HrefWebActivity; every other
	    // target goes to an external browser chooser, and a null target throws here.
	    if (target.equals("self"))
        {
	        openHrefPage(url);
        }
	    else
        {
	        openInBrowser(url);
        }
    }

	/**
	 * 复制内容到剪贴板
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@JavascriptInterface
	public void toCopy(String content)
	{
		// The clipboard gets the trimmed text, but the toast shows the untrimmed content followed
		// by the localized success string.
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(content.trim());
		String msg = ResUtil.getString(activity, "eg_ucenter_tocope_success");
		DialogUtil.showToast(activity, content + " " + msg);
	}

	@JavascriptInterface
    public void doGooglePay(String goodsId, String goodsName, String roleId, String zoneId, String desc, String method)
    {
        // method names the JavaScript function to call with the payment result.
        startGooglePay(goodsId, goodsName, roleId, zoneId, desc, method);
    }

    private void openHrefPage(String url)
    {
        Intent intent = new Intent(activity, HrefWebActivity.class);
        intent.putExtra("href_url", url);
        activity.startActivity(intent);
    }

    public boolean isCenterLogin()
    {
        return SdkManager.CENTER_ACTION.equals(SdkManager.getInstance().getAction());
    }

    /**
     * Status 0 means success. Outside center login, the method requests a recharge order id and
     * compares the returned nonce with the egpoint value in PayManager's params. Inside center
     * login, it rewinds the Center web history and reloads. Any other status shows an order-error
     * toast.
     */
    private void handlePayResult(int status)
    {
        if (status == 0)
        {
            DialogUtil.showToast(activity, ResUtil.getString(activity, "eg_new_pay_center_plugin"));
            if (!isCenterLogin())
            {
                DialogUtil.showLoading(activity);
                NetAccountManager.getInstance().requestRechargeOrderId(new ProfileCallback()
                {
                    @Override
                    public void onProfile(Session session)
                    {
                        DialogUtil.dismissLoading(activity);
                        activity.finish();
                        // The loading indicator is dismissed and the activity finished before the
                        // result is read, so any dialog that follows is launched from SdkManager's
                        // stored activity, not this one.
                        int code = session.getState();
                        if (code == 0)
                        {
                            String tokenNumStr = session.getNonce();
                            NetAccountManager.rechargeOrderId = tokenNumStr;

                            // Example: nonce "50" with egpoint "80" gives 80 > 50, so
                            // showGooglePay opens; egpoint "30" opens showPointEnoughPay instead.
                            // Both strings must parse as integers.
                            int tokenNum = Integer.valueOf(tokenNumStr);
                            String needNumStr = PayManager.getInstance().params.get(PayManager.EGPOINT);
                            int needNube = Integer.valueOf(needNumStr);
                            if (needNube > tokenNum)
                            {
                                SdkManager.getInstance().showGooglePay();
                            }
                            else
                            {
                                SdkManager.getInstance().showPointEnoughPay();
                            }
                        }
                        else
                        {
                            String msg = ResUtil.getString(activity, "eg_string_pay_err_eg_get_fail");
                            // The failure code is prefixed to the message; for example, state 5
                            // shows "5" followed by the localized error.
                            DialogUtil.showToast(activity, code + msg);
                        }
                    }
                });
            }
            else
            {
                if (activity instanceof Center)
                {
                    Center center = (Center) activity;
                    // The whole back history is walked first, so the reload refreshes the earliest
                    // page the Center loaded.
                    while(center.canGoBack())
                    {
                        center.goBack();
                    }
                    center.reload();
                }
            }
        }
        else
        {
            DialogUtil.showToast(activity, ResUtil.getString(activity, "eg_string_pay_err_eg_fortume_order"));
        }
    }

    private void openInBrowser(String url)
	{
	    Intent intent = new Intent();
	    // Wrapping the intent in a chooser makes the user pick a browser, with a localized title.
	    intent.setAction("android.intent.action.VIEW");
	    intent.setData(Uri.parse(url));
	    activity.startActivity(Intent.createChooser(intent, ResUtil.getString(activity, "eg_new_choose_browse")));
	}

    @JavascriptInterface
    public void SuccessRecharge(int status)
    {
        handlePayResult(status);
    }

	/**
	 * Puts the page's order fields into PayManager's shared params and validates them through
	 * payWithCallback. On a non-zero code, PayManager has already notified the page, so this just
	 * returns. On success, a payment route is picked in order: a sub-channel test, then channel id
	 * "16", then the third-pay setting "yes" or "only", and otherwise PayManager.startGooglePay.
	 */
	private void startGooglePay(String goodsId, String goodsName, String roleId, String zoneId, String desc, String method)
	{
		SdkUtil.log(TAG, "doGpPay..." + method);
        JsCallback jsCallback = new JsCallback(webView, method);

        // This is PayManager's own map, so the puts below mutate shared state and keep earlier
        // keys such as egpoint.
        Map<String, String> payParams = PayManager.getInstance().params;

        if (payParams == null)
        {
            payParams = new HashMap<>();
        }

        payParams.put(PayManager.GOODS_ID, goodsId);
        payParams.put(PayManager.GOODS_NAME, goodsName);
        payParams.put(PayManager.ROLE_ID, roleId);
        payParams.put(PayManager.ZONE_ID, zoneId);
        payParams.put(PayManager.DESC, desc);

        int errCode = PayManager.getInstance().payWithCallback(payParams, jsCallback);
        if (errCode != 0)
        {
            return;
        }



        SdkImpl sdk = SdkImpl.getInstance();
        String subChannelIndex = sdk.subChannel;
        if(!TextUtils.isEmpty(subChannelIndex) && "3".endsWith(subChannelIndex)){
            PayManager.getInstance().startOneStorePay(activity);
        }else if("16".equals(sdk.channelId)){
            PayManager.getInstance().startBazaarPay(activity);
        }else if("yes".equals(AccountStore.getThirdPay(activity))){
            SdkManager.getInstance().showGooglePay();
        }else if("only".equals(AccountStore.getThirdPay(activity))){
            PurchaseFlow.pay("no", activity);
        }else{
            PayManager.getInstance().startGooglePay(activity);
        }
	}
}
