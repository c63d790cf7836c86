/*
 * Singleton that runs one in-app purchase for the hosting pay activity: configure stores the key
 * and result callback, setup builds a fresh billing helper and starts it, and a successful setup
 * queries owned items. When the inventory arrives the activity is told to start its order, which
 * calls launchPurchase. The purchase result, and each owned in-app item found in the inventory,
 * goes through handlePurchase on a worker thread, which verifies it with the account manager and
 * then asks for consumption on the UI thread. The callback gets 0, 1 or -1, with isReturn true
 * only for items replayed from the inventory; after setDestroyed the next handled purchase
 * disposes of the helper.
 */
package com.velberia.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.eg.config.NetAccountManager;
import impl.SdkImpl;
import app.eg.util.DialogUtil;
import app.eg.util.ResUtil;

public class GooglePayManager {

    /**
     * Created on the first getInstance call without locking, so every pay activity shares this one
     * manager and its state.
     */
    private static GooglePayManager instance;

    /**
     * Static, so each configure call overwrites it for all users; it is read only when setup
     * builds the helper.
     */
    private static String publicKey;

    /**
     * Replaced by every setup call and set to null by handlePurchase once the activity is
     * destroyed; the inventory listener checks for that null.
     */
    BillingHelper billingHelper;

    Activity activity;

    private ResultCallback callback;

    /**
     * Set only when setup succeeds; launchPurchase refuses to start until then.
     */
    private boolean setupDone = false;
    /**
     * Cleared by setup, set by setDestroyed, and read by handlePurchase to decide whether to
     * dispose of the helper.
     */
    private boolean destroyed = false;

    /**
     * ret is 0 for a verified purchase, 1 for response 7 and -1 for other failures; isReturn is
     * true for items recovered from the inventory.
     */
    public static interface ResultCallback {
        void onResult(int ret, boolean isReturn);
    }

    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }

        return instance;
    }

    /**
     * Must come before setup, since setup reads the key and the purchase and inventory listeners
     * read the callback.
     */
    public void configure(String publicKey, String orderNo, ResultCallback callback) {
        this.publicKey = publicKey;

        this.callback = callback;
    }


    /**
     * The loading dialog shown here stays up until setup fails or the inventory query reports
     * back.
     */
    public void setup(Activity activity) {
        this.activity = activity;
        destroyed = false;

        billingHelper = new BillingHelper(this.activity, this.publicKey);

        billingHelper.enableDebugLogging(true);

        DialogUtil.showLoading(activity, "Loading");

        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(BillingResult result) {
                Log.d("GGPay", "Setup finished." + result.toString());

                if (!result.isSuccess()) {
                    DialogUtil.dismissLoading(GooglePayManager.this.activity);
                    // Oh noes, there was a problem.
                    Log.d("GGPay", "Problem setting up In-app Billing: " + result.toString());
                    DialogUtil.showAlert(GooglePayManager.this.activity, ResUtil.getString(GooglePayManager.this.activity, "eg_string_gp_no_account_tip_message"));
                } else {
                    // Set before the inventory query so that launchPurchase, reached from the
                    // inventory listener, passes its setup check.
                    setupDone = true;
                    // Hooray, IAB is fully set up!  Now, let's get an inventory of stuff we own.
                    queryInventory();
                }
            }
        });

    }


    /**
     * The query is skipped when the helper is busy or not set up, and then nothing on this path
     * launches the purchase.
     */
    private void queryInventory() {
        if (!this.billingHelper.isAsyncInProgress() && billingHelper.isSetupDone()) {
            this.billingHelper.queryInventoryAsync(this.inventoryListener);
        }
    }

    public void launchPurchase(String sku, String orderId) {

        if (this.billingHelper.isAsyncInProgress()) {
            DialogUtil.showToast(activity, ResUtil.getString(activity, "ggpay_in_progress"));
            return;
        }
        if (!setupDone) {
            DialogUtil.showToast(activity, ResUtil.getString(activity, "ggpay_no_env"));
            return;
        }
        // Must equal the request code PayGooglePayActivity checks in onActivityResult, or the
        // purchase result is never forwarded to the helper.
        int BASE_REQUEST_CODE = 10086;

        try {
            billingHelper.launchPurchaseFlow(this.activity, sku, BASE_REQUEST_CODE, this.purchaseListener, orderId);
        } catch (Exception e) {

        }

    }

    /**
     * The pay activity has ended: a purchase still being handled releases the billing helper when
     * it is done.
     */
    public void setDestroyed() {
        destroyed = true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Work moves to a new thread because handlePurchase makes a synchronous verification call
     * whose boolean result decides the outcome.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener
            = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, final Purchase purchase) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isSuccess = result.isSuccess();
                    boolean handledSuccess = handlePurchase(purchase);


                    // Both must hold: a successful result with a null purchase makes
                    // handlePurchase return false, and unless the response is 7 the callback gets
                    // -1.
                    if (handledSuccess && isSuccess) {

                        DialogUtil.showToast(activity, activity.getString(activity.getResources().getIdentifier("ggpay_buy_ok", "string", activity.getPackageName())));

                        if (callback != null) {
                            callback.onResult(0, false);
                        }
                    } else if (result.getResponse() == 7) {

                        DialogUtil.showToast(activity, ResUtil.getString(activity, "ggpay_buy_failed_own"));

                        if (callback != null) {
                            callback.onResult(1, false);
                        }


                    } else {
                        DialogUtil.showToast(activity, ResUtil.getString(activity, "ggpay_buy_failed"));
                        if (callback != null) {
                            callback.onResult(-1, false);
                        }
                    }


                }
            }).start();
        }
    };


    /**
     * On failure it closes the screen; on success it first starts the new order, then replays each
     * owned in-app item on its own thread, reporting 0 with isReturn true.
     */
    BillingHelper.OnQueryInventoryListener inventoryListener
            = new BillingHelper.OnQueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // The helper is null here once handlePurchase has disposed of it after the activity
            // was destroyed.
            if (GooglePayManager.this.billingHelper == null) return;


            if (result.isFailure()) {
                Log.e("GGPay", "Failed to query inventory: " + result);

                try {
                    DialogUtil.dismissLoading(activity);
                    activity.finish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            DialogUtil.dismissLoading(activity);

            // The cast requires that setup was given a PayGooglePayActivity; any other activity
            // throws ClassCastException here.
            PayGooglePayActivity activity = (PayGooglePayActivity) GooglePayManager.this.activity;

            activity.purchaseOrder();

            for (final String sku : inventory.getPurchases("inapp")) {
                final Purchase purchase = inventory.getPurchase(sku);
                if (purchase != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handlePurchase(purchase);
                            if (callback != null) {
                                callback.onResult(0, true);
                            }
                        }
                    }).start();
                }
            }
        }
    };


    /**
     * Only logs the outcome; neither success nor failure triggers further work or a callback.
     */
    BillingHelper.OnConsumeFinishedListener consumeListener
            = new BillingHelper.OnConsumeFinishedListener() {


        @Override
        public void onIabConsumeFinished(Purchase purchase, BillingResult result) {
            Log.d("GGPay", "Consumption finished. Purchase: " + purchase + ", result: " + result);


            if (result.isSuccess()) {
                Log.d("GGPay", "---->  Consumption success");
            } else {
                Log.d("GGPay", "Consumption fail");
            }
            Log.d("GGPay", "End consumption flow.");
        }
    };

    /**
     * Returns false for a null purchase or a disposed helper; otherwise the result of server
     * verification, chosen by channel id.
     */
    private boolean handlePurchase(final Purchase purchase) {
        if (purchase == null || billingHelper == null) return false;

        boolean handledSuccess;
        if ("16".equals(SdkImpl.getInstance().channelId)) {
            DialogUtil.showLoading(activity);
            handledSuccess = NetAccountManager.getInstance().handleBazaarPay(purchase);
            DialogUtil.dismissLoading(activity);
        } else {
            handledSuccess = NetAccountManager.getInstance().handleGooglePay(purchase);
        }


        // Only verified purchases are consumed, and consumption is skipped when another async
        // helper call is running.
        if (handledSuccess) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!GooglePayManager.this.billingHelper.isAsyncInProgress()) {
                        GooglePayManager.this.billingHelper.consumeAsync(purchase, consumeListener);
                    }

                }
            });
        }


        // Disposal happens whether or not verification succeeded, so any later call that uses the
        // helper must handle the null.
        if (destroyed) {
            // as all is done, release the billing helper
            this.billingHelper.dispose();
            this.billingHelper = null;
            Log.d("GGPay", "handlePaid mHelper.dispose as destroyed");
        }

        return handledSuccess;
    }




}
