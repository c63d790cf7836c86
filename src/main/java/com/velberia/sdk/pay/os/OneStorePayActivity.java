/*
 * Runs one in-app purchase as a screen of its own, from the server order to the verified and
 * consumed result. onCreate asks NetAccountManager for an order id and stores it in the PayManager
 * params map. Client c is then built from the configured key and connected. From there each step
 * starts the next through a listener: connection, billing check, product query, purchase flow and
 * result. A purchase is checked with the server on a worker thread and consumed on the main thread
 * if the server accepts it. PayManager hears 0 for success, 1 for a cancel and 2 for a failure.
 * Many error paths finish the screen.
 */
package com.velberia.sdk.pay.os;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.eg.config.AccountStore;
import app.eg.config.NetAccountManager;
import app.eg.config.PayManager;
import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;
import app.security.e;
import app.security.f;
import app.security.g;
import app.security.h;
import app.security.i;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OneStorePayActivity extends Activity {
    /**
     * Set to this in onCreate; the listeners and dialog helpers use it to reach the screen.
     */
    private Activity activity = null;
    /**
     * Assigned only in initPurchaseClient, after an order id and a non-empty key exist. Most
     * methods that use it return early while it is still null.
     */
    private h c;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used by launchPurchaseFlow and 2000 the one used by
        // startOneStoreLogin. A returned OK intent is handed to c, which reports through the
        // matching listener.
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    c.b(data);
                } else {
                    Log.e("OneStorePayActivity", "onActivityResult user canceled");
                    // A user cancel is reported as 1, apart from the 2 that failure paths send.
                    PayManager.getInstance().notifyPayResult(1);
                }
                break;
            case 2000:
                // Closes the loading dialog that startOneStoreLogin showed, whether or not login
                // succeeded.
                DialogUtil.dismissLoading(activity);
                if (resultCode == Activity.RESULT_OK) {
                    c.a(data);
                } else {
                    Log.e("OneStorePayActivity", "onActivityResult onestore login failed");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        DialogUtil.showLoading(activity);
        // The loading dialog shown above stays up until callback d answers.
        NetAccountManager.getInstance().getPurchaseOrderId(
                "4", d);
    }

    /**
     * A code of 0 carries the order id in apiResult.message. A code of -4 closes the screen and
     * starts a fresh SDK login with the stored login listener. Any other code shows its mapped
     * error message and closes the screen.
     */
    NetAccountManager.ResultCallback d = new NetAccountManager.ResultCallback() {
        @Override
        public void onResult(int i, NetAccountManager.ApiResult apiResult) {
            if (i == 0) {
                // launchPurchaseFlow reads this key back and passes the value into the purchase
                // request.
                PayManager.getInstance().params.put("OrderId", apiResult.message);
                DialogUtil.dismissLoading(activity);
                // Client setup is posted to the main thread because this callback gives no
                // guarantee about the thread it runs on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initPurchaseClient();
                    }
                });
            }
            //重新登录重新执行支付
            else if (i == -4) {
                DialogUtil.dismissLoading(activity);
                DialogUtil.showMessage(
                        activity,
                        ResUtil.getString(activity,
                                "eg_new_buy_token_error_login_agin")
                );
                // The screen is finished before the new login starts, so login does not return
                // into this payment screen.
                activity.finish();
                SdkManager.getInstance().loginByType(SdkManager.getInstance().loginListener);
            }
            else {
                DialogUtil.dismissLoading(activity);
                DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, i));

                activity.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("OneStorePayActivity", "onDestroy()");
        // c is still null when the order request or the key check failed, so there is nothing to
        // release.
        if (c == null) {
            Log.d("OneStorePayActivity", "PurchaseClient is not initialized");
            return;
        }
        c.b();
    }

    private void loadInAppPurchases() {
        loadPurchases(e.IN_APP);
    }

    private void startOneStoreLogin() {
        if (c == null) {
            Log.d("OneStorePayActivity", "PurchaseClient is not initialized");
            return;
        }
        DialogUtil.showLoading(activity);
        // 2000 ties the login result to case 2000 in onActivityResult, where this loading dialog
        // is dismissed.
        c.a(
                5,
                activity,
                2000,
                loginListener);
    }

    private void goToOneStoreUpdate() {
        h.a(this);
    }

    private void finishActivity() {
        // Guards against finishing a screen that is already gone, since several async callbacks
        // can land here.
        if (DialogUtil.isActivityAlive(activity))
            activity.finish();
    }

    /** {@link PurchaseConstants#inAppType}에 해당하는 상품 정보를 불러 온다. **/
    private void querySkuDetails() {
        if (c == null) {
            Log.d("OneStorePayActivity", "PurchaseClient is not initialized");
            return;
        }
        try {
            // The query holds exactly one product, the goods_id from the params map; if that key
            // is absent, the list holds a single null.
            String productType = e.IN_APP.a();
            Map<String, String> productMap = PayManager.getInstance().params;
            ArrayList<String> productList = new ArrayList<String>();
            productList.add(productMap.get("goods_id"));
            DialogUtil.showLoading(activity);
            // The answer arrives in purchaseFlowListener, whose success path dismisses this
            // loading dialog.
            c.a(5, productList, productType, purchaseFlowListener);
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
            finishActivity();
        } catch (Exception ex) {
            ex.printStackTrace();
            finishActivity();
        }
    }

    private void checkBillingSupported() {
        if (c == null) {
            Log.d("OneStorePayActivity", "checkBillingSupportedAndLoadPurchases: PurchaseClient is not initialized");
            return;
        }
        DialogUtil.showLoading(activity);
        // billingSupportListener receives the result; its d() closes this loading dialog and its
        // error paths pass true so they close it too.
        c.a(5, billingSupportListener);
    }

    /**
     * onConnected is the first step after initPurchaseClient. A disconnect shows a connection
     * error and finishes; a() sends the user to update instead.
     */
    h.s connectionListener = new h.s() {

        @Override
        public void onConnected() {
            Log.d("OneStorePayActivity", "Service connected");
            checkBillingSupported();
        }

        @Override
        public void onDisconnected() {
            Log.d("OneStorePayActivity", "Service disconnected");
            DialogUtil.showErrorDialog(activity,
                    ResUtil.getString(
                            activity,
                            "ks_string_onestore_connect_erro"
            ));
            activity.finish();
        }

        @Override
        public void a() {
            Log.e("OneStorePayActivity", "connect error,need to update onestore... ");
            goToOneStoreUpdate();
        }
    };
    h.i billingSupportListener = new h.i() {

        @Override
        public void d() {
            Log.d("OneStorePayActivity", "isBillingSupportedAsync onSuccess");
            DialogUtil.dismissLoading(activity);
            // Two requests start together here. The new product is queried for purchase, and the
            // purchases already held are loaded so they can be verified and consumed too.
            querySkuDetails();
            loadInAppPurchases();
        }

        @Override
        public void b() {
            showAppStateError(true);
        }

        @Override
        public void c() {
            showConnectError(true);
        }

        @Override
        public void a(f result) {
            handlePayError(result, true);
        }

        @Override
        public void a() {
            handleNeedUpdate(true);
        }

    };

    private void initPurchaseClient()
    {
        // With no key, or an empty one, the screen shows error 4003 and closes with c left null,
        // so onDestroy skips the release.
        String key = AccountStore.getCfgValue(activity, "googleKey", null);
        if (TextUtils.isEmpty(key))
        {
            DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, 4003));
            activity.finish();
            return;
        }
        c = new h(activity, key);
        // Connecting starts the listener chain; nothing after this line runs until
        // connectionListener answers.
        c.a(connectionListener);
    }



    private void processPurchaseList(List<i> dataList) {
        // A null list is ignored; purchasesQueryListener already drops empty ones before calling
        // here.
        if (dataList == null) {
            return;
        }
        Log.d("OneStorePayActivity", "onLoadPurchaseInApp() :: purchaseDataList - " + dataList.toString());
        for (final i data : dataList) {

            // Each purchase gets its own thread because the server check runs synchronously, so
            // three held purchases start three threads.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    verifyAndConsumePurchase(data);
                }
            }).start();
        }

    }

    private void launchPurchaseFlow(List<g> paramList) {
        if (c == null) {
            Log.d("OneStorePayActivity", "PurchaseClient is not initialized");
            return;
        }
        // Reads the goods_id, goods_name and OrderId values placed in the params map earlier. The
        // OrderId is the one stored by callback d.
        Map<String, String> productMap = PayManager.getInstance().params;
        String str1 = productMap.get("goods_id");
        String str2 = productMap.get("goods_name");
        String orderId = productMap.get("OrderId");
        // Request code 1000 sends the returned intent to onActivityResult; the outcome then
        // reaches purchaseResultListener.
        c.a(5,
           activity,
                1000,
                str1,
                str2,
                PurchaseConstants.inAppType,
                orderId,
                "",
                false,
                purchaseResultListener);

    }

    /**
     * Handlers for the product query: success closes the querySkuDetails loading dialog and opens
     * the purchase screen, and errors pass true to close that dialog.
     */
    h.p purchaseFlowListener = new h.p() {
        @Override
        public void a(List<g> paramList) {
            DialogUtil.dismissLoading(activity);
            launchPurchaseFlow(paramList);
        }

        @Override
        public void b() {
            showAppStateError(true);
        }

        @Override
        public void c() {
            showConnectError(true);
        }

        @Override
        public void a(f paramf) {
            handlePayError(paramf, true);
        }

        @Override
        public void a() {
            handleNeedUpdate(true);
        }
    };

    /**
     * Login results. Success only closes this screen and does not resume the purchase. The error
     * handlers pass false because case 2000 in onActivityResult already closed the loading dialog.
     */
    h.m loginListener = new h.m() {

        @Override
        public void d() {
            Log.d("OneStorePayActivity", "onSuccess: login success");
            finishActivity();
        }

        @Override
        public void a(f result) {
            if (result != null) {
                Log.e("OneStorePayActivity", "onError: " + result.toString());
                DialogUtil.showMessage(activity, result.toString());
            }
            finishActivity();
        }

        @Override
        public void b() {
            showAppStateError(false);
        }

        @Override
        public void c() {
            showConnectError(false);
        }

        @Override
        public void a() {
            Log.d("OneStorePayActivity", "onErrorNeedUpdateException: need to update onestore");
            DialogUtil.showMessage(activity, ResUtil.getString(
                    activity,
                    "ks_string_onestore_update_tips"
            ));
            finishActivity();
        }
    };

    h.o purchaseResultListener = new h.o() {
        @Override
        public void a(final i data) {
            DialogUtil.dismissLoading(activity);
            // With no purchase data the screen closes and no pay result is reported.
            if (data == null) {
                finishActivity();
                return;
            }

            ((SdkUtil) null).log("OneStorePayActivity", "data = " + data.c() + "  " + data.e());
            DialogUtil.showLoading(activity);
            // Verification must stay off the main thread, so it gets its own thread; the loading
            // dialog stays shown until the server answers.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // true means the server accepted the purchase; consumption is posted
                    // separately and its outcome does not change this result.
                    boolean success = verifyAndConsumePurchase(data);
                    DialogUtil.dismissLoading(activity);
                    if (success) {
                        //通知支付成功
                        PayManager.getInstance().notifyPayResult(0);
                        DialogUtil.showMessage(activity, ResUtil.getString(activity,"ggpay_buy_ok"));
                        finishActivity();
                    } else {
                        //通知支付失败
                        PayManager.getInstance().notifyPayResult(2);
                        DialogUtil.showMessage(activity, ResUtil.getString(activity,"ggpay_buy_failed"));
                        finishActivity();
                    }
                }
            }).start();
        }

        @Override
        public void b() {
            //通知支付失败
            PayManager.getInstance().notifyPayResult(2);
            showAppStateError(true);
        }

        @Override
        public void c() {
            //通知支付失败
            PayManager.getInstance().notifyPayResult(2);
            showConnectError(true);
        }

        @Override
        public void a(f paramf) {
            handlePayError(paramf, true);
        }

        @Override
        public void a() {
            handleNeedUpdate(true);
        }
    };

    h.q purchasesQueryListener = new h.q() {
        @Override
        public void a(List<i> dataList, String productType) {
            // A null or empty list, or any product type other than IN_APP, ends here with no UI
            // change.
            if (dataList == null || dataList.size() <= 0) {
                return;
            }

            Log.d("OneStorePayActivity", "queryPurchasesAsync onSuccess, " + dataList.toString());

            if (e.IN_APP.a().equalsIgnoreCase(productType)) {
                processPurchaseList(dataList);
            }
        }

        @Override
        public void b() {
            // These error paths pass false because billingSupportListener.d already closed the
            // loading dialog before this query started.
            showAppStateError(false);
        }

        @Override
        public void c() {
            showConnectError(false);
        }

        @Override
        public void a(f paramf) {
            handlePayError(paramf, false);

        }

        @Override
        public void a() {
            handleNeedUpdate(false);
        }
    };

    private boolean verifyAndConsumePurchase(final i data)
    {
        // With null data or no client the purchase counts as failed and the server is not
        // contacted.
        if (data == null || c == null) {
            return false;
        }
        // This server call blocks; both callers run this method on worker threads.
        boolean isValid = NetAccountManager.getInstance().handleOneStorePay(data);
        if (isValid) {
            // Consumption is posted to the main thread, and this method returns the verdict
            // without waiting for it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    consumeItem2(data);
                }
            });
        }
        return isValid;
    }

    private void consumeItem2(i data) {
        Log.d("OneStorePayActivity", "consumeItem() :: getProductId - " + data.b()
                + " getPurchaseId -" + data.d());
        if (c == null) {
            Log.d("OneStorePayActivity", "PurchaseClient is not initialized");
            return;
        }
        // consumeListener receives the outcome of consuming this purchase.
        c.a(5,
                data,
                consumeListener);
    }

    /**
     * Consume outcomes are only logged. The pay result was already reported from the verification
     * result, so these handlers change no UI or state.
     */
    h.j consumeListener = new h.j() {
        @Override
        public void a(i data) {
            if (data != null) {
                Log.d("OneStorePayActivity", "consumeAsync onSuccess, " + data.toString());
            }
        }

        @Override
        public void b() {
            Log.e("OneStorePayActivity", "consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void c() {
            Log.e("OneStorePayActivity", "consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void a() {
            Log.e("OneStorePayActivity", "consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        }

        @Override
        public void a(f paramf) {
            if (paramf != null) {
                Log.e("OneStorePayActivity", "consumeAsync onError, " + paramf.toString());
            }
        }
    };

    private void loadPurchases(e productType) {
        // productType must not be null, because a() is called on it here before the client check.
        Log.d("OneStorePayActivity", "loadPurchase() :: productType - " + productType.a());
        if (c == null) {
            Log.d("OneStorePayActivity", "PurchaseClient is not initialized");
            return;
        }

        // 결과값은 purchasesQueryListener 리스너를 통해서 받게 된다.
        c.a(5, productType.a(), purchasesQueryListener);
    }

    private void showConnectError(boolean needCloseLoading) {
        Log.e("OneStorePayActivity", "isBillingSupportedAsync onError,无法连接ONE store服务");
        // Callers pass true when a loading dialog from their own request is still showing. The log
        // text names the billing check whichever flow called in.
        if (needCloseLoading) {
            DialogUtil.dismissLoading(activity);
        }
        DialogUtil.showMessage(activity, ResUtil.getString(activity, "ks_string_onestore_connect_excption"));
        // Calls finish directly, without the isActivityAlive guard that finishActivity uses.
        activity.finish();
    }

    private void showAppStateError(boolean needCloseLoading) {
        Log.e("OneStorePayActivity", "isBillingSupportedAsync onError,应用状态异常下请求支付");
        if (needCloseLoading) {
            DialogUtil.dismissLoading(activity);
        }
        DialogUtil.showMessage(activity, ResUtil.getString(activity, "ks_string_onestore_key_excption"));
        activity.finish();
    }

    /**
     * Unlike the other handlers this one leaves the screen open and only starts the update path.
     */
    private void handleNeedUpdate(boolean needCloseLoading){
        Log.e("OneStorePayActivity", "connect error,need to update onestore... ...");
        if (needCloseLoading){
            DialogUtil.dismissLoading(activity);
        }
        goToOneStoreUpdate();
    }

    private void handlePayError(f paramf, boolean needCloseLoading){
        if (needCloseLoading){
            DialogUtil.dismissLoading(activity);
        }
        // A null result only closes the loading dialog; nothing is shown and the screen stays
        // open.
        if (paramf != null) {
            Log.e("OneStorePayActivity", "handlePayError, " + paramf.toString());
            // Code 7 shows its own message and closes the screen without reporting a pay result.
            if (paramf.a() == 7) {
                DialogUtil.showMessage(activity,ResUtil.getString(activity,"ggpay_buy_failed_own"));
                finishActivity();
            } else if (f.RESULT_NEED_LOGIN == paramf) {
                // 인증(로그인) 필요
                startOneStoreLogin();
            } else {
                DialogUtil.showMessage(activity,paramf.toString());
                finishActivity();
                //通知支付失败
                PayManager.getInstance().notifyPayResult(2);
            }
        }
    }

}
