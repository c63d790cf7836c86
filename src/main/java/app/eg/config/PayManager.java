/*
 * Lazily created singleton that holds the current payment parameters and two optional result
 * listeners, a LogoutCallback and a JsBridge JsCallback. Callers first submit params through pay
 * or payWithCallback, which check the five required order fields and report a failure immediately.
 * The start methods then launch a store-specific payment activity, or toast when the needed store
 * app is missing. notifyPayResult sends a code to both listeners and may prompt account binding
 * after a successful payment made without login.
 */
package app.eg.config;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.eg.util.DialogUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import com.velberia.sdk.pay.gp.PayGooglePayActivity;
import com.velberia.sdk.pay.os.OneStorePayActivity;

import impl.SdkFacade;
import impl.SdkImpl;

import java.util.Map;

public class PayManager
{

    /**
     * JsBridge mutates this map in place and reads egpoint from it, so it carries state between
     * payment steps.
     */
    public Map<String, String> params;

    public SdkFacade.LogoutCallback callback;


    private static PayManager instance;

    /**
     * Created on first call and then kept in the static field, so every caller shares the same
     * params and listeners.
     */
    public static PayManager getInstance()
    {
        if (instance == null)
        {
            instance = new PayManager();
        }
        return instance;
    }

    private JsBridge.JsCallback jsCallback;

    public int payWithCallback(Map<String, String> params, JsBridge.JsCallback jsCallback)
    {
        this.params = params;
        // An empty function name stores null, so JavaScript is not notified; passing null to pay
        // also clears the LogoutCallback.
        this.jsCallback = TextUtils.isEmpty(jsCallback.callbackName) ? null : jsCallback;
        return pay(this.params, null);
    }


    public int pay(Map<String, String> params, SdkFacade.LogoutCallback callback)
    {
        this.params = params;
        // Both fields are overwritten on every call, so a later payment replaces the listeners of
        // an earlier, unfinished one.
        this.callback = callback;

        int errCode = validateParams(this.params);

        // Only failures are reported here; a 0 is just returned, and success reaches the listeners
        // only when notifyPayResult is called later.
        if (errCode != 0)
        {
            notifyPayResult(errCode);
        }

        return errCode;
    }

    /**
     * Returns 0 when all five fields are non-empty and 2 when any is null or empty; for example, a
     * blank role_id yields 2. egpoint is not checked.
     */
    private int validateParams(Map<String, String> params)
    {
        String goodsId = params.get(PayManager.GOODS_ID);
        String goodsName = params.get(PayManager.GOODS_NAME);
        String roleId = params.get(PayManager.ROLE_ID);
        String zoneId = params.get(PayManager.ZONE_ID);
        String desc = params.get(PayManager.DESC);
        if (!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(zoneId) && !TextUtils.isEmpty(roleId)
                && !TextUtils.isEmpty(goodsName) && !TextUtils.isEmpty(goodsId))
        {
            return 0;
        }
        return 2;
    }

    public void notifyPayResult(int errCode)
    {
        SdkUtil.log(PAY_TAG, "notifyPayFinalResult:" + errCode);

        if (this.callback != null)
        {
            this.callback.onLogout(errCode);
        }

        if (jsCallback != null)
        {
            jsCallback.notifyJs(errCode);
        }

        // Binding tips need errCode 0, no logged-in user and an is_show_bind setting of "yes",
        // which is the default; advShown is set before the dialog launches.
        if (shouldShowBind(errCode))
        {
            LoginManager.getInstance().advShown = true;
            SdkManager.getInstance().showBindTips();
        }
    }

    private boolean shouldShowBind(int errCode)
    {
        SdkImpl sdk = SdkImpl.getInstance();

        String isShowBind = AccountStore.getCfgValue(sdk.getActivity(), "is_show_bind", "yes");

        return !sdk.isLoggedIn() && errCode == 0 && isShowBind.equals("yes");
    }


    private static final String PAY_TAG = "EGPayMgr";

    public static final String EGPOINT = "egpoint";

    public static final String GOODS_ID = "goods_id";

    public static final String GOODS_NAME = "goods_name";

    public static final String ROLE_ID = "role_id";

    /**
     * ZONE_ID maps to the key server_id, not a zone-named key.
     */
    public static final String ZONE_ID = "server_id";

    public static final String DESC = "pay_description";

    /**
     * 启动谷歌支付\第三方支付
     */
    public void startGooglePay(Activity activity){
        // Each start method first checks that its store app is installed and otherwise shows a
        // localized toast instead of launching.
        if(SdkUtil.isPlayStoreInstalled(activity)){
            Intent intent = new Intent(activity, PayGooglePayActivity.class);
            activity.startActivity(intent);
        }else{
            String errorMsg = ResUtil.getString(activity, "eg_string_install_gg_tip");
            DialogUtil.showToast(activity , errorMsg);
        }
    }

    /**
     * 启动第三方支付
     */
    public void startOneStorePay(Activity activity) {
        if(SdkUtil.isTstoreInstalled(activity)){
            Intent intent = new Intent(activity, OneStorePayActivity.class);
            activity.startActivity(intent);
        }else {
            String errorMsg = ResUtil.getString(activity, "eg_string_install_onestore_tip");
            DialogUtil.showToast(activity , errorMsg);
        }
    }

    public void startBazaarPay(Activity activity){
        if(SdkUtil.isBazaarInstalled(activity)){
            // This reuses the same payment activity as startGooglePay; only the installed-app
            // check and the error string differ.
            Intent intent = new Intent(activity, PayGooglePayActivity.class);
            activity.startActivity(intent);
        }else {
            String errorMsg = ResUtil.getString(activity, "ks_string_bazaar_uninstall");
            DialogUtil.showToast(activity , errorMsg);
        }
    }
}
