/*
 * Password recovery by email. The reset button checks that account and email are filled in, that
 * the account is 3 to 30 characters and that the email matches a pattern. It then asks
 * NetAccountManager to reset the password by email. The shared resultCallback closes the loading
 * dialog and, on success, returns to a reset Login screen; otherwise it shows the ErrorUtil
 * message for the code.
 */
package app.account.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.eg.config.NetAccountManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import com.velberia.sdk.activity.NewMainDialogActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邮箱找回密码
 */
public class FindEmailFragment extends BaseAccountFragment {
    private static String TAG = "FindEmailNewFragment";

    private EditText accountEdit;
    private EditText emailEdit;

    private Button resetButton;
    private ImageButton backButton;
    private TextView versionText;


    /**
     * Runs once per reset request; error code 0 means the email step succeeded.
     */
    private NetAccountManager.ResultCallback resultCallback = new NetAccountManager.ResultCallback() {
        @Override
        public void onResult(int errorCode, NetAccountManager.ApiResult result) {
            DialogUtil.dismissLoading(activity);
            if (errorCode == 0) {
                NewMainDialogActivity.getInstance().navigateWithReset("Login", true);
            } else {
                DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, errorCode));
            }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        //返回按钮样式
        setBackButtonStyle(backButton);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View out = View.inflate(activity, ResUtil.getLayoutId(activity, "eg_new_email_findpwd_fragment_layout"), null);

        accountEdit = (EditText) findViewByName(out, "eg_new_email_change_pwd_et_account");
        emailEdit = (EditText) findViewByName(out, "eg_new_email_change_pwd_et_email_add");

        backButton = (ImageButton) findViewByName(out, "eg_new_change_pwd_email_back_btn");
        resetButton = (Button) findViewByName(out, "eg_new_email_findpwd_btn");
        versionText = (TextView) findViewByName(out, "eg_new_version");
        versionText.setText(SdkUtil.getVersion());
        return out;
    }

    private void initListeners() {
        SdkUtil.log(TAG, "initListeners...");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back pops this screen off the dialog's stack rather than resetting to Login.
                NewMainDialogActivity.getInstance().popFragment();
            }
        });

        //重置密码
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userName = accountEdit.getText().toString().trim();
                String emailAddr = emailEdit.getText().toString().trim();
                Pattern pattern = Pattern.compile("(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)");
                Matcher matcher = pattern.matcher(emailAddr);
                // Checks run in order and only the first failing one is reported: empty fields,
                // then account length, then the email pattern.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(emailAddr)) {
                    DialogUtil.showMessage(activity, ResUtil.getString(activity, "eg_new_string_email_chgpwd_tip1"));
                } else {
                    // Length bounds are inclusive: a 3-character name passes, while a 2- or
                    // 31-character one is rejected.
                    if (userName.length() < 3 || userName.length() > 30) {
                        DialogUtil.showMessage(activity, ResUtil.getString(activity, "eg_new_string_phone_chgpwd_account_tip"));
                    } else {
                        if (!matcher.matches()) {
                            DialogUtil.showMessage(activity, ResUtil.getString(activity, "eg_new_string_email_chgpwd_tip2"));
                        } else {
                            DialogUtil.showLoading(activity, ResUtil.getString(activity, "eg_string_user_login_loading"));
                            NetAccountManager.getInstance().changePasswordByEmail(userName, emailAddr, resultCallback);
                        }
                    }
                }
            }
        });
    }

}
