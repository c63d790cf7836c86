/*
 * Drives SDK login. login asks the server for the device's linked account type, then opens the
 * login UI, starts Facebook or Google sign-in, or, on answer 1004, gets a device token. Sign-in
 * results reach loginListener, which saves the token through AccountStore and fetches user info
 * with codeListener as callback. codeListener reports the outcome to SdkManager, retries some
 * failures, and for device-token logins enforces the configured guest login limit before asking
 * the user to bind an account. One shared instance holds the retry counter and public login flags.
 */
package app.eg.config;

import android.app.Activity;

import app.data.TokenInfo;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;
import app.login.LoginAnalytics;
import app.login.FacebookLogin.FbUser;
import app.login.GoogleLogin.GoogleUser;
import callback.PurchaseCallback;
import callback.ProgressCallback;
import impl.SdkFacade;
import impl.SdkImpl;

public class LoginManager {
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static LoginManager instance = null;
    // attempt counter for the retry handling in codeListener
    private int retryCount = 1;
    public FbUser fbUser;
    public TokenInfo loginInfo;
    public GoogleUser googleUser;
    public boolean forceLogin = false;
    /**
     * True when handleBindResult showed the bind tips after a successful user-info fetch, false
     * when loginWithToken showed them before any fetch.
     */
    public boolean advShown = false;

    /**
     * Receives the results of device-token, Facebook and Google sign-in.
     */
    private PurchaseCallback loginListener = new PurchaseCallback() {
        @Override
        public void onPurchase(final int code, final TokenInfo data) {
            final Activity mainAct = SdkImpl.getInstance().getActivity();
            DialogUtil.dismissProgress(mainAct);
            if (code == 0) {
                // The token is saved before the follow-up call so codeListener can copy it into
                // info.sessionId.
                saveLoginInfo(data, mainAct);
                SdkUtil.log("LoginMgr", "uid = " + data.getUid() + " token = " + data.getTokenId());
                int logType = SdkManager.getInstance().getLoginType();
                // Type 1 is set by startLogin for the device-token path; it checks the guest limit
                // before fetching user info, while other types fetch it directly.
                if (logType == 1) {
                    loginWithToken(mainAct, data.getUid(), data.getTokenId());
                } else {
                    loginWithAccount(data.getUid(), data.getTokenId());
                }
                if (data.isNewUser()) {
                    LoginAnalytics.logLoginType(logType);
                }
            } else {
                // Code 2 gets a Facebook-specific tip; every other failure is turned into a
                // message by ErrorUtil.
                if (code == 2) {
                    DialogUtil.showErrorDialog(mainAct, ResUtil.getString(mainAct, "eg_new_error_get_fb_login_tips"));
                } else {
                    DialogUtil.showErrorDialog(mainAct, ErrorUtil.getErrorMessage(mainAct, code));
                }
            }
        }
    };

    public void saveLoginInfo(final TokenInfo data, final Activity mainAct) {
        AccountStore.setTokenId(mainAct, data.getTokenId());
        // The timestamp is stored as decimal text, the form in which AccountStore keeps session
        // values.
        AccountStore.setTokenExpireTime(mainAct, String.valueOf(data.getTimestamp()));
        AccountStore.setLongUid(mainAct, data.getUid());
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The progress dialog stays open until codeListener dismisses it when getUserInfo answers.
     */
    public void loginWithAccount(final String uid, final String tokenId) {
        final Activity mainAct = SdkImpl.getInstance().getActivity();
        if (mainAct != null) {
            DialogUtil.showProgress(mainAct);
        }
        NetAccountManager.getInstance().getUserInfo(uid, tokenId, codeListener);
    }

    public boolean isGuestLimitReached(final Activity mainAct) {
        // True only when the stored count is strictly greater than bind_times; with the default 3,
        // counts 0 to 3 pass and 4 hits the limit. Integer.valueOf throws on a non-numeric
        // bind_times.
        return (AccountStore.getGuestLoginCount(mainAct) > Integer.valueOf(AccountStore.getBindTimes(mainAct)));
    }

    private SdkFacade.LoginCallback codeListener = new SdkFacade.LoginCallback() {

        @Override
        public void onLogin(int result, SdkFacade.LoginInfo info) {
            final Activity mainAct = SdkImpl.getInstance().getActivity();

            if (mainAct != null) {
                DialogUtil.dismissProgress(mainAct);
            }
            // On success the session id comes from the token loginListener stored, and the
            // server's user id replaces the stored long uid.
            if (result == 0) {
                SdkManager.getInstance().setAutoLogin(true);
                info.sessionId = AccountStore.getTokenId(mainAct);
                AccountStore.setLongUid(mainAct, info.userId);
                SdkUtil.log("LoginMgr", "code = " + result + info.loggedIn + info.sessionId + info.token);
                int logType = SdkManager.getInstance().getLoginType();
                // Device-token logins are reported through handleBindResult with loggedIn false,
                // so the guest limit can hold back the notification; other types are reported as
                // logged in at once.
                if (logType == 1) {
                    info.loggedIn = false;
                    handleBindResult(mainAct, result, info);

                } else {
                    info.loggedIn = true;
                    SdkManager.getInstance().notifyLoginDone(result, info);
                }
            } else if (result == -4) {
                // retryCount starts at 1 and is only raised or reset to 1, so the else branch runs
                // whenever it is below 3: failures one and two rerun loginByType (count 1 to 2 to
                // 3), the third gives up, reports 2 with null info and resets the count.
                if (retryCount >= 3) {
                    SdkManager.getInstance().setAutoLogin(false);
                    SdkManager.getInstance().setLogoutFlag(true);
                    SdkManager.getInstance().notifyLoginDone(2, null);
                    DialogUtil.showErrorDialog(mainAct, ErrorUtil.getErrorMessage(mainAct, result));
                    retryCount = 1;
                } else if (retryCount > 0) {
                    SdkManager.getInstance().loginByType(SdkManager.getInstance().loginListener);
                    retryCount++;
                }
            } else if (result == 2) {
                // Result 2 uses the same count but reports failure to the caller on the first two
                // attempts, and on the third only shows the error and resets, with no further
                // notifyLoginDone.
                if (retryCount >= 3) {
                    SdkManager.getInstance().setAutoLogin(false);
                    SdkManager.getInstance().setLogoutFlag(true);
                    DialogUtil.showErrorDialog(mainAct, ErrorUtil.getErrorMessage(mainAct, result));
                    retryCount = 1;
                }else if(retryCount > 0){
                    SdkManager.getInstance().notifyLoginDone(2, null);
                    retryCount ++;
                }
            } else {
                // Any other result ends the attempt at once and leaves retryCount unchanged.
                SdkManager.getInstance().setLogoutFlag(true);
                SdkManager.getInstance().setAutoLogin(false);
                DialogUtil.showErrorDialog(mainAct, ErrorUtil.getErrorMessage(mainAct, result));
                SdkManager.getInstance().notifyLoginDone(2, null);
            }
        }
    };

    /**
     * At the limit the caller is not notified and the count is not raised; bind tips show instead.
     * With bind_times 3 and a count starting at 0, logins one to four notify and raise the count
     * to 4, and the fifth shows the tips.
     */
    private void handleBindResult(final Activity mainAct, int result, SdkFacade.LoginInfo info) {
        if (isGuestLimitReached(mainAct)) {
            advShown = true;
            SdkManager.getInstance().showBindTips();
        } else {
            SdkManager.getInstance().notifyLoginDone(result, info);
            incrementGuestLoginCount(mainAct);
        }
    }

    /**
     * The flag is set on the shared instance before SdkManager.startRelated runs.
     */
    public void startForceLogin(SdkFacade.LoginCallback listener) {
        getInstance().forceLogin = true;
        SdkManager.getInstance().startRelated(listener);
    }

    /**
     * Sets the logout flag and turns auto-login off before the network logout, then hands listener
     * to SdkManager.cancelLogin.
     */
    public void logout(SdkFacade.LoginCallback listener) {
        SdkManager.getInstance().setLogoutFlag(true);
        SdkManager.getInstance().setAutoLogin(false);
        NetAccountManager.getInstance().logout();
        SdkManager.getInstance().cancelLogin(listener);
    }

    /**
     * Code 0 carries the linked account type for handleNextStep and code 1004 switches to the
     * device-token login; other codes only show an error, and listener gets no callback here.
     */
    public void login(final SdkFacade.LoginCallback listener) {
        final Activity activity = SdkImpl.getInstance().getActivity();
        DialogUtil.showProgress(activity);

        NetAccountManager.getInstance().getRelateTypeByDeviceId(activity, new ProgressCallback() {
            @Override
            public void onProgress(int code, int type) {
                DialogUtil.dismissProgress(activity);
                if (code == 0) {
                    handleNextStep(type, listener);
                } else if (code == 1004) {
                    startLogin();
                } else {
                    DialogUtil.showErrorDialog(activity, ErrorUtil.getErrorMessage(activity, code));
                }
            }
        });
    }

    public String getDeviceId() {
        String devId = SdkUtil.getAdvertiseIdOrFetch(SdkImpl.getInstance().getActivity());
        // Null when no id comes back or the returned text contains the CannotGetDeviceId marker.
        if (devId == null || devId.contains("CannotGetDeviceId")) {
            return null;
        } else {
            return devId;
        }
    }

    /**
     * The type is stored first because loginListener and codeListener later branch on it; 2 opens
     * the login UI, 3 calls NetAccountManager.loginFacebook, 4 calls loginGoogle, and any other
     * value only records the type.
     */
    public void handleNextStep(int relatedType, SdkFacade.LoginCallback listener) {
        SdkManager.getInstance().setLoginType(relatedType);
        if (relatedType == 2) {
            SdkManager.getInstance().showLogin(listener);
        } else if (relatedType == 3) {
            unregisterListener();
        } else if (relatedType == 4) {
            unregisterLogin();
        }
    }

    private void startLogin() {
        // Type 1 marks the device-token path, which loginListener routes through loginWithToken.
        SdkManager.getInstance().setLoginType(1);
        final Activity mainAct = SdkImpl.getInstance().getActivity();
        DialogUtil.showProgress(mainAct);
        NetAccountManager.getInstance().getTokenDevice(loginListener);
    }

    private void unregisterLogin() {
        NetAccountManager.getInstance().loginGoogle(loginListener);
    }

    public void unregisterListener() {
        NetAccountManager.getInstance().loginFacebook(loginListener);
    }

    public void incrementGuestLoginCount(Activity mainAct) {
        // Reads and then writes, so each call raises the stored count by one.
        int count = AccountStore.getGuestLoginCount(mainAct);
        AccountStore.setGuestLoginCount(mainAct, count + 1);
    }

    public void cancelLogin() {
        NetAccountManager.getInstance().resetDevice();
    }

    private void loginWithToken(final Activity mainAct, final String uid, final String token) {
        // Checks the limit before the user-info request; unlike handleBindResult it clears
        // advShown and sends no request.
        if (isGuestLimitReached(mainAct)) {
            advShown = false;
            SdkManager.getInstance().showBindTips();
        } else {
            loginWithAccount(uid, token);
        }
    }
}
