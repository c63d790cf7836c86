/*
 * Relate screen where the current session can be linked to a Facebook, Google or SDK account. Each
 * entry click sets loginType and calls loginByType, which turns off auto-login and runs the
 * Facebook or Google flow or navigates to "BindAccount". Those flows first sign in with the
 * provider and only then exchange the provider's credentials for an SDK token through the
 * inherited loginCallback. A -4 reply makes them fetch and save a device token and then start
 * again from the provider sign-in. LoginManager.forceLogin, read once in onCreateView, decides
 * whether the back arrow to "BindTips" shows.
 */
package app.account.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.data.TokenInfo;
import app.eg.config.LoginManager;
import app.eg.config.NetAccountManager;
import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;
import app.login.FacebookLogin.FbUser;
import app.login.GoogleLogin.GoogleUser;

import callback.PurchaseCallback;

import com.velberia.sdk.activity.NewMainDialogActivity;

public class RelateFragment extends BaseAccountFragment{
	
	private static String TAG = RelateFragment.class.getSimpleName();
	
	
	private View rootView;
	private Activity activity4;
	private LinearLayout fbLayout;
	private LinearLayout gpLayout;
	private LinearLayout egLayout;
	private Button alreadyHasButton;
	
	private String loginType = "eg";
	private ImageButton backButton;
	private ImageButton relateBackButton;
	
	private void loginByType(){
		// Turned off on every dispatch, before either provider flow or the BindAccount navigation
		// starts.
		SdkManager.getInstance().setAutoLogin(false);
		if("fb".equals(loginType)){
			fbLogin();
		}else if ("gp".equals(loginType)) {
			gpLogin();
		}else {
			openBindAccount();
		}
	}
	
	private void gpLogin(){
		// On code 0 the login type becomes 4 and GoogleUser's id, token and name are sent to
		// getTokenByGoogle; the loading dialog is shown only for this exchange, not for the
		// provider sign-in.
		NetAccountManager.getInstance().loginGoogle(new NetAccountManager.ResultCallback() {
			
			@Override
			public void onResult(int errorCode, NetAccountManager.ApiResult result) {
				if (errorCode == 0) {
					SdkManager.getInstance().setLoginType(4);
					DialogUtil.showLoading(activity); // show loading dialog
					NetAccountManager.getInstance().getTokenByGoogle(GoogleUser.getId(), GoogleUser.getToken(), GoogleUser.name, loginCallback);
				}else if(errorCode == -4){
					NetAccountManager.getInstance().getTokenDevice(new PurchaseCallback() {
						
						@Override
						public void onPurchase(int error, TokenInfo u) {
							if (error == 0){
								LoginManager.getInstance().saveLoginInfo(u,activity);
								SdkUtil.log(TAG, "uid = " + u.getUid());
								gpLogin();
							}else{
								DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, error));
							}
						}
					});
				}else if (errorCode == 2){
					DialogUtil.showMessage(activity, ResUtil.getString(activity, "fb_txt_login_fail"));
				}else {
					DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, errorCode));
				}
			}
		});
	}
	
	private void fbLogin(){
		// Same shape as gpLogin, with login type 3 and only FbUser's token and name passed to
		// getTokenByFacebook.
		NetAccountManager.getInstance().loginFacebook(new NetAccountManager.ResultCallback() {
			
			@Override
			public void onResult(int errorCode, NetAccountManager.ApiResult result) {
				if (errorCode == 0){
					SdkManager.getInstance().setLoginType(3);
					DialogUtil.showLoading(activity); // show loading dialog
					NetAccountManager.getInstance().getTokenByFacebook(FbUser.token, FbUser.name,loginCallback);
				}else if(errorCode == -4){
					NetAccountManager.getInstance().getTokenDevice(new PurchaseCallback() {
						
						@Override
						public void onPurchase(int error, TokenInfo u) {
							if (error == 0){
								LoginManager.getInstance().saveLoginInfo(u,activity);
								SdkUtil.log(TAG, "uid = " + u.getUid());
								fbLogin();
							}else{
								DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, error));
							}
						}
					});
				}else if (errorCode == 2){
					DialogUtil.showMessage(activity, ResUtil.getString(activity, "fb_txt_login_fail"));
				}else {
					DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, errorCode));
				}
			}
		});
	}
	
	private void openBindAccount(){
		NewMainDialogActivity.getInstance().navigate("BindAccount");
	}
	
	@SuppressLint("NewApi")
	private void initListeners(){
		SdkUtil.log(TAG, TAG + "--------->initListeners");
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
				Log.i(TAG, TAG + "---- GpLogin");
				loginType = "gp";
				loginByType();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the host activity, unlike relateBackButton, which navigates to
				// BindTips.
				activity4.finish();
			}
		});
		
		alreadyHasButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtil.showExistingAccountDialog(activity4);
			}
		});
		
		relateBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().navigate("BindTips");
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initListeners();
		
		// Called after initListeners and before super, with three entries only, since this screen
		// has no guest option.
		setRelateButtonBackgrounds(egLayout, fbLayout, gpLayout);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the click handlers that finish the activity or show the existing-account
		// dialog.
		activity4 = getActivity();
		
		rootView = View.inflate(activity, ResUtil.getLayoutId(activity, "eg_new_account_relate_fragment_layout"), null);
		
		fbLayout = (LinearLayout) findViewByName(rootView, "eg_new_entry_login_fb_ll");
		egLayout = (LinearLayout) findViewByName(rootView, "eg_new_entry_login_eg_ll");
		backButton = (ImageButton) findViewByName(rootView, "eg_new_login_entry_back");
		gpLayout = (LinearLayout) findViewByName(rootView, "eg_new_entry_login_gp_ll");
		alreadyHasButton = (Button) findViewByName(rootView, "eg_new_account_relate_aleady_has");
		relateBackButton = (ImageButton) findViewByName(rootView, "eg_new_releate_login_back");
		// forceLogin is read only here, when the view is built; BindTipsFragment clears it before
		// navigating to Related, so arriving from there shows the arrow.
		if (LoginManager.getInstance().forceLogin) {
			relateBackButton.setVisibility(View.GONE);
		} else {
			relateBackButton.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	
	
}
