/*
 * Shows a payment choice with two buttons and a back button. The views are found by resource name
 * in onCreateView, and their listeners are attached in onActivityCreated. The first button hands
 * off to PurchaseFlow and leaves the activity open. The second starts PayManager's payment and
 * then finishes the activity, and back simply finishes it.
 */
package app.account.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import app.eg.config.PayManager;
import app.eg.util.ResUtil;
import app.purchase.PurchaseFlow;

public class ChoosePaymentFragment extends BaseAccountFragment{

    private static String TAG = "ChooseWhichPaymentFragment";


    private Button mBtEgPay;
    private Button mBtGoogle;
    private ImageButton btBack;

    private View rootView;

    private void setupClickListeners() {

        mBtEgPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG,TAG+"thirdpay ----> eg pay");
                // Passes "yes" and the activity to PurchaseFlow.pay without finishing it.
                PurchaseFlow.pay("yes", activity);
            }
        });

        mBtGoogle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG,TAG+"thirdpay ----> google pay");
                // The payment is started before the activity finishes, so PayManager receives a
                // still-running activity.
                PayManager.getInstance().startGooglePay(activity);
                activity.finish();
            }
        });

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Listeners are attached after onCreateView has set the three button fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupClickListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = View.inflate(activity, ResUtil.getLayoutId(activity, "eg_new_pay_choose_fragment_layout"), null);
        mBtEgPay = (Button) findViewByName(rootView, "eg_new_choose_payment_egpay_btn");
        mBtGoogle = (Button) findViewByName(rootView, "eg_new_choose_payment_google_pay_btn");
        btBack = (ImageButton)findViewByName(rootView, "eg_new_pay_choose_back_img");
        return  rootView;
    }
}
