/*
 * Password recovery by verification code. The send button validates the account with
 * SdkUtil.getEmailErrorTip, marks codeSent and requests a code; a successful send starts a
 * 60-second countdown that locks the send button. The next button needs a sent code and non-empty
 * input before calling checkVerificationCode, and its success opens ResetPwd and hands
 * result.message to ChangePwdFragment's static fields. The countdown runs on a java.util.Timer
 * thread and reaches the button only through countdownHandler messages.
 */
package app.account.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改密码
 */
@SuppressLint({"NewApi", "HandlerLeak"})
public class FindPhoneFragment extends BaseAccountFragment {
    // Set when a send is attempted and reset to false only if the send fails; the next button
    // refuses to proceed while it is false.
    private boolean codeSent = false;
    private String sendCodeText;
    private String countdownTextFormat;
    private Drawable grayBackground;
    private Drawable normalBackground;
    private EditText phoneAccountEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    private Button nextButton;
    private TextView versionText;
    private ImageButton backButton;
    /**
     * 倒计时
     */
    private Timer countdownTimer;

    // Receives the remaining seconds in msg.what. Above zero it shows the count and greys out and
    // disables the button; at zero it cancels the timer and restores the button.
    final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int secondsLeft = msg.what;
            if (secondsLeft > 0) {
                sendCodeButton.setText(countdownTextFormat + "(" + secondsLeft + ")");
                sendCodeButton.setFocusable(false);
                sendCodeButton.setClickable(false);
                sendCodeButton.setBackground(grayBackground);
            } else {
                // Cancelling at zero stops the timer from sending negative counts.
                countdownTimer.cancel();
                sendCodeButton.setBackground(normalBackground);
                sendCodeButton.setFocusable(true);
                sendCodeButton.setClickable(true);
                sendCodeButton.setText(sendCodeText);
            }
        }
    };

    // Closes the loading dialog first in either case; a failure shows the ErrorUtil message and
    // stays on this screen.
    private NetAccountManager.ResultCallback resetCallback = new NetAccountManager.ResultCallback() {
        @Override
        public void onResult(int errorCode, NetAccountManager.ApiResult result) {
            DialogUtil.dismissLoading(activity);
            if (errorCode == 0) {
                NewMainDialogActivity.getInstance().navigate("ResetPwd");
                ChangePwdFragment.accountName = result.message;
                ChangePwdFragment.appId = result.message;
            } else {
                DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, errorCode));
            }
        }
    };

    private NetAccountManager.ResultCallback sendCodeCallback = new NetAccountManager.ResultCallback() {
        @Override
        public void onResult(int errorCode, NetAccountManager.ApiResult result) {
            DialogUtil.dismissLoading(activity);
            if (errorCode == 0) {
                //验证码获取之后的倒计时方法
                countdownTimer = new Timer();
                // Trace: the first run comes 60 ms after scheduling with the value 60, then one
                // run per second down to 0. That locks the button for about 60 seconds and sends
                // 61 messages.
                countdownTimer.schedule(new TimerTask() {
                    int secondsLeft = 60;

                    public void run() {
                        Message msg = new Message();
                        // The post-decrement sends the current value, then lowers the count for
                        // the next tick.
                        msg.what = secondsLeft--;
                        countdownHandler.sendMessage(msg);
                    }
                }, 60, 1000);  //参数：1,延时60毫秒  2.每隔1000毫秒执行一次run
            } else {
                // A failed send clears codeSent so the next button keeps asking for a code.
                codeSent = false;
                DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, errorCode));
            }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        //返回按钮图标
        setBackButtonStyle(backButton);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View out = View
                .inflate(activity, ResUtil.getLayoutId(activity, "eg_new_findpwd_phone_fragment_layout"), null);

        phoneAccountEdit = (EditText) findViewByName(out, "eg_new_findpwd_egaccount");
        codeEdit = (EditText) findViewByName(out, "eg_new_findpwd_input_yanzma_tv");
        sendCodeButton = (Button) findViewByName(out, "eg_new_findpwd_input_yanzma_btn");
        nextButton = (Button) findViewByName(out, "eg_new_findpwd_next_btn");

        backButton = (ImageButton) findViewByName(out, "eg_new_find_pwd_phone_back_btn");
        grayBackground = ResUtil.getDrawable(activity, "eg_new_get_yanzm_bg_wait");
        normalBackground = ResUtil.getDrawable(activity, "eg_new_getyzm_phone_selector");
        versionText = (TextView) findViewByName(out, "eg_new_version");
        versionText.setText(SdkUtil.getVersion());

        return out;
    }


    private void initListeners() {

        // 最初的获取验证码
        sendCodeText = ResUtil.getString(activity, "eg_new_string_phone_change_pwd_get_yzm");
        // 再次获取的话会有倒计时
        countdownTextFormat = ResUtil.getString(activity, "eg_new_string_phone_change_pwd_get_yzm");

        //返回按钮事件
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back resets the dialog to Login instead of popping one screen.
                NewMainDialogActivity.getInstance().navigateWithReset("Login", true);


            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String accountName = phoneAccountEdit.getText().toString().trim();
                String errorTip = SdkUtil.getEmailErrorTip(activity, accountName);
                if (errorTip != null) {
                    DialogUtil.showMessage(activity, errorTip);
                    return;
                }

                String code = codeEdit.getText().toString().trim();
                // Checks run in order: account validity, then whether a code was requested, then
                // whether the code field is empty.
                if (!codeSent) {
                    DialogUtil.showMessage(activity, ResUtil.getString(activity, "eg_new_string_yzm_tip1"));
                } else if (!TextUtils.isEmpty(code)) {
                    DialogUtil.showLoading(activity);
                    NetAccountManager.getInstance().checkVerificationCode(accountName, code, resetCallback);
                } else {
                    DialogUtil.showMessage(activity, ResUtil.getString(activity, "eg_new_string_yzm_tip2"));
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountName = phoneAccountEdit.getText().toString().trim();
                String errorTip = SdkUtil.getEmailErrorTip(activity, accountName);
                if (errorTip != null) {
                    DialogUtil.showMessage(activity, errorTip);
                    return;
                }

                // codeSent is set before the request returns; sendCodeCallback clears it again on
                // failure.
                codeSent = true;
                DialogUtil.showLoading(activity);
                NetAccountManager.getInstance().sendVerificationCode(accountName, sendCodeCallback);
            }
        });
    }

}
