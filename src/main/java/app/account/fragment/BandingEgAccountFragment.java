/*
 * Collects an account name and password, asks NetAccountManager to bind that account, and on
 * success logs in with the same credentials, fetches user info, saves the account and closes the
 * activity. The click handler writes the account and password fields, and bindResultCallback reads
 * them later when it runs asynchronously. After a code -4 bind result, the same callback first
 * obtains and saves a device token and then resends the bind. retryCount is shared across login
 * attempts and limits how many times the login flow reruns after code -4 from the user-info fetch.
 */
package app.account.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.data.TokenInfo;
import app.eg.config.LoginManager;
import app.eg.config.NetAccountManager;
import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;
import callback.PurchaseCallback;
import impl.SdkFacade;

import com.velberia.sdk.activity.NewMainDialogActivity;

@SuppressLint("NewApi")
public class BandingEgAccountFragment extends BaseAccountFragment {

    private static String TAG = "BandingEGAccountFragment";



    /**
     * Copied from the input fields on each click of the bind button. bindResultCallback and
     * loginAccount read them later, after the click has returned.
     */
    private String account;
    private String password;
    private Button  btBanding;
    private EditText etPwd ;
    private EditText etAccount ;
    private ImageView imgClose;
    private View rootView;

    /**
     * Counts reruns after code -4 from getUserInfo. It starts at 1: the first -4 reruns and makes
     * it 2, the second reruns and makes it 3, and the third gives up and sets it back to 1.
     */
    private int retryCount = 1;

    /**
     * Code 0 logs in with the credentials just bound. Code -4 fetches a device token, saves it and
     * resends the same bind with this callback, so each further -4 starts another token-and-bind
     * round. Any other code hides the loading dialog and shows the mapped error.
     */
    NetAccountManager.ResultCallback bindResultCallback = new NetAccountManager.ResultCallback() {
        @Override
        public void onResult(int code, NetAccountManager.ApiResult result) {
            if (code == 0) {
                // Stored in SdkManager before logging in; BaseAccountFragment's callbacks branch
                // on getLoginType.
                SdkManager.getInstance().setLoginType(2);
                loginAccount(account, password);
            } else if (code == -4) {
                NetAccountManager.getInstance().getTokenDevice(new PurchaseCallback() {
                    @Override
                    public void onPurchase(int code, TokenInfo token) {
                        if (code == 0) {
                            LoginManager.getInstance().saveLoginInfo(token, activity);
                            SdkUtil.log(TAG, "uid = " + token.getUid());
                            // Sends SdkUtil.md5 of the password, the same value the first request
                            // sent.
                            NetAccountManager.getInstance().bindAccount(account, SdkUtil.md5(password), bindResultCallback);
                        } else {
                            // Loading was shown when the bind button was clicked, so every failure
                            // path here has to close it.
                            DialogUtil.dismissLoading(activity);
                            DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, code));
                        }
                    }
                });
            } else {
                DialogUtil.dismissLoading(activity);
                DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, code));
            }
        }
    };

    private void setupListeners() {

        SdkUtil.log(TAG, "initListeners...");

        btBanding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are read fresh on each click. getLoginErrorTip returns a message for
                // rejected input or null when the input passes, and a non-null tip stops the
                // request before the loading dialog opens.
                password = etPwd.getText().toString();
                account = etAccount.getText().toString();

                String tip = SdkUtil.getLoginErrorTip(activity, account, password);
                if (tip != null) {
                    DialogUtil.showMessage(activity, tip);
                    return;
                }
                // The loading dialog stays up across bind, token and user-info requests and is
                // dismissed on each path that ends the flow.
                DialogUtil.showLoading(activity);
                NetAccountManager.getInstance().bindAccount(account, SdkUtil.md5(password), bindResultCallback);
            }
        });

        resources.getDrawable(ResUtil.getDrawableId(activity, "eg_new_reg_fuwu_selected_gb"));
        resources.getDrawable(ResUtil.getDrawableId(activity, "eg_new_reg_fuwu_unselected_gb"));
        // Closing navigates the host dialog to the "Related" screen instead of finishing the
        // activity.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               NewMainDialogActivity.getInstance().navigate("Related");
            }
        });

    }

    /**
     * Listeners are attached here because onCreateView has already assigned btBanding and imgClose
     * by this point; attaching them earlier would find those fields null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, using a layout id looked up by name through ResUtil.
        rootView = View.inflate(activity, ResUtil.getLayoutId(activity, "eg_new_account_banding_eg_fragment_layout"), null);
        btBanding = (Button) findViewByName(rootView, "eg_new_pay_reg_or_banding_btn");
        etPwd = (EditText) findViewByName(rootView, "eg_new_pay_reg_banding_input_pwd_et");
        etAccount = (EditText) findViewByName(rootView, "eg_new_pay_reg_banding_account_et");
        imgClose = (ImageView) findViewByName(rootView, "eg_new_bind_eg_close_btn");


        return rootView;
    }

    /**
     * The token request gets SdkUtil.md5(pwd), but the raw pwd is passed on because
     * saveBindAndFinish computes its own digests from it.
     */
    private void loginAccount(final String account, final String pwd) {
        NetAccountManager.getInstance().getTokenAccount(account, SdkUtil.md5(pwd), new PurchaseCallback() {

            @Override
            public void onPurchase(int code, TokenInfo token) {
                handleLoginResult(account, pwd, code, token);
            }
        });
    }

    //登录方法回调处理
    private void handleLoginResult(final String account, final String pwd, int code, TokenInfo token) {
        // On success the token is saved before user info is fetched. tokenId is final so the inner
        // callback can copy it into result.sessionId.
        if (code == 0) {
            LoginManager.getInstance().saveLoginInfo(token, activity);
            final String tokenId = token.getTokenId();
            NetAccountManager.getInstance().getUserInfo(
                    token.getUid(), tokenId, new SdkFacade.LoginCallback() {
                        @Override
                        public void onLogin(int code, SdkFacade.LoginInfo result) {
                            DialogUtil.dismissLoading(activity);
                            if (code == 0) {
                                result.loggedIn = true;
                                result.sessionId = tokenId;
                                // Passes the tag "bind", so saveBindAndFinish stores the account,
                                // reports login done, finishes the activity and shows the bind
                                // confirmation.
                                saveBindAndFinish("bind", account, pwd, code, result);
                            }  else if (code == -4) {
                                //重试，重新走一遍登陆流程
                                if (retryCount >= 3) {
                                    // Gives up after two reruns by reporting done with code 2 and
                                    // no info. The counter is reset so a later attempt gets its
                                    // reruns again.
                                    SdkManager.getInstance().notifyLoginDone(2, null);
                                    retryCount  = 1;
                                } else {
                                    if (retryCount > 0) {
                                        // The dialog was dismissed at the top of this callback, so
                                        // it is reopened before the whole token and user-info flow
                                        // runs again.
                                        DialogUtil.showLoading(activity);
                                        loginAccount(account, pwd);
                                        retryCount++;
                                    }
                                }
                            } else {
                                // Any other user-info failure turns auto-login off before
                                // reporting done with code 2 and showing the error.
                                SdkManager.getInstance().setAutoLogin(false);
                                SdkManager.getInstance().notifyLoginDone(2, null);
                                DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, code));
                            }
                        }
                    });
        } else {
            // The token request failed, so user info is never fetched.
            DialogUtil.dismissLoading(activity);
            DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, code));
        }
    }

}
