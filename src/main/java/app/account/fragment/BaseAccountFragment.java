/*
 * Holds the state and login steps shared by the account screens. onCreate captures the hosting
 * activity and its resources, and every helper here reads that field, so they depend on onCreate
 * having run. loginCallback takes a token result and saves it. For login type 1 it goes through
 * the guest-limit check in bindAccount; for other types it fetches user info directly. Both routes
 * end in bindCallback, which records the session, finishes the activity and notifies SdkManager.
 * Subclasses that finish a flow on their own call saveBindAndFinish or finishWithResult.
 */
package app.account.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.data.TokenInfo;
import app.eg.config.AccountStore;
import app.eg.config.LoginManager;
import app.eg.config.NetAccountManager;
import app.eg.config.SavedAccounts;
import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;
import app.login.GoogleLogin;
import app.login.LoginAnalytics;
import callback.PurchaseCallback;
import impl.SdkFacade;
import impl.SdkImpl;

import com.velberia.sdk.activity.NewMainDialogActivity;

@SuppressLint("NewApi")
public class BaseAccountFragment extends Fragment {

    private static String logTag = BaseAccountFragment.class.getSimpleName();

    /**
     * Set in onCreate from getActivity(). The callbacks use it without rechecking; only the two
     * background helpers return early when it is null.
     */
    protected Activity activity;
    /**
     * Stays null if getActivity() returned null in onCreate.
     */
    protected Resources resources;

    //设置返回按钮背景样式
    void setBackButtonStyle(ImageButton back) {
        Drawable eg_new_find_pwd_back_bg = ResUtil.getDrawable(activity, "eg_new_find_pwd_back_bg");
        String localeTag = SdkUtil.getLocaleTag(activity);
        if(!localeTag.equalsIgnoreCase("zh-CN"))
            back.setBackground(eg_new_find_pwd_back_bg);
    }

    /**
     * Turns the resource name into an id through ResUtil, then searches contentView's subtree.
     * findViewById gives null when nothing there has that id.
     */
    protected View findViewByName(View contentView, String name) {
        int resid = ResUtil.getViewId(activity, name);
        return contentView.findViewById(resid);
    }

    //登录方法回调处理
    PurchaseCallback loginCallback = new PurchaseCallback() {

        @Override
        public void onPurchase(int code, TokenInfo token) {
            SdkUtil.log(logTag, logTag + "loginInUI:code=" + code);
            // Dismissed first because each success route either shows its own loading again or
            // navigates away.
            DialogUtil.dismissLoading(activity);
            // Login type 1 goes through bindAccount's guest-limit check; every other type fetches
            // user info straight into bindCallback. Code 2 shows a fixed tip string, and any other
            // code shows the mapped error.
            if (code == 0) {
                LoginManager.getInstance().saveLoginInfo(token, activity);
                int type = SdkManager.getInstance().getLoginType();
                if (type == 1) {
                    bindAccount(token.getUid(), token.getTokenId());
                } else {
                    DialogUtil.showLoading(activity);
                    NetAccountManager.getInstance().getUserInfo(token.getUid(), token.getTokenId(), bindCallback);
                }

                // Analytics records the login type read above, and only for new users.
                if (token.isNewUser()) {
                    LoginAnalytics.logLoginType(type);
                }
            } else if (code == 2) {
                DialogUtil.showMessage(activity, ResUtil.getString(activity, "eg_new_error_get_fb_login_tips"));
            } else {
                DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, code));
            }
        }
    };

    // 绑定回调
    protected SdkFacade.LoginCallback bindCallback = new SdkFacade.LoginCallback() {

        @Override
        public void onLogin(int code, SdkFacade.LoginInfo result) {
            DialogUtil.dismissLoading(activity);
            // On success, login type 1 leaves loggedIn false and increments the guest login count;
            // every other type sets it true. The sessionId comes from AccountStore, and userId is
            // written back to AccountStore as the long uid.
            if (code == 0) {
                SdkManager.getInstance().setAutoLogin(true);
                if (SdkManager.getInstance().getLoginType() == 1) {
                    result.loggedIn = false;
                    LoginManager.getInstance().incrementGuestLoginCount(activity);
                } else {
                    result.loggedIn = true;
                }
                // After a successful fetch, login type 4 also calls GoogleLogin.revokeAccess.
                if (SdkManager.getInstance().getLoginType() == 4) {
                    GoogleLogin.getInstance().revokeAccess();
                }
                result.sessionId = AccountStore.getTokenId(activity);
                AccountStore.setLongUid(activity, result.userId);
                SdkUtil.log(logTag, "relate = " + result.loggedIn + result.userId);
                SdkUtil.log(logTag, "code = " + code + result.loggedIn + result.sessionId + result.token);
                // Here the activity finishes before SdkManager is notified, the same order
                // finishWithResult uses.
                activity.finish();
                SdkManager.getInstance().notifyLoginDone(code, result);
            } else if (code == -4) {
                SdkManager.getInstance().setAutoLogin(false);
                SdkImpl.getInstance().loginWithSavedToken();
                // getActivity() returns null once the fragment is detached, so the message is
                // skipped then even though the cached activity field is still set.
                if (getActivity() != null) {
                    DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(getActivity(), code));
                }
            }  else {
                // Unlike the -4 branch, other codes also raise the logout flag.
                SdkManager.getInstance().setLogoutFlag(true);
                SdkManager.getInstance().setAutoLogin(false);
                if (getActivity() != null) {
                    DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(getActivity(), code));
                }
            }
        }
    };

    /**
     * Saves the account to SavedAccounts with two digests of the raw password: for account "a" and
     * pwd "p" they are md5("pa") and md5("p"), with "0" as the last field. It then turns
     * auto-login on, notifies SdkManager and finishes the activity. The tag "bind" ends by showing
     * the bind confirmation; any other value logs login type 2 to analytics.
     */
    void saveBindAndFinish(String s, String account, String pwd, int code, SdkFacade.LoginInfo result) {
        SavedAccounts.Account acc = new SavedAccounts.Account(account, SdkUtil.md5(pwd + account), SdkUtil.md5(pwd), "0");
        SavedAccounts.getInstance().addAccount(acc);
        SdkManager.getInstance().setAutoLogin(true);
        SdkManager.getInstance().notifyLoginDone(code, result);
        activity.finish();
        //提示
        if ("bind".equals(s)) {
            DialogUtil.showMessage(activity, ResUtil.getString(activity, "eg_new_pay_banding_header"));
        } else {
            LoginAnalytics.logLoginType(2);
        }
    }

    /**
     * Forces login type 1 and auto-login on, then finishes before notifying SdkManager.
     */
    void finishWithResult(int code, SdkFacade.LoginInfo result) {
        SdkManager.getInstance().setAutoLogin(true);
        SdkManager.getInstance().setLoginType(1);
        activity.finish();
        SdkManager.getInstance().notifyLoginDone(code, result);
    }

    /**
     * Returns early when the activity is missing. The ko-KR tag swaps all three drawables for the
     * _kr set, and any other tag keeps the defaults.
     */
    void setRelateButtonBackgrounds(LinearLayout eg, LinearLayout fb, LinearLayout gp) {
        if (activity == null) return;

        String localeTag = SdkUtil.getLocaleTag(activity);
        String egBg = "eg_new_relate_seasun_bg";
        String fbBg = "eg_new_relate_fb_bg";
        String GpBg = "eg_new_relate_gp_bg";

        switch (localeTag) {
            case "ko-KR":
                egBg = "eg_new_relate_seasun_kr";
                fbBg = "eg_new_relate_fb_kr";
                GpBg = "eg_new_relate_gp_kr";
                break;
        }

        eg.setBackground(ResUtil.getDrawable(activity, egBg));
        fb.setBackground(ResUtil.getDrawable(activity, fbBg));
        gp.setBackground(ResUtil.getDrawable(activity, GpBg));

    }

    /**
     * Same locale rule as the relate buttons, plus an optional guest button that is skipped when
     * null.
     */
    void setLoginButtonBackgrounds(LinearLayout eg, LinearLayout fb, LinearLayout gp, LinearLayout guest) {

        if (activity == null) return;

        String localeTag = SdkUtil.getLocaleTag(activity);
        String egBg = "eg_new_login_entry_eg";
        String fbBg = "eg_new_login_etry_fb_bg";
        String GpBg = "eg_google_login_bg";
        String guestBg = "eg_login_switch_guest_bg";

        switch (localeTag) {
            case "ko-KR":
                egBg = "eg_new_login_entry_seasun_kr";
                fbBg = "eg_new_login_entry_fb_kr";
                GpBg = "eg_new_login_entry_gp_kr";
                guestBg = "eg_new_login_entry_guest_kr";
                break;
        }

        eg.setBackground(ResUtil.getDrawable(activity, egBg));

        fb.setBackground(ResUtil.getDrawable(activity, fbBg));
        gp.setBackground(ResUtil.getDrawable(activity, GpBg));
        if (guest != null) {
            guest.setBackground(ResUtil.getDrawable(activity, guestBg));
        }
    }


    /**
     * When the guest limit is reached, no user info is fetched: advShown is cleared and the host
     * navigates to "BindTips". Otherwise the fetch goes to bindCallback with loading shown.
     */
    private void bindAccount(String uid, String tokenId) {
        if (LoginManager.getInstance().isGuestLimitReached(activity)) {
            LoginManager.getInstance().advShown = false;
            NewMainDialogActivity.getInstance().navigate("BindTips");
        } else {
            DialogUtil.showLoading(activity);
            NetAccountManager.getInstance().getUserInfo(uid, tokenId, bindCallback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkUtil.log(logTag, "--->onCreate");
        // Captured once here. If getActivity() is null, resources stays null too.
        activity = getActivity();
        if (activity != null) resources = activity.getResources();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SdkUtil.log(logTag, "--->onActivityCreated");
    }

    /**
     * Only logs and defers to Fragment; subclasses return their own inflated layout instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SdkUtil.log(logTag, "--->onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
