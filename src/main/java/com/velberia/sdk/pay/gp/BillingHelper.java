/*
 * Runs one store billing session on package-private state: startSetup's posted support check sets
 * setupDone, which queries, purchases and consumption require, and flagStartAsync/flagEndAsync
 * allow only one of those at a time. Inventory queries and consumption call the store
 * synchronously in the calling method and post only the listener call. A purchase instead starts
 * the buy screen and finishes when the caller forwards the result to handleActivityResult. dispose
 * stops later listener calls but leaves the busy flag as it is.
 */
package com.velberia.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.StoreBilling;

import org.json.JSONException;

import java.util.ArrayList;

import app.security.SignatureVerifier;

/**
 * In-app billing with the store app (Google Play, or Cafe Bazaar on channel "16"): setup, owned
 * purchases, the buy screen and consumption. Every purchase the store reports is checked against
 * the store's signature with the public key given here; one that fails the check is not handed on.
 * Listeners are called on the main thread, after the busy flag has been cleared.
 */
public class BillingHelper {

    /**
     * Store response codes the helper compares against; RESPONSE_ERROR is also the default when a
     * store bundle carries no response code.
     */
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_ERROR = 6;

    /**
     * Raised by the helper itself: bad or unparsable result data, a failed signature check, and a
     * result lacking data or signature.
     */
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_VERIFICATION_FAILED = -1003;
    static final int ERROR_UNKNOWN = -1008;

    /**
     * Every store call here uses this item type, so subscriptions are never checked, listed or
     * bought.
     */
    static final String ITEM_TYPE_INAPP = "inapp";

    private static final String TAG = "BillingHelper";

    /**
     * Supplies the package name for setup, owned-purchase queries and consumption; the buy intent
     * uses the activity passed to launchPurchaseFlow.
     */
    Activity activity;

    String publicKey;

    boolean debugLog = false;

    /**
     * Set only by a successful startSetup and cleared by dispose; checkSetupDone throws while it
     * is false.
     */
    boolean setupDone = false;

    /**
     * Never reset once set; it silences the pending setup check and the listeners of queued
     * queries or consumes.
     */
    boolean disposed = false;

    /**
     * For a purchase it stays set from launch until a matching handleActivityResult, so every
     * other operation throws in the meantime.
     */
    boolean asyncInProgress = false;

    String asyncOperation = "";

    int requestCode = -1;

    String purchasingItemType;

    OnPurchaseFinishedListener purchaseListener;

    Handler handler = new Handler(Looper.getMainLooper());

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface OnQueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onIabConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * Makes no store call; startSetup has to complete successfully before any other operation.
     */
    public BillingHelper(Activity activity, String publicKey) {
        this.activity = activity;
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * The support check runs in a runnable posted to the main thread, not in this call. Any
     * response other than 0 leaves setupDone false, so startSetup may be called again.
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        if (setupDone) throw new IllegalStateException("Billing helper is already set up.");
        logDebug("Starting in-app billing setup.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) return;
                int response = StoreBilling.isBillingSupported(activity.getPackageName(), ITEM_TYPE_INAPP);
                BillingResult result;
                if (response == RESPONSE_OK) {
                    // Set before the listener runs, so the listener can start a query or purchase
                    // right away.
                    setupDone = true;
                    result = new BillingResult(response, "Setup successful.");
                } else {
                    result = new BillingResult(response, "Error checking for billing support.");
                }
                if (listener != null) listener.onIabSetupFinished(result);
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void queryInventoryAsync(final OnQueryInventoryListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // On an error result the inventory can still hold the purchases added before the error.
        final Inventory inventory = new Inventory();
        final BillingResult result = queryPurchases(inventory, ITEM_TYPE_INAPP);
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (!disposed && listener != null) {
                    listener.onQueryInventoryFinished(result, inventory);
                }
            }
        });
    }

    /**
     * Opens the store's buy screen for the SKU, started for result with requestCode; the result
     * comes back through handleActivityResult. The payload is carried in the purchase data.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String payload) {
        // Checked before the busy flag is set, so a call before setup throws without leaving the
        // helper busy.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + sku);
        Bundle buyIntentBundle = StoreBilling.getBuyIntent(act.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
        int response = buyIntentBundle.getInt(StoreBilling.RESPONSE_CODE, RESPONSE_ERROR);
        // No buy screen is shown: the flag is cleared and the listener is called at once, on this
        // thread, with a null purchase.
        if (response != RESPONSE_OK) {
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
            return;
        }
        Intent buyIntent = buyIntentBundle.getParcelable(StoreBilling.BUY_INTENT);
        this.requestCode = requestCode;
        purchaseListener = listener;
        purchasingItemType = ITEM_TYPE_INAPP;
        act.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * Takes the buy screen's result. Returns false when the request code is not the one the
     * purchase was launched with.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns before touching any state, so results of unrelated requests leave the busy flag
        // and the listener alone.
        if (requestCode != this.requestCode) return false;
        flagEndAsync();
        // The listener is taken and cleared before it is called, so it may launch another purchase
        // without that purchase's listener being cleared here.
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        BillingResult result;
        Purchase purchase = null;
        // Any result code other than RESULT_OK, such as the user backing out, is reported as
        // response 1 whatever the data holds.
        if (resultCode != Activity.RESULT_OK) {
            result = new BillingResult(RESPONSE_USER_CANCELED, "User canceled.");
        } else if (data == null) {
            result = new BillingResult(ERROR_BAD_RESPONSE, "Null data in billing activity result.");
        } else {
            // A missing response extra counts as 0 here, whereas a missing code in the store
            // bundles counts as 6.
            int response = data.getIntExtra(StoreBilling.RESPONSE_CODE, RESPONSE_OK);
            String purchaseData = data.getStringExtra(StoreBilling.INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(StoreBilling.INAPP_DATA_SIGNATURE);
            if (response != RESPONSE_OK) {
                result = new BillingResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null) {
                result = new BillingResult(ERROR_UNKNOWN, "Billing returned null purchase data or signature.");
            } else if (!verify(purchaseData, signature)) {
                result = new BillingResult(ERROR_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchasingItemType, purchaseData, signature);
                    result = new BillingResult(RESPONSE_OK, "Success");
                } catch (JSONException e) {
                    result = new BillingResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase finished: " + result);
        // Called directly in this method, not posted, with a null purchase on every failure.
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * The store call runs synchronously here; purchase must be non-null because its token and SKU
     * are read.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        int response = StoreBilling.consumePurchase(activity.getPackageName(), purchase.purchaseToken);
        final BillingResult result = response == RESPONSE_OK
                ? new BillingResult(response, "Successful consume of sku " + purchase.sku)
                : new BillingResult(response, "Error consuming sku " + purchase.sku);
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (!disposed && listener != null) listener.onIabConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Does not clear asyncInProgress or requestCode; a later matching activity result still
     * returns true but reaches no listener.
     */
    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        disposed = true;
        purchaseListener = null;
    }

    /**
     * Example: three owned entries where the second fails its signature and the third is bad JSON
     * give an inventory holding only the first, with ERROR_BAD_RESPONSE.
     */
    private BillingResult queryPurchases(Inventory inventory, String itemType) {
        Bundle owned = StoreBilling.getPurchases(activity.getPackageName(), itemType);
        int response = owned.getInt(StoreBilling.RESPONSE_CODE, RESPONSE_ERROR);
        if (response != RESPONSE_OK) {
            return new BillingResult(response, "Error refreshing inventory (querying owned items).");
        }
        // The two lists are paired by index: signature n belongs to purchase data n.
        ArrayList<String> dataList = owned.getStringArrayList(StoreBilling.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = owned.getStringArrayList(StoreBilling.INAPP_DATA_SIGNATURE_LIST);
        for (int n = 0; n < dataList.size(); n++) {
            String purchaseData = dataList.get(n);
            String signature = signatureList.get(n);
            // A bad signature drops only that entry, with a warning; the query still succeeds.
            if (!verify(purchaseData, signature)) {
                Log.w(TAG, "Owned purchase with a bad signature left out: " + purchaseData);
                continue;
            }
            try {
                inventory.addPurchase(new Purchase(itemType, purchaseData, signature));
            } catch (JSONException e) {
                return new BillingResult(ERROR_BAD_RESPONSE, "Error parsing owned purchase data.");
            }
        }
        return new BillingResult(RESPONSE_OK, "Inventory refresh successful.");
    }

    /**
     * The store's signature over the purchase data, checked with the public key. A key that can't
     * be read fails the check.
     */
    private boolean verify(String purchaseData, String signature) {
        try {
            return SignatureVerifier.verify(publicKey, purchaseData, signature);
        } catch (Exception e) {
            Log.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
    }

    private void flagStartAsync(String operation) {
        if (asyncInProgress) throw new IllegalStateException("Can't start async operation (" + operation
                + ") because another async operation (" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }
}
