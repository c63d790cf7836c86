/*
 * Lets the user set a new password for the account held in the static accountName field, then
 * returns to the login screen on success. The change button checks the two inputs with
 * SdkUtil.getPasswordConfirmError, passes the new password through SdkUtil.md5, shows a loading
 * dialog and sends it with changePasswordByEmail. resultCallback dismisses the dialog, then either
 * shows a success message and resets navigation to Login or shows the error text for the returned
 * code.
 */
package app.account.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import app.eg.config.NetAccountManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import com.velberia.sdk.activity.NewMainDialogActivity;

public class ChangePwdFragment extends BaseAccountFragment {

	private static String TAG = "FindPwdPhoneNewFragment";
	public static String appId = "";
	/**
	 * Static, and read only when the change button is clicked, so it must be assigned before that
	 * click; an empty value is sent as it is.
	 */
	public static String accountName = "";
	
	private ImageButton backButton; // 返回功能按钮
	private Button changeButton;
	private EditText newPwdInput;
	private EditText confirmPwdInput;
	
	private void initListeners() {
		SdkUtil.log(TAG, "initListeners...");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().popFragment();
			}
		});
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newPassowrd = newPwdInput.getText().toString().trim();
				String confirPwd = confirmPwdInput.getText().toString().trim();
				// A non-null result is a message to show; the request is skipped and both inputs
				// keep their text for the user to correct.
				String err = SdkUtil.getPasswordConfirmError(activity, newPassowrd, confirPwd);
				if (err != null){
					DialogUtil.showMessage(activity, err);
					return;
				}
				// Only the md5 result is passed to the request; the trimmed plain text is not.
				newPassowrd = SdkUtil.md5(newPassowrd);
				DialogUtil.showLoading(activity);
				NetAccountManager.getInstance().changePasswordByEmail(accountName, newPassowrd, resultCallback);
			}
		});
	}
	
	private NetAccountManager.ResultCallback resultCallback = new NetAccountManager.ResultCallback() {
		
		@Override
		public void onResult(int code, NetAccountManager.ApiResult result) {
			DialogUtil.dismissLoading(activity);
			if (code == 0){
				DialogUtil.showMessage(activity, ResUtil.getString(activity, "eg_new_reset_pwd_success_tips"));
				// Goes to Login through navigateWithReset with true, unlike the back button, which
				// pops this fragment.
				NewMainDialogActivity.getInstance().navigateWithReset("Login", true);
			}else{
				DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, code));
			}
		}
	};
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners and the back-button style are set after super, on views bound in onCreateView.
		initListeners();
		setBackButtonStyle(backButton);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = View.inflate(activity, ResUtil.getLayoutId(activity, "eg_new_findpwd_phone_changepwd_fragment_layout"), null);
		backButton = (ImageButton) findViewByName(rootView, "eg_new_change_password_back");
		changeButton = (Button) findViewByName(rootView, "eg_new_change_pwd_btn");
		newPwdInput = (EditText) findViewByName(rootView, "eg_new_input_pwd_new_et");
		confirmPwdInput = (EditText) findViewByName(rootView, "eg_new_input_pwd_confirm_et");
		
		return rootView;
	}
	
	

}
