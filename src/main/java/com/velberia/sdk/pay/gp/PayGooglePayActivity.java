/*
 * Screen that runs one purchase end to end. onCreate shows a loading dialog, binds the login-check
 * service for channel "16", and asks the account manager for an order id with product type "1" or
 * "5". On success the id is stored under "OrderId" in PayManager's shared params, and
 * checkLoginAndPurchase configures and sets up GooglePayManager. That manager's inventory listener
 * then calls purchaseOrder, which launches the purchase with the stored goods id and order id.
 * Results come back through onActivityResult into the manager and then purchaseCallback, which
 * reports to PayManager and finishes the screen; onDestroy marks the manager destroyed and unbinds
 * the service.
 */
package com.velberia.sdk.pay.gp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import app.bazaar.aidl.LoginCheckService;
import app.eg.config.AccountStore;
import app.eg.config.NetAccountManager;
import app.eg.config.PayManager;
import app.eg.config.SdkManager;
import impl.SdkImpl;
import app.eg.util.Constants;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;
import com.velberia.sdk.activity.BaseActivity;

import java.util.Map;

public class PayGooglePayActivity extends BaseActivity {
    /**
     * Set to this in onCreate; the listeners use it to show dialogs and to finish the screen.
     */
    private Activity activity = null;

    /**
     * ret 0 continues the purchase on the UI thread, ret -4 closes the screen and starts a fresh
     * login with SdkManager's own login listener, and any other code reports result 2 with an
     * error toast.
     */
    private NetAccountManager.ResultCallback orderListener = new NetAccountManager.ResultCallback() {
        @Override
        public void onResult(int ret, NetAccountManager.ApiResult data) {

            if (ret == 0) {
                PayManager.getInstance().params.put("OrderId", data.message);
                DialogUtil.dismissLoading(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkLoginAndPurchase();
                    }
                });
            } else if (ret == -4) {
                DialogUtil.dismissLoading(activity);
                DialogUtil.showToast(activity, ResUtil.getString(activity, "eg_new_buy_token_error_login_agin"));
                activity.finish();
                SdkManager.getInstance().loginByType(SdkManager.getInstance().loginListener);
            } else {
                DialogUtil.dismissLoading(activity);
                PayManager.getInstance().notifyPayResult(2);
                DialogUtil.showToast(activity, ErrorUtil.getErrorMessage(activity, ret));
                activity.finish();
            }

        }

    };

    /**
     * Maps manager results onto PayManager codes: 0 to 0, -1 to 2, 1 to 1. A replayed item (0 with
     * isReturn true) reports nothing but still finishes the screen.
     */
    private GooglePayManager.ResultCallback purchaseCallback = new GooglePayManager.ResultCallback() {
        @Override
        public void onResult(int ret, boolean isReturn) {

            if (ret == 0 && !isReturn) {
                PayManager.getInstance().notifyPayResult(0);
            } else if (ret == -1) {
                PayManager.getInstance().notifyPayResult(2);
            } else if (ret == 1) {
                PayManager.getInstance().notifyPayResult(1);
            }
            activity.finish();
        }
    };

    /**
     * Set when the service connects and cleared on disconnect.
     */
    LoginCheckService bazaarLoginService;
    BazaarServiceConnection loginConnection;

    private void initLoginService() {
        Log.i("PayGooglePayActivity", "initService()");
        loginConnection = new BazaarServiceConnection();
        Intent i = new Intent("com.farsitel.bazaar.service.LoginCheckService.BIND");
        i.setPackage("com.farsitel.bazaar");
        // The bind result is only logged, so the purchase flow goes on even when binding fails.
        boolean ret = bindService(i, loginConnection, Context.BIND_AUTO_CREATE);
        Log.e("PayGooglePayActivity", "initService() bound value: " + ret);
    }

    /**
     * Called from onDestroy only for channel "16", matching the bind done in onCreate.
     */
    private void releaseLoginService() {
        unbindService(loginConnection);
        loginConnection = null;
        Log.d("PayGooglePayActivity", "releaseService(): unbound.");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent paramIntent) {
        super.onActivityResult(requestCode, resultCode, paramIntent);

        // Only the request code used by GooglePayManager.launchPurchase is forwarded; the helper's
        // boolean return is ignored.
        if (10086 == requestCode) {
            GooglePayManager.getInstance().handleActivityResult(requestCode, resultCode, paramIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        DialogUtil.showLoading(activity);
        String productType = "1";
        // Bazaar channel: check the Bazaar login and use product type 5
        if ("16".equals(SdkImpl.getInstance().channelId)) {
            initLoginService();
            productType = "5";
        }
        NetAccountManager.getInstance().getPurchaseOrderId(productType, orderListener);
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // Only flags the shared manager, so a verification thread that is still running can finish
        // before the helper is released.
        GooglePayManager.getInstance().setDestroyed();
        if ("16".equals(SdkImpl.getInstance().channelId))
            releaseLoginService();

    }

    /**
     * Checks only the stored public key: a null or empty key shows error 4003 and closes the
     * screen before any billing setup.
     */
    private void checkLoginAndPurchase() {

        String publicKey = AccountStore.getGoogleKey(activity);
        if (publicKey == null || publicKey.equals("")) {

            DialogUtil.showToast(activity, ErrorUtil.getErrorMessage(activity, 4003));
            activity.finish();
        } else {
            GooglePayManager.getInstance().configure(publicKey, Constants.PAY_URL, purchaseCallback);
            GooglePayManager.getInstance().setup(activity);
        }

    }


    /**
     * Does nothing unless both the goods id and the order id stored by orderListener are present;
     * the launch runs on the UI thread.
     */
    public void purchaseOrder() {
        Map<String, String> arguments = PayManager.getInstance().params;

        final String goodsId = arguments.get("goods_id");
        final String orderId = arguments.get("OrderId");
        if (orderId != null && goodsId != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkUtil.log("PayGooglePayActivity", "payDescription..." + orderId);
                    GooglePayManager.getInstance().launchPurchase(goodsId, orderId);
                }
            });
        }
    }


    //Bazaar login

    public class BazaarServiceConnection implements ServiceConnection {
        /**
         * When the bound service reports no login, it opens the login screen through a view intent
         * limited to the same package; any exception from the remote call is only printed.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bazaarLoginService = LoginCheckService.Stub.asInterface(service);
            try {
                boolean isLoggedin = bazaarLoginService.isLoggedIn();
                if (!isLoggedin) {
                    Intent aIntent = new Intent(Intent.ACTION_VIEW);
                    aIntent.setData(Uri.parse("bazaar://login"));
                    aIntent.setPackage("com.farsitel.bazaar");
                    startActivity(aIntent);
                }
            } catch (NullPointerException e) {

                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("LoginCheck", "onServiceConnected(): Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bazaarLoginService = null;
            Log.e("LoginCheck", "onServiceDisconnected(): Disconnected");
        }
    }
}
