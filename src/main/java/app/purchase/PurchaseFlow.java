/*
 * Runs a purchase: pay shows a loading dialog and asks NetAccountManager for a recharge order, and
 * on state 0 picks a purchase type from login state and price. The type then opens a dialog page
 * when pt is "yes", or an SdkManager screen for any other pt, null included. State -4 shows a
 * re-login message and starts loginByType with SdkManager's login listener. Other states show the
 * message ErrorUtil gives for them.
 */
package app.purchase;

import android.app.Activity;

import app.data.Session;
import app.eg.config.NetAccountManager;
import app.eg.config.PayManager;
import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import callback.ProfileCallback;

import com.velberia.sdk.activity.NewMainDialogActivity;

import impl.SdkImpl;

import java.math.BigDecimal;
import java.util.Map;

public class PurchaseFlow {

    /**
     * Package-private entry reused after a successful order request; it does not request an order
     * itself.
     */
    static void startPurchase(String pt) {
        choosePurchaseType(pt);
    }

    private static void payWithToken(String pt, final Activity activity) {
        DialogUtil.showLoading(activity);
        NetAccountManager.getInstance().requestRechargeOrderId(
                new ProfileCallback() {
                    @Override
                    public void onProfile(Session profile) {
                        // Dismissed before the switch, so every reported state clears the dialog.
                        DialogUtil.dismissLoading(activity);
                        int status = profile.getState();
                        switch (status) {
                            case 0:
                                PurchaseFlow.startPurchase(pt);
                                break;
                            case -4:
                                DialogUtil.showMessage(activity, ResUtil.getString(activity, "eg_new_buy_token_error_login_agin"));
                                SdkManager.getInstance().loginByType(SdkManager.getInstance().loginListener);
                                break;
                            default:
                                DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, status));
                        }
                    }
                });
    }

    public static void pay(String pt, Activity activity) {
        payWithToken(pt, activity);
    }

    private static boolean isEnoughPoint() {
        // Reads and writes the shared PayManager params map, so the computed "egpoint" stays in
        // that map.
        Map<String, String> payParams = PayManager.getInstance().params;
        // server_price must be a decimal string. It is scaled by 100 and rounded to int, e.g.
        // "12.5" gives 1250 and "0.29" 29, which is also stored back as "egpoint".
        int point = (int) Math.round(new BigDecimal((String) payParams.get("server_price")).doubleValue() * 100.0);
        payParams.put("egpoint", "" + point);
        // rechargeOrderId must parse as an int and server_price must be present, or the parse or
        // BigDecimal throws. For example, price "12.5" gives 1250, and against "1000" the result
        // is true, which picks type 2.
        return point > Integer.valueOf(NetAccountManager.rechargeOrderId).intValue();
    }

    /**
     * A payer not logged in to a bound account picks type 3 (bind first). Otherwise a price
     * greater than that value picks type 2 (recharge); an equal or smaller price picks type 1.
     */
    private static void choosePurchaseType(String pt) {
        if (!SdkImpl.getInstance().isLoggedIn()) {
            handlePurchaseChoice(pt, 3);
        } else if (isEnoughPoint()) {
            handlePurchaseChoice(pt, 2);
        } else {
            handlePurchaseChoice(pt, 1);
        }
    }

    /**
     * Types outside 1 to 3 fall through the switch and do nothing.
     */
    private static void payByChannel(int type) {
        switch (type) {
            case 1:
                SdkManager.getInstance().showPointEnoughPay();
                break;
            case 2:
                SdkManager.getInstance().showRecharge();
                break;
            case 3:
                SdkManager.getInstance().showBinding();
        }
    }

    private static void handlePurchaseChoice(String pt, int type) {
        // "yes".equals keeps a null pt on the channel path.
        if ("yes".equals(pt)) {
            showPayDialog(type);
        } else {
            payByChannel(type);
        }
    }

    private static void showPayDialog(int type) {
        NewMainDialogActivity dialogActivity = NewMainDialogActivity.getInstance();
        // choosePurchaseType yields only 1 to 3; case 4 opens the binding success page when it is
        // passed in.
        switch (type) {
            case 1:
                dialogActivity.navigate("EGPointEnoughPay");
                break;
            case 2:
                dialogActivity.navigate("Recharge");
                break;
            case 3:
                dialogActivity.navigate("Banding");
                break;
            case 4:
                dialogActivity.navigate("BandingSuccess");
        }
    }
}
