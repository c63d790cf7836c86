/*
 * Shows a registration form with Login/Reg header tabs. Submitting trims and validates the name
 * and password, shows loading and calls registerAccount with the MD5 of the password. The result
 * goes through RegCheckCallback and then RegResultCallback. The latter completes the login or
 * retries registration on state -4, counting attempts in retryCount on this fragment. Auto-login
 * is turned off both when listeners are set up and when each attempt starts.
 */
package app.account.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.eg.config.NetAccountManager;
import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import com.velberia.sdk.activity.NewMainDialogActivity;

@SuppressLint("DefaultLocale")
public class RegFragment extends BaseAccountFragment {
    private View rootView;
    private EditText passwordInput;
    private Button registerButton;
    private EditText usernameInput;

    /**
     * Counts registration attempts and is updated by RegResultCallback. It starts at 1 and goes up
     * by one on each retry after state -4. When it has reached 3, the next -4 shows an error and
     * resets it to 1, which allows at most two automatic retries. It is not reset on success.
     */
    int retryCount = 1;

    /**
     * Wires the two header tabs. The tab that is current gets no background and the active text
     * colour, while the other tab gets the header drawable and the inactive colour. Tapping either
     * tab updates these styles and navigates the host dialog to "Login" or "Reg".
     */
    @SuppressLint("NewApi")
    private void setupHeaderTabs() {
        final LinearLayout switchToLogin = (LinearLayout) findViewByName(
                rootView, "eg_new_fragment_header_left_btn");
        final ImageView switchToLoginIcon = (ImageView) findViewByName(rootView,
                "eg_new_fragment_header_left_image");
        final TextView switchToLoginText = (TextView) findViewByName(rootView,
                "eg_new_fragment_header_left_tv");
        final LinearLayout tabOption = (LinearLayout) findViewByName(rootView,
                "eg_new_fragment_header_right_btn");
        final ImageView tabOptionIcon = (ImageView) findViewByName(rootView,
                "eg_new_fragment_header_right_image");
        final TextView tabOptionText = (TextView) findViewByName(rootView,
                "eg_new_fragment_header_right_tv");
        final int activeTextColor = ResUtil.getColor(activity,
                "eg_new_fragment_header_right_tv_selected");
        final int inactiveTextColor = ResUtil.getColor(activity,
                "eg_new_fragment_header_right_tv_unselected");

        // One Drawable instance is shared by both listeners and the initial setup, and only one
        // tab carries it at a time.
        Drawable activeBackground = ResUtil.getDrawable(activity,
                "eg_new_login_header_selected");
        switchToLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchToLogin.setBackground(null);
                switchToLoginText.setTextColor(activeTextColor);

                tabOption.setBackground(activeBackground);
                tabOptionText.setTextColor(inactiveTextColor);
                NewMainDialogActivity.getInstance().navigate("Login");
            }
        });

        tabOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tabOption.setBackground(null);
                tabOptionText.setTextColor(activeTextColor);

                switchToLogin.setBackground(activeBackground);
                switchToLoginText.setTextColor(inactiveTextColor);

                NewMainDialogActivity.getInstance().navigate("Reg");
            }
        });
        // Sets the initial state as if Reg had been tapped, because this fragment is the Reg page.
        tabOption.setBackground(null);
        tabOptionText.setTextColor(activeTextColor);

        switchToLogin.setBackground(activeBackground);
        switchToLoginText.setTextColor(inactiveTextColor);
    }

    /**
     * Both inputs are trimmed before validation. A non-null tip from getLoginErrorTip stops the
     * attempt. Otherwise loading stays on screen until the callback chain hides it.
     */
    private void attemptRegister() {
        SdkManager.getInstance().setAutoLogin(false);
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String errorTip = SdkUtil.getLoginErrorTip(activity, username,
                password);
        if (errorTip != null) {
            DialogUtil.showMessage(activity, errorTip);
        } else {
            DialogUtil.showLoading(activity);
            bindAccount(username, password);
        }
    }

    @SuppressLint("NewApi") private void initListeners() {
        Log.i("RegNewFragment", "RegNewFragment----> initListeners");
        SdkManager.getInstance().setAutoLogin(false);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initListeners();
        setupHeaderTabs();
        // Listeners are attached before the superclass call. The views they use were already
        // resolved in onCreateView.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = View.inflate(
                activity,
                ResUtil.getLayoutId(activity,
                        "eg_new_account_reg_fragment_layout"), null);
        registerButton = (Button) findViewByName(rootView,
                "eg_reg_btn_register");
        usernameInput = (EditText) findViewByName(rootView,
                "eg_reg_et_input_username");
        passwordInput = (EditText) findViewByName(rootView,
                "eg_reg_et_input_pwd");
        return rootView;
    }

    /**
     * Sends the registration with MD5(password). It is package-private so that RegResultCallback
     * can call it again with the same raw values when it retries.
     */
    void bindAccount(String username, String password) {

        NetAccountManager.getInstance().registerAccount(
                username,
                SdkUtil.md5(password),
                new RegCheckCallback(this, username, password));
    }
}
