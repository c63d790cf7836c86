/*
 * Shows an "insufficient balance" screen whose hint text contains the current recharge order id,
 * with one button that opens the H5 payment activity and one that closes the screen. onCreateView
 * inflates the layout and resolves the views by resource name. onActivityCreated then fills the
 * hint and attaches the listeners, so it depends on those view fields already being set.
 */
package app.account.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.eg.config.NetAccountManager;
import app.eg.config.SdkManager;
import app.eg.util.ResUtil;

import com.velberia.sdk.activity.H5PayActivity;

public class NotEnoughFragment extends BaseAccountFragment
{

    private View contentView;
    private TextView egDian;
    private Button recharge2h5_btn;
    private ImageButton imageBtn;

    /**
     * Loads the hint template and replaces every "+++" in it with NetAccountManager's
     * rechargeOrderId. The order id must therefore be assigned before this fragment reaches
     * onActivityCreated.
     */
    private void setHintText()
    {
        String tipStr =
                ResUtil.getString(activity, "eg_new_pay_tv_eg_dian");
        String orderId = NetAccountManager.getInstance().rechargeOrderId;
        tipStr = tipStr.replace("+++", orderId);
        egDian.setText(tipStr);
    }

    private void setListeners()
    {
        recharge2h5_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The payment page is started and then this activity is finished, so pressing back
                // from the payment page does not return to this screen.
                Intent intent = new Intent(activity, H5PayActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        imageBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Closing is delegated to SdkManager, which gets the host activity and decides
                // between showing Google Pay and finishing.
                SdkManager.getInstance().showGooglePayOrFinish(getActivity());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHintText();
        setListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The layout is inflated with a null parent. Every view is then found by its resource name
        // rather than by a generated id.
        contentView =
                View.inflate(
                        activity,
                        ResUtil.getLayoutId(
                                activity,
                                "eg_new_pay_gamepay_notenough_fragment_layout"),
                        null);
        egDian =
                (TextView) findViewByName(contentView,
                        "eg_new_pay_eg_dian_tv");
        recharge2h5_btn =
                (Button) findViewByName(contentView,
                        "eg_new_pay_recharge2h5_btn");
        imageBtn =
                (ImageButton) findViewByName(contentView,
                        "eg_new_gamepay_close_img");
        return contentView;
    }
}
