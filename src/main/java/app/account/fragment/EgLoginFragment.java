/*
 * Login screen for password accounts. It fills the form from the first saved account and lets the
 * user pick or delete saved accounts from a drop-down popup. On the login button it hashes the
 * input into an md5 password and token before asking NetAccountManager for a token. A good token
 * leads to a user-info request; its success saves the account, notifies SdkManager and finishes
 * the activity, while error -4 retries through bindAccount within a limit kept in loginRetryCount.
 * currentAccount carries the account being logged in from loginWithPassword to the callbacks, and
 * the account edit's tag marks that the shown account is a saved one whose masked password can be
 * reused.
 */
package app.account.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.login.LoginAnalytics;
import impl.SdkFacade;
import callback.PurchaseCallback;
import app.eg.config.LoginManager;
import app.eg.config.NetAccountManager;
import app.eg.config.SavedAccounts;
import app.eg.config.SdkManager;
import app.data.TokenInfo;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;
import com.velberia.sdk.activity.NewMainDialogActivity;

import java.util.List;

/**
 * Eg 登录
 */
@SuppressLint("NewApi")
public class EgLoginFragment extends BaseAccountFragment {
    /**
     * Time of the last accepted login-button tap in milliseconds; later taps within 1000 ms of it
     * are ignored.
     */
    private long lastClickTime;

    private View rootView;
    private Button forgetPwdButton;
    private Button loginButton;//登录
    private EditText accountEdit;
    EditText passwordEdit;
    private RelativeLayout accountListButton;//显示账号列表按钮
    private LinearLayout accountListContainer;
    private PopupWindow accountPopup;
    private ImageButton backButton;

    /**
     * login() takes the facebook path only for "fb"; the login button sets "eg" before each
     * attempt.
     */
    private String loginType = "eg";//用户登录输入密码时的登录方式（eg登录和facebook登录）

    /**
     * Set by loginWithPassword and read by the callbacks; it is cleared after a successful login
     * once addAccount has stored it.
     */
    SavedAccounts.Account currentAccount;   // 当前登录的账号
    /**
     * Attempt counter for the -4 retry path: it starts at 1, rises once per retry and goes back to
     * 1 on giving up or in onDestroy. That gives at most two retries after the first try (1 → 2 →
     * 3, then stop).
     */
    int loginRetryCount = 1;

    private void loginWithFacebook() {
        //执行fb登录
        NetAccountManager.getInstance().loginFacebook(loginCallback);
    }

    private void loginWithPassword() {
        String accountName = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        // The mask text together with a tag means the form still shows a saved account, because
        // any edit of the account field clears both password and tag. In that case the saved md5
        // password is reused instead of hashing the mask.
        if ("********".equals(password) && accountEdit.getTag() != null) {
            //login with current account
            currentAccount = (SavedAccounts.Account) accountEdit.getTag();
            SdkUtil.log("EGNewLoginFragment", "item_login " + currentAccount);
        } else {
            //login with input account

            // 用“输入的密码 + 账号”的md5值作为令牌
            // 用输入密码的md5值作为密码
            String errorTip = SdkUtil.getRegisterErrorTip(activity, accountName, password);
            // A non-null tip means the account or password failed SdkUtil's checks; the tip is
            // shown and no request is sent.
            if (errorTip != null) {
                DialogUtil.showMessage(activity, errorTip);
                return;
            }
            // A fresh account object holds only hashed values, so bindAccount receives the md5 of
            // the typed password, not the text itself.
            currentAccount = new SavedAccounts.Account();
            currentAccount.userId = accountName;
            currentAccount.newPassword = SdkUtil.md5(password);
            currentAccount.token = SdkUtil.md5(password + accountName);
        }

        // This loading dialog is dismissed by LoginCallback on a token failure, or by
        // LoginResultCallback when the user-info reply arrives.
        DialogUtil.showLoading(activity);
        bindAccount(currentAccount.userId, currentAccount.newPassword);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Listeners and header tabs are wired before super runs; the views they use already exist
        // because onCreateView runs first.
        initListeners();
        initHeaderTabs();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up by resource name and kept in fields for the listeners set up later
        // in onActivityCreated.
        rootView = View.inflate(activity, ResUtil.getLayoutId(activity, "eg_new_account_login_fragment_layout"), null);
        accountEdit = (EditText) findViewByName(rootView, "eg_new_account_login_username");
        passwordEdit = (EditText) findViewByName(rootView, "eg_new_account_login_pwd");

        loginButton = (Button) findViewByName(rootView, "eg_new_account_login_eglogin");
        forgetPwdButton = (Button) findViewByName(rootView, "eg_new_account_login_forgetpwd");

        accountListContainer = (LinearLayout) findViewByName(rootView, "eg_new_login_list_ll");
        accountListButton = (RelativeLayout) findViewByName(rootView, "eg_new_egaccount_list_image_btn");

        backButton = (ImageButton) findViewByName(rootView, "eg_new_login_back_btn");
        return rootView;
    }

    @Override
    public void onDestroy() {
        //回复初始值
        loginRetryCount = 1;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            rootView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The form is refilled from the first saved account each time the fragment resumes.
        restoreSavedAccount();
        super.onResume();
    }

    /**
     * Returns without touching the fields when there is no first account or its userId is empty.
     */
    private void restoreSavedAccount() {
        SavedAccounts.Account account = SavedAccounts.getInstance().getFirstAccount();
        if (account == null || TextUtils.isEmpty(account.userId)) {
            return;
        }
        // Setting the account text fires the TextWatcher, which clears the password and tag. The
        // password mask and the tag must therefore be set after this line.
        accountEdit.setText(account.userId);
        if (!TextUtils.isEmpty(account.newPassword)) {
            //args为eg用户且保存有密码
            passwordEdit.setText("********");
        } else {
            //args为fb用户或eg用户没有保存密码
            passwordEdit.setText(null);
        }
        // 设置账号的目的是为了判断用户输入的账号是否与该账号一致
        accountEdit.setTag(account);
    }

    private void initListeners() {
        SdkUtil.log("EGNewLoginFragment", "EGNewLoginFragment--------->initListeners");
        //设置当前不是自动登录
        SdkManager.getInstance().setAutoLogin(false);

        //获取logo图标

        ResUtil.getDrawable(activity, "eg_new_account_otherlogin_none");
        ResUtil.getDrawable(activity, "eg_new_account_otherlogin_other");

        forgetPwdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("EGNewLoginFragment", "EGNewLoginFragment----> forget password btn");
                NewMainDialogActivity.getInstance().navigate("ForgetPwd");

            }
        });
        //登录
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Debounce example: taps at 0 ms and 800 ms give one login (800 ≤ 1000), and a
                // third tap at 1500 ms gives another (1500 − 0 > 1000).
                if ((System.currentTimeMillis() - lastClickTime) <= 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                SdkUtil.log("EGNewLoginFragment", "eg login");
                loginType = "eg";
                login();
            }
        });
        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Any edit of the account name drops the saved selection: the password is emptied
                // and the tag removed, so loginWithPassword treats the input as a new account.
                passwordEdit.setText("");
                accountEdit.setTag(null);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        accountListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ListView listview = new ListView(activity);
                listview.setBackgroundResource(ResUtil.getDrawableId(activity,
                        "eg_new_account_list_unselected"));
                listview.setVerticalScrollBarEnabled(false);// 设置不显示竖直滚动条
                listview.setAdapter(new AccountListAdapter(SavedAccounts.getInstance().accounts));
                // The popup matches the container's width and is 3.5 times its height; for
                // example, a 40 px container gives a 140 px list. A new ListView and popup are
                // built on each tap.
                accountPopup = new PopupWindow(listview, accountListContainer.getWidth(), (int) (accountListContainer.getHeight() * 3.5));
                accountPopup.setOutsideTouchable(true);
                // An empty background drawable together with outside-touchable lets a touch
                // outside the popup dismiss it.
                accountPopup.setBackgroundDrawable(new BitmapDrawable());
                accountPopup.setFocusable(true);
                accountPopup.showAsDropDown(accountListContainer, 0, 0);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断是否为注销之后登录的对话框   是则返回有用户界面   否则返回ziyouyonghu界面
                if (SdkManager.getInstance().loggedOut) {
                    NewMainDialogActivity.getInstance().navigate("SwitchHad");
                } else {
                    NewMainDialogActivity.getInstance().navigate("Loginentry");
                }

            }
        });

    }

    /**
     * Chooses the flow by loginType; any value other than "fb" goes through the password path.
     */
    private void login() {
        if ("fb".equals(loginType)) {
            loginWithFacebook();
        } else {
            loginWithPassword();
        }
    }

    /**
     * 绑定账号登录
     *
     * @param account 账号
     * @param pwd   密码的md5
     */
    private void bindAccount(String account, String pwd) {
        // The new LoginCallback keeps the account name and md5 password so a -4 retry can repeat
        // this same request.
        NetAccountManager.getInstance().getTokenAccount(account, pwd, new LoginCallback(this, account, pwd));
    }

    /**
     * Handles the token reply: on success it chains a user-info request, otherwise it closes the
     * loading dialog and shows an error.
     */
    class LoginCallback implements PurchaseCallback {
        final EgLoginFragment fragment;
        final String accountName;
        final String password; // md5

        LoginCallback(EgLoginFragment fragment, String accountName, String password) {
            this.fragment = fragment;
            this.accountName = accountName;
            this.password = password;
        }

        @Override
        public void onPurchase(int errorCode, TokenInfo token) {
            if (errorCode == 0) {
                //设置登录类型
                SdkManager.getInstance().setLoginType(2);
                // Login info is saved as soon as the token arrives, before the user-info request
                // completes.
                LoginManager.getInstance().saveLoginInfo(token, fragment.activity);
                final String tokenId = token.getTokenId();

                NetAccountManager.getInstance().getUserInfo(token.getUid(), tokenId,
                        new LoginResultCallback(this, tokenId, token));
            } else if (errorCode == 2) {
                // Code 2 shows the fb_txt_login_fail string rather than an ErrorUtil lookup.
                DialogUtil.dismissLoading(fragment.activity);
                DialogUtil.showMessage(fragment.activity,
                        ResUtil.getString(fragment.activity, "fb_txt_login_fail"));
            } else {
                DialogUtil.dismissLoading(fragment.activity);
                // Every failure other than code 2 turns auto login off before the message is
                // shown.
                SdkManager.getInstance().setAutoLogin(false);
                SavedAccounts.Account firstAccount = SavedAccounts.getInstance().getFirstAccount();
                // For 1002, the first saved account is dropped only if it is the one just tried.
                // The password field is then emptied through runOnUiThread, because that step
                // touches a view.
                if (errorCode == 1002) {
                    if (firstAccount != null && fragment.currentAccount.userId.equals(firstAccount.userId)) {
                        SavedAccounts.getInstance().clearFirstAccount();
                    }
                    //清除密码框信息
                    fragment.activity.runOnUiThread(new ClearPasswordTask(this));
                }
                DialogUtil.showMessage(fragment.activity, ErrorUtil.getErrorMessage(fragment.activity, errorCode));
            }
        }

        /**
         * Runnable that empties the password field; it reaches the fragment through the enclosing
         * LoginCallback.
         */
        class ClearPasswordTask implements Runnable {
            final LoginCallback parent;

            ClearPasswordTask(LoginCallback parent) {
                this.parent = parent;
            }

            @Override
            public void run() {
                parent.fragment.passwordEdit.setText(null);
            }
        }

        /**
         * Handles the user-info reply that follows a good token. It dismisses the loading dialog
         * first, then completes, retries or reports the login.
         */
        class LoginResultCallback implements SdkFacade.LoginCallback {
            final LoginCallback parent;
            final String tokenId;
            final TokenInfo token;

            LoginResultCallback(LoginCallback parent, String tokenId, TokenInfo token) {
                this.parent = parent;
                this.tokenId = tokenId;
                this.token = token;
            }

            @Override
            public void onLogin(int errorCode, SdkFacade.LoginInfo loginInfo) {
                DialogUtil.dismissLoading(parent.fragment.activity);
                if (errorCode == 0) {
                    //将账户信息保存至sdk
                    SavedAccounts.getInstance().addAccount(parent.fragment.currentAccount);
                    parent.fragment.currentAccount = null;
                    //设置可以自动登录
                    SdkManager.getInstance().setAutoLogin(true);
                    //设置登录类型
                    SdkManager.getInstance().setLoginType(2);
                    // The outgoing login info is marked logged in and takes the token id as its
                    // session id before SdkManager passes it on.
                    loginInfo.loggedIn = true;
                    loginInfo.sessionId = tokenId;
                    if (token.isNewUser()) {
                        //记录登录信息
                        LoginAnalytics.logLoginType(2);
                    }
                    //向游戏透传登录信息
                    SdkManager.getInstance().notifyLoginDone(errorCode, loginInfo);
                    //终止当前的activity
                    parent.fragment.activity.finish();
                } else if (errorCode == -4) {
                    // Trace: the first -4 with count 1 retries and sets 2, and the second retries
                    // and sets 3. The third reaches this branch, reports the error with null info
                    // and resets the count to 1.
                    if (parent.fragment.loginRetryCount >= 3) {
                        SdkManager.getInstance().setAutoLogin(false);
                        DialogUtil.showMessage(parent.fragment.activity, ErrorUtil.getErrorMessage(parent.fragment.activity, errorCode));
                        SdkManager.getInstance().notifyLoginDone(errorCode, null);
                        parent.fragment.loginRetryCount = 1;
                        return;
                    }
                    // The retry shows the loading dialog again, because it was dismissed at the
                    // top of onLogin. It then reruns bindAccount with the stored name and md5
                    // password.
                    if (parent.fragment.loginRetryCount > 0) {
                        // 还没到3次，还需要重新登录
                        DialogUtil.showLoading(parent.fragment.activity);
                        parent.fragment.bindAccount(parent.accountName, parent.password);
                        parent.fragment.loginRetryCount++;
                    }
                } else {
                    // Other failures only show the message; auto login and the retry count are
                    // left as they are.
                    DialogUtil.showMessage(parent.fragment.activity, ErrorUtil.getErrorMessage(parent.fragment.activity, errorCode));
                }
            }
        }
    }

    /**
     * Adapter over the list object held by SavedAccounts, so deleting a row removes the account
     * there before saveAccounts persists the list.
     */
    class AccountListAdapter extends BaseAdapter {
        private List<SavedAccounts.Account> accounts;

        public AccountListAdapter(List<SavedAccounts.Account> newaccounts) {
            accounts = newaccounts;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @SuppressLint("NewApi")
        public View getView(final int position, View view, ViewGroup parent) {
            final SavedAccounts.Account account;
            AccountViewHolder holder;
            // Rows are inflated once and reused through the holder stored in the view's tag; each
            // new row is sized to the account container.
            if (view == null) {
                holder = new AccountViewHolder();
                view = View.inflate(activity, ResUtil.getLayoutId(activity, "eg_new_login_list_app_item"), null);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(ResUtil.getViewId(activity, "eg_new_login_list_account_ll"));
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(accountListContainer.getWidth(), accountListContainer.getHeight()));
                holder.accountText = (TextView) view.findViewById(ResUtil.getViewId(activity, "eg_new_login_list_account_tv"));
                holder.closeButton = (RelativeLayout) view.findViewById(ResUtil.getViewId(activity, "eg_new_login_list_close_ib"));
                view.setTag(holder);
            } else {
                holder = (AccountViewHolder) view.getTag();
            }

            // Listeners are set again on every bind, because a reused row view must capture the
            // current position and account.
            account = getAccount(position);
            holder.accountText.setText(account.userId);
            holder.accountText.setTag(account);

            holder.accountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as restoreSavedAccount: the text goes first because its watcher
                    // clears the tag and password, which are restored afterwards.
                    accountEdit.setText(account.userId);
                    accountEdit.setTag(account);
                    if (!TextUtils.isEmpty(account.newPassword)) {
                        //args为eg用户且保存有密码
                        passwordEdit.setText("********");
                    } else {
                        //args为fb用户或eg用户没有保存密码
                        passwordEdit.setText(null);
                    }
                    //将当前的移到到第一位
                    SavedAccounts.getInstance().moveToFront(position);
                    accountPopup.dismiss();
                }
            });
            holder.closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the row at its bound position, persists the list and refreshes the
                    // rows; the popup closes when the list becomes empty.
                    accounts.remove(position);
                    SavedAccounts.getInstance().saveAccounts();
                    notifyDataSetChanged();
                    if (accounts.size() == 0) {
                        accountPopup.dismiss();
                    }
                }
            });

            return view;
        }

        //返回指定位置的元素
        public SavedAccounts.Account getAccount(int position) {
            return accounts.get(position);
        }

        //类似于元素的id
        @Override
        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return getAccount(position);
        }

        class AccountViewHolder {
            TextView accountText;
            RelativeLayout closeButton;

        }
    }

    /**
     * Tapping a header tab gives it no background and the selected text colour. The other tab gets
     * the eg_new_login_header_selected drawable and the unselected colour, then the dialog
     * navigates to "Login" or "Reg".
     */
    private void initHeaderTabs() {
        LinearLayout leftButton = (LinearLayout) findViewByName(this.rootView, "eg_new_fragment_header_left_btn");
        final ImageView leftImage = (ImageView) findViewByName(this.rootView, "eg_new_fragment_header_left_image");
        final TextView leftText = (TextView) findViewByName(this.rootView, "eg_new_fragment_header_left_tv");
        final LinearLayout rightButton = (LinearLayout) findViewByName(this.rootView, "eg_new_fragment_header_right_btn");
        final ImageView rightImage = (ImageView) findViewByName(this.rootView, "eg_new_fragment_header_right_image");
        final TextView rightText = (TextView) findViewByName(this.rootView, "eg_new_fragment_header_right_tv");
        final int selectedColor = ResUtil.getColor(this.activity, "eg_new_fragment_header_right_tv_selected");
        final int unselectedColor = ResUtil.getColor(this.activity, "eg_new_fragment_header_right_tv_unselected");
        final Drawable selectedBackground = ResUtil.getDrawable(this.activity, "eg_new_login_header_selected");
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                leftButton.setBackground(null);
                leftText.setTextColor(selectedColor);
                rightButton.setBackground(selectedBackground);
                rightText.setTextColor(unselectedColor);
                NewMainDialogActivity.getInstance().navigate("Login");
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rightButton.setBackground(null);
                rightText.setTextColor(selectedColor);
                leftButton.setBackground(selectedBackground);
                leftText.setTextColor(unselectedColor);
                NewMainDialogActivity.getInstance().navigate("Reg");
            }
        });
    }
}
