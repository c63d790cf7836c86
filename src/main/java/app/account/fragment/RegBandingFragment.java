/*
 * Shows a form that binds a new account (name, password, terms checkbox) and then logs in with it.
 * Pressing submit validates the input, checks that the terms are accepted, shows loading and calls
 * bindRegister with the MD5 of the password. bindResultCallback then calls doLogin with the same
 * credentials. On success it saves the account, sets the SDK login flags and notifies SdkManager.
 * After that, the stored third-pay setting decides between a success page and requesting a
 * recharge order that leads to checkout. The fields pwd and accout carry the typed values from the
 * click handler to these asynchronous callbacks.
 */
package app.account.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.data.Session;
import app.eg.config.AccountStore;
import app.eg.config.NetAccountManager;
import app.eg.config.PayManager;
import app.eg.config.SavedAccounts;
import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import callback.ProfileCallback;

import com.velberia.sdk.activity.DisclaimersNewActivity;
import com.velberia.sdk.activity.NewMainDialogActivity;

import impl.SdkFacade;
import impl.SdkImpl;

import java.util.Map;

@SuppressLint("NewApi")
public class RegBandingFragment extends BaseAccountFragment
{
    private View contentView;
    private Button reg_or_banding_btn;
    private Button service_btn;
    private ImageView select_ib;
    private EditText input_pwd_et;
    private EditText account_et;
    private ImageButton btn_close;
    private String pwd;
    private String accout;

    /**
     * Attaches click handlers to the submit button, the terms checkbox, the terms button and the
     * close button. It needs the views that onCreateView resolves.
     */
    private void initListeners()
    {
        SdkUtil.log(TAG, "initListeners...");

        reg_or_banding_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The values are kept in fields rather than locals because bindResultCallback
                // reads them once the server answers. A second tap before that answer would
                // replace them. Unlike RegFragment, these values are not trimmed.
                pwd = input_pwd_et.getText().toString();
                accout = account_et.getText().toString();
                // A non-null tip means the name or password was rejected. It is shown, and no
                // request is sent.
                String fail_login_tip =
                        SdkUtil.getLoginErrorTip(activity, accout,
                                pwd);
                if (fail_login_tip != null)
                {
                    DialogUtil.showMessage(activity, fail_login_tip);
                }
                else if ("no".equals(select_ib.getTag()))
                {
                    // The request is blocked only when the checkbox tag is exactly "no". Any other
                    // tag, including null, lets it through.
                    String tip =
                            ResUtil.getString(activity,
                                    "eg_string_user_reg_not_checked_hint");
                    DialogUtil.showMessage(activity, tip);
                }
                else
                {
                    // This loading dialog is hidden by bindResultCallback when the bind fails, or
                    // by the nested login callback when the bind succeeds.
                    DialogUtil.showLoading(activity);
                    NetAccountManager.getInstance().bindRegister(accout,
                            SdkUtil.md5(pwd), bindResultCallback);
                }
            }
        });

        // Both drawables are loaded once and captured by the toggle listener below, so each tap
        // only swaps a background.
        Drawable selectDraw = ResUtil.getDrawable(activity, "eg_new_reg_fuwu_selected_gb");
        Drawable unSelectDraw = ResUtil.getDrawable(activity, "eg_new_reg_fuwu_unselected_gb");
        select_ib.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Toggles the tag: "yes" becomes "no", and any other value, including null,
                // becomes "yes". The submit handler reads this tag.
                if ("yes".equals(select_ib.getTag()))
                {
                    select_ib.setTag("no");
                    select_ib.setBackground(unSelectDraw);
                }
                else
                {
                    select_ib.setTag("yes");
                    select_ib.setBackground(selectDraw);
                }
            }
        });

        service_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The terms page is opened without finishing this activity, so going back returns
                // to the filled-in form.
                Intent intent = new Intent(activity, DisclaimersNewActivity.class);
                activity.startActivity(intent);
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Closing is handed to SdkManager, which either shows Google Pay or finishes the
                // host activity.
                SdkManager.getInstance().showGooglePayOrFinish(getActivity());
            }
        });

    }

    /**
     * 绑定回传结果
     */
    private NetAccountManager.ResultCallback bindResultCallback = new NetAccountManager.ResultCallback()
    {
        // On state 0 the bind succeeded, and the code logs in with the same name. It sends
        // MD5(pwd), MD5(pwd + accout) and the type "0". Any other state ends the flow with an
        // error message.
        @Override
        public void onResult(int state, NetAccountManager.ApiResult result)
        {
            if (state == 0)
            {
                NetAccountManager.getInstance().doLogin(accout,
                        SdkUtil.md5(pwd),
                        SdkUtil.md5(pwd + accout), "0",
                        new SdkFacade.LoginCallback()
                        {
                            @Override
                            public void onLogin(int state, SdkFacade.LoginInfo info)
                            {
                                // Loading is hidden before the login outcome is checked, so it
                                // closes for both success and failure.
                                DialogUtil.hideLoading(activity);
                                if (state == 0)
                                {
                                    // The saved entry takes MD5(pwd + accout) before MD5(pwd),
                                    // which is the reverse of the order passed to doLogin above.
                                    SavedAccounts.Account account =
                                            new SavedAccounts.Account(accout,
                                                    SdkUtil.md5(
                                                            pwd + accout),
                                                    SdkUtil.md5(pwd), "0");
                                    SavedAccounts.getInstance().addAccount(
                                            account);
                                    // Before listeners are notified of the login, the code records
                                    // that this is no longer a first run, turns auto-login on and
                                    // sets login type 0.
                                    AccountStore.setIsFirst(activity, "nofirst");
                                    SdkManager.getInstance().setAutoLogin(true);
                                    SdkManager.getInstance().setLoginType(0);
                                    SdkManager.getInstance().notifyLoginDone(
                                            state, info);
                                    // For third-pay "yes", the code navigates to the
                                    // BandingSuccess page. For "only", it requests a recharge
                                    // order id and continues to payment. For any other value,
                                    // nothing further happens after the notification.
                                    String isThird = AccountStore.getThirdPay(activity);
                                    if ("yes".equals(isThird)) {
                                        NewMainDialogActivity.getInstance().navigate(
                                                "BandingSuccess");
                                    } else if ("only".equals(isThird)) {
                                        NetAccountManager.getInstance()
                                                .requestRechargeOrderId(new ProfileCallback() {
                                                    @Override
                                                    public void onProfile(Session session) {
                                                        int status = session.getState();
                                                        if (status == 0) {
                                                            // A state of 0 for the order request starts the
                                                            // product or checkout step. Any other state shows
                                                            // its mapped error message.
                                                            saveServerPriceFlag();
                                                        } else {
                                                            DialogUtil.showMessage(
                                                                    activity,
                                                                    ErrorUtil.getErrorMessage(activity,
                                                                            status));
                                                        }
                                                    }
                                                });
                                    }
                                }
                                else
                                {
                                    DialogUtil.showMessage(activity, ErrorUtil
                                            .getErrorMessage(activity, state));
                                }
                            }
                        });
            }
            else
            {
                // The bind failed, so no login follows. Loading has to be hidden here, because
                // only the login callback would otherwise hide it.
                DialogUtil.hideLoading(activity);
                DialogUtil.showMessage(activity,
                        ErrorUtil.getErrorMessage(activity, state));
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        contentView =
                View.inflate(
                        activity,
                        ResUtil.getLayoutId(activity,
                                "eg_new_pay_reg_or_banding_fragment_layout"),
                        null);
        reg_or_banding_btn =
                (Button) findViewByName(contentView,
                        "eg_new_pay_reg_or_banding_btn");
        service_btn =
                (Button) findViewByName(contentView,
                        "eg_new_pay_reg_banding_service_btn");
        select_ib =
                (ImageView) findViewByName(contentView,
                        "eg_new_pay_reg_banding_select_ib");
        input_pwd_et =
                (EditText) findViewByName(contentView,
                        "eg_new_pay_reg_banding_input_pwd_et");
        account_et =
                (EditText) findViewByName(contentView,
                        "eg_new_pay_reg_banding_account_et");
        btn_close =
                (ImageButton) findViewByName(contentView,
                        "eg_new_pay_reg_bind_close_btn");
        return contentView;
    }

    /**
     * Picks the payment path from PayManager's params. A non-null "server_price" entry goes to
     * checkRechargeAndPay("yes"). A missing entry, or one mapped to null, goes to
     * fetchProduct("yes").
     */
    public void saveServerPriceFlag() {
        Map<String, String> props = PayManager.getInstance().params;
        if (props.containsKey("server_price") && props.get("server_price") != null) {
            SdkImpl.getInstance().checkRechargeAndPay("yes");
        } else {
            SdkImpl.getInstance().fetchProduct("yes");
        }
    }

    /**
     * Log tag used by initListeners.
     */
    private static String TAG = "RegBandingEGAccountFragment";
}
