/*
 * Login-choice screen with Facebook, Google and SDK-account entries, reached within the relate
 * flow; its back button navigates to "Related". Each click stores a type in loginType and
 * loginByType runs the matching routine. Facebook and Google set SdkManager login types 3 and 4
 * and share the inherited loginCallback, while any other type marks the SDK as logged out and
 * opens the Login page. Auto-login is turned off when the listeners are attached.
 */
package app.account.fragment;

import android.annotation.SuppressLint;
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
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import com.velberia.sdk.activity.NewMainDialogActivity;

public class HadRelateFragment extends BaseAccountFragment{
	
	private static String TAG = HadRelateFragment.class.getSimpleName();
	
	
	private View rootView;
	private LinearLayout fbLayout;
	private LinearLayout gpLayout;
	private LinearLayout egLayout;
	private ImageButton backButton;
	
	/**
	 * Any value other than "fb" or "gp" falls through to openLoginPage.
	 */
	private String loginType = "eg";
	
	
	private void loginByType(){
		if("fb".equals(loginType)){
			fbLogin();
		}else if ("gp".equals(loginType)) {
			gpLogin();
		}else {
			openLoginPage();
		}
	}
	
	private void gpLogin(){
		SdkUtil.log(TAG, "gpLogin...connet");
		SdkManager.getInstance().setLoginType(4);
		NetAccountManager.getInstance().loginGoogle(loginCallback);
	}
	
	private void fbLogin(){
		SdkManager.getInstance().setLoginType(3);
		NetAccountManager.getInstance().loginFacebook(loginCallback);
	}
	
	private void openLoginPage(){
		// Set to true here before opening Login, while FirstLoginFragment sets it to false on the
		// same navigation.
		SdkManager.getInstance().loggedOut = true;
		NewMainDialogActivity.getInstance().navigate("Login");
	}
	
	@SuppressLint("NewApi")
	private void initListeners(){
		SdkUtil.log(TAG, TAG + "--------->initListeners");
		SdkManager.getInstance().setAutoLogin(false);
		fbLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkUtil.log(TAG, TAG + "---- egLogin");
				loginType = "fb";
				loginByType();
			}
		});
		
		egLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, TAG + "---- fastLogin");
				loginType = "eg";
				loginByType();
			}
		});
		
		gpLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, TAG + "---- googleLogin");
				loginType = "gp";
				loginByType();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes back to the Related screen by navigation rather than by popping this
				// fragment.
				NewMainDialogActivity.getInstance().navigate("Related");
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initListeners();
		// This screen binds no guest entry, so null fills the fourth slot; unlike the other
		// screens, backgrounds are set before super here.
		setLoginButtonBackgrounds(egLayout, fbLayout, gpLayout, null);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without a parent; the views below are looked up by resource name in this root.
		rootView = View.inflate(activity, ResUtil.getLayoutId(activity, "eg_new_account_had_relate_fragment_layout"), null);
		
		fbLayout = (LinearLayout) findViewByName(rootView, "eg_new_entry_login_fb_ll");
		egLayout = (LinearLayout) findViewByName(rootView, "eg_new_entry_login_eg_ll");
		gpLayout = (LinearLayout) findViewByName(rootView, "eg_new_entry_login_gp_ll");
		backButton = (ImageButton) findViewByName(rootView, "eg_new_switch_login_entry_back");
		TextView action_title = (TextView) findViewByName(rootView, "eg_new_account_switch_title_tv");
		
		
		
		
		return rootView;
	}

	
}
