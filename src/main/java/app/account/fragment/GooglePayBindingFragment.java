/*
 * Shows one button that moves the host dialog to its "GooglePay" screen. The view is found in
 * onCreateView, and its listener is attached in onActivityCreated once that field is set.
 */
package app.account.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.eg.util.ResUtil;

import com.velberia.sdk.activity.NewMainDialogActivity;

public class GooglePayBindingFragment extends BaseAccountFragment {

    private View rootView;
    private Button mBtGpPayBinding;


    private void setupGooglePayListener() {
        mBtGpPayBinding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigates within the host dialog and does not finish the activity.
                NewMainDialogActivity.getInstance().navigate("GooglePay");
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupGooglePayListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = View.inflate(activity, ResUtil.getLayoutId(activity, "eg_new_pay_gamepay_banding_fragment_layout"), null);
        mBtGpPayBinding = (Button) findViewByName(rootView, "eg_new_pay_banding_success_btn");
        return  rootView;
    }

}
