/*
 * Shows a tips screen with two choices: go on as a guest, or open the account-relating screen. The
 * guest path reuses the login state the SDK already holds and only calls the network when that
 * state is missing. The relate path first clears LoginManager's forceLogin flag, which
 * RelateFragment reads to decide whether to show its back arrow. Views are bound in onCreateView
 * and listeners are attached afterwards in onActivityCreated.
 */
package app.account.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.data.TokenInfo;
import app.eg.config.LoginManager;
import app.eg.config.NetAccountManager;
import app.eg.config.SdkManager;
import impl.SdkFacade.LoginInfo;
import app.eg.util.DialogUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import com.velberia.sdk.activity.NewMainDialogActivity;

public class BindTipsFragment extends BaseAccountFragment {
	
	private static String TAG = "LoginBandTipsFragment";
	
	/**
	 * Set in onCreateView; findView reads it, so views can only be looked up after the layout is
	 * inflated.
	 */
	private View rootView;
	private Activity activity2;
	private Button guestLoginButton;
	private Button relateButton;
	
	private void initListeners() {
		guestLoginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SdkUtil.log(TAG, TAG + "-->click guest login again...");
				guestLogin();
			}
		});
		relateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SdkUtil.log(TAG, TAG + "-->click relate...");
				// Cleared before navigating so that RelateFragment shows its back arrow, which
				// leads to the BindTips screen.
				LoginManager.getInstance().forceLogin = false;
				NewMainDialogActivity.getInstance().navigate("Related");
			}
		});
	}
	
	/**
	 * Picks one of three outcomes from LoginManager.advShown. When it is set, a cached SdkManager
	 * login result is handed straight back with code 0, and only a null result starts a
	 * device-token request. Otherwise the stored TokenInfo decides: if it, its token id or its uid
	 * is null a new device token is requested through loginCallback, else getUserInfo is called
	 * with that uid and token and answered through bindCallback.
	 */
	private void guestLogin() {
		if (LoginManager.getInstance().advShown) {
			LoginInfo loginResult = SdkManager.getInstance().getLoginResult();
			if (loginResult == null) {
                DialogUtil.showLoading(activity);
                NetAccountManager.getInstance().getTokenDevice(loginCallback);
			}else{
	            finishWithResult(0, loginResult);
			}
		}else{
            TokenInfo u = LoginManager.getInstance().loginInfo;
            if ( !(u!= null && u.getTokenId() != null && u.getUid() != null) ) {
			    DialogUtil.showLoading(activity);
			    NetAccountManager.getInstance().getTokenDevice(loginCallback);
            } else {
                DialogUtil.showLoading(activity);
                NetAccountManager.getInstance().getUserInfo(u.getUid(), u.getTokenId(), this.bindCallback);
            }
		}
	}
	

	private View findView(String resName) {
		return rootView.findViewById(ResUtil.getId(activity2, resName));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before super; the buttons it uses were bound in onCreateView, which comes first.
		initListeners();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(ResUtil.getLayoutId(activity, "eg_new_login_guest_bind_tips_fragment_layout"), null);
		activity2 = getActivity();
		guestLoginButton = (Button) findView("eg_new_login_bind_tip_guest_login");
		relateButton = (Button) findView("eg_new_login_bind_tip_relate_btn");
		return rootView;
	}

}
