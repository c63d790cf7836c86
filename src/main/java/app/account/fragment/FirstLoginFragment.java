/*
 * Entry screen with Facebook, Google, SDK-account and guest login entries, plus a close button
 * that finishes the host activity. Each entry's click stores its choice in loginType and calls
 * loginByType, which runs one login routine. The Facebook, Google and device-relate routines first
 * set SdkManager's login type to 3, 4 and 1 and share the inherited loginCallback. The guest path
 * first asks the server about this device and only logs in when the server answers 1004. Views are
 * bound in onCreateView and listeners attached in onActivityCreated, which also turns off
 * SdkManager auto-login.
 */
package app.account.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.eg.config.NetAccountManager;
import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import callback.ProgressCallback;

import com.velberia.sdk.activity.NewMainDialogActivity;

public class FirstLoginFragment extends BaseAccountFragment{
	
	private static String TAG = FirstLoginFragment.class.getSimpleName();
	
	private LinearLayout fbLoginLayout;
	private LinearLayout gpLoginLayout;
	private LinearLayout egLoginLayout;
	private LinearLayout guestLoginLayout;
	private View rootView;
	private ImageButton closeButton;
	private Activity activity3;
	
	/**
	 * Defaults to "eg"; any value other than "fb", "gp" or "guest" opens the account login page.
	 */
	private String loginType = "eg";
	
	
	private void loginByType(){
		if("fb".equals(loginType)){
			fbLogin();
		}else if ("gp".equals(loginType)) {
			gpLogin();
		}else if ("guest".equals(loginType)) {
			guestLogin();
		}else {
			openLoginPage();
		}
	}
	
	private void guestLogin(){
		guestLoginRequest();
	}
	
	private void guestLoginRequest(){
		DialogUtil.showLoading(activity); // show loading dialog
		// The loading dialog stays up on code 1004 because relatedLogin carries the request on;
		// the other two branches dismiss it before showing a dialog.
		NetAccountManager.getInstance().getRelateTypeByDeviceId(activity, new ProgressCallback() {
			
			@Override
			public void onProgress(int code, int relatedType) {
				// Code 0 reports the returned relatedType in a dialog and stops there; only code
				// 1004 goes on to relatedLogin, and any other code shows its error text.
				if (code == 0){
					DialogUtil.dismissLoading(activity);  // dismiss loading dialog
					showRelatedDialog(relatedType);
				} else if (code == 1004) {
					relatedLogin();
				}else{
					DialogUtil.dismissLoading(activity);  // dismiss loading dialog
					DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, code));
				}
			}
		});
	}
	/**
	 * The message is chosen by relatedType: 3 takes the _fb string, 4 the _gp string, and any
	 * other value, 0 included, the _seasun string.
	 */
	private void showRelatedDialog(int relatedType){
		String msg = "";
		if (relatedType == 3) {
			msg = ResUtil.getString(activity, "eg_new_login_guest_related_dialog_msg_fb");
		}else if (relatedType == 4) {
			msg = ResUtil.getString(activity, "eg_new_login_guest_related_dialog_msg_gp");
		}else{
			msg = ResUtil.getString(activity, "eg_new_login_guest_related_dialog_msg_seasun");
		}
		DialogUtil.showAlertDialog(activity, msg);
		
	}
	
	
	private void relatedLogin(){
		SdkManager.getInstance().setLoginType(1);
		NetAccountManager.getInstance().getTokenDevice(loginCallback);
	}
	
	private void gpLogin(){
		Log.d(TAG, "gpLogin...connet");
		SdkManager.getInstance().setLoginType(4);
		NetAccountManager.getInstance().loginGoogle(loginCallback);
	}
	
	private void fbLogin(){
		SdkManager.getInstance().setLoginType(3);
		NetAccountManager.getInstance().loginFacebook(loginCallback);
	}
	
	private void openLoginPage(){
		// Cleared before opening Login; HadRelateFragment sets the same flag to true on its path
		// to that page.
		SdkManager.getInstance().loggedOut = false;
		NewMainDialogActivity.getInstance().navigate("Login");
	}
	
	@SuppressLint("NewApi")
	private void initListeners(){
		SdkUtil.log(TAG, TAG + "--------->initListeners");
		// Turned off before any entry can be clicked.
		SdkManager.getInstance().setAutoLogin(false);
		// 单点登录fb
		fbLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkUtil.log(TAG, TAG + "---- egLogin");
				loginType = "fb";
				loginByType();
			}
		});
		
		// 单点登录
		egLoginLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, TAG + "---- fastLogin");
				loginType = "eg";
				loginByType();
			}
		});
		
		// 单点登录GP
		gpLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, TAG + "---- googleLogin");
				loginType = "gp";
				loginByType();
			}
		});
		
		// 取消登陆
		closeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Finishes the whole host activity, not only this fragment.
				activity3.finish();
			}
			
		});
		
		//guest login
		guestLoginLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, TAG + "---- guestLogin");
				loginType = "guest";
				loginByType();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initListeners();
		super.onActivityCreated(savedInstanceState);
		// Runs after initListeners and super; the guest layout fills the fourth slot, where
		// HadRelateFragment passes null.
		setLoginButtonBackgrounds(egLoginLayout, fbLoginLayout, gpLoginLayout, guestLoginLayout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity3 = getActivity();
		
		rootView = View.inflate(activity, ResUtil.getLayoutId(activity, "eg_new_account_first_login_fragment_layout"), null);
		
		fbLoginLayout = (LinearLayout) findView("eg_new_entry_login_fb_ll");
		egLoginLayout = (LinearLayout) findView("eg_new_entry_login_eg_ll");
		gpLoginLayout = (LinearLayout) findView("eg_new_entry_login_gp_ll");
		closeButton = (ImageButton) findView("eg_new_switch_login_entry_close");
		TextView action_title = (TextView) findView("eg_new_account_switch_title_tv");
		guestLoginLayout = (LinearLayout) findView("eg_new_entry_login_guest_ll");
		
		
		
		
		return rootView;
	}

	/**
	 * Depends on rootView, so it works only after the inflate call in onCreateView.
	 */
	private View findView(String resName) {
		return rootView.findViewById(ResUtil.getId(activity, resName));
	}

	
	
}
