/*
 * Screen for choosing the password-recovery method: the phone and email buttons navigate to the
 * Phone and Email screens, and back pops this screen. Views are found in onCreateView, and their
 * listeners are set in onActivityCreated after super.
 */
package app.account.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import com.velberia.sdk.activity.NewMainDialogActivity;

/**
 * 找回密码的方式
 */
@SuppressLint("NewApi")
public class FindPwdStyleFragment extends BaseAccountFragment {
    private static String TAG = "FindPwdStyleNewFragment";
    private Button phoneButton;
    private Button emailButton;
    private ImageButton backButton;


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
        View out = View.inflate(activity, ResUtil.getLayoutId(activity, "eg_new_findpwd_style_fragment_layout"), null);

        phoneButton = (Button) findViewByName(out, "eg_new_find_pwd_style_phone_btn");
        emailButton = (Button) findViewByName(out, "eg_new_find_pwd_style_email_btn");
        backButton = (ImageButton) findViewByName(out, "eg_new_find_pwd_style_back_btn");


        return out;
    }

    /**
     * Each listener only navigates or pops; no input is read on this screen.
     */
    private void initListeners() {
        SdkUtil.log(TAG, "initListeners...");
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().navigate("Phone");
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().navigate("Email");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().popFragment();


            }
        });
    }


}
