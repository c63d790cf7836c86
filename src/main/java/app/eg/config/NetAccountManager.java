/*
 * Wraps the SDK's server calls for accounts, third-party login, payment orders, store keys and ad
 * configuration. Almost every method builds a fresh parameter map and adds the device id from
 * LoginManager when one exists. It signs the map with SdkUtil.buildSignedQuery as the last step
 * and sends it through HttpUtil inside a Runnable handed to AsyncRunner, then turns the reply into
 * a result object with JsonParser. Results go back through the caller's callback and, for logins
 * and payments, into shared state: LoginManager.loginInfo, SdkManager.loginResult, the PayManager
 * params map and the static rechargeOrderId. The three handle*Pay methods are the exception and
 * run their request on the calling thread.
 */
package app.eg.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ads.manager.AdConfigParser;
import app.plugin.SdkConfig;
import app.plugin.util.SdkLog;
import app.login.FacebookLogin;
import app.login.FacebookLogin.LoginCallback;
import app.login.FacebookLogin.FbUser;
import app.login.GoogleLogin;
import app.login.GoogleLogin.GoogleLoginCallback;
import app.login.GoogleLogin.GoogleUser;
import callback.AccountCallback;
import callback.ProgressCallback;
import callback.PurchaseCallback;
import callback.ProfileCallback;
import callback.StateCallback;
import impl.SdkImpl;
import impl.SdkFacade;
import impl.SdkFacade.LoginInfo;
import app.data.Profile;
import app.data.Batch;
import app.data.TokenInfo;
import app.data.Session;
import app.eg.util.AsyncRunner;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.HttpUtil;
import app.eg.util.JsonParser;
import app.eg.util.SdkUtil;
import app.iap.onestore.billing.OneStorePurchase;
import com.velberia.sdk.pay.gp.Purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-call state of its own apart from the static fields. Each request reads the app id,
 * channel and login data from SdkImpl, LoginManager and PayManager inside its Runnable, so the
 * values present when the Runnable runs are the ones sent.
 */
public class NetAccountManager {
    private static NetAccountManager instance = null;
    private static String TAG = "NetWorkMgr";
    /**
     * Indexed by ApiResult: entry 0 is the message for setNetworkError and entry 1 the one for
     * setServerError, so reordering the array swaps the two texts.
     */
    private static String[] errorMessages = new String[]{"please check your network", "server is error"};
    /**
     * Stays "-100" until requestRechargeOrderId gets a reply with state 0, then holds that reply's
     * nonce. Later failed replies leave it untouched, so it can still carry the id from an earlier
     * successful request.
     */
    public static String rechargeOrderId = "-100";

    /**
     * Returns the one shared instance, building it on the first call; later calls return that same
     * object.
     */
    public static NetAccountManager getInstance() {
        if (instance == null) {
            instance = new NetAccountManager();
        }
        return instance;
    }

    /**
     * Token variant of the Facebook login: after the Facebook wrapper succeeds it exchanges the
     * result for an SDK access token via getTokenByFacebook. The overload taking a ResultCallback
     * binds the account to the current user instead.
     */
    public void loginFacebook(final PurchaseCallback callback) {
        // Clears the previous SdkManager login result before the new attempt, so no stale result
        // remains if this login fails.
        SdkManager.getInstance().loginResult = null;
        FacebookLogin.getInstance().login(false, new LoginCallback() {
            @Override
            public void onLoginResult(FbUser user, int result) {
                SdkUtil.log(TAG, "loginFb result:" + result);
                // Success needs code 0, a non-null user and a non-empty token all at once. Any
                // miss, for example code 0 with an empty token, takes the failure branch. The
                // token and name are read through static FbUser members, not from the user object
                // passed in.
                if (result == 0 && user != null && FbUser.getToken() != null && FbUser.getToken().length() > 0) {
                    // The Facebook token itself is what gets sent to the server as facebook_id.
                    String uid = FbUser.getToken();
                    getTokenByFacebook(uid, FbUser.name, callback);
                } else {
                    // A failed Facebook step is reported as code 2 with a null token, without any
                    // request to the SDK server.
                    callback.onPurchase(2, null);
                }
            }
        });
    }

    /**
     * Posts the Facebook identity along with the device and app fields. The parsed token goes into
     * LoginManager.loginInfo when its code is 0 and null goes there otherwise; the callback then
     * gets that code and the token object.
     */
    public void getTokenByFacebook(final String uid, final String nickname, final PurchaseCallback callback) {
        Log.d(TAG, "getTokenByFb....");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                SdkImpl sdk = SdkImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                // Added first, but like every field it only counts toward the sign because it is
                // in the map before buildSignedQuery runs.
                addDeviceId(params);
                params.put("facebook_id", uid);
                params.put("nickname", nickname);
                params.put("app_id", sdk.getAppId());
                params.put("client_plat", "android");
                params.put("phone_model", SdkUtil.getDeviceModelInfo());
                params.put("app_channel", sdk.channelId);
                // The sign is computed over every field already in the map, so this put must stay
                // last; a field added after it would not be covered by the sign.
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/auth/facebook", params, "UTF-8");
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/auth/facebook result = " + json);
                TokenInfo access = JsonParser.parseAccessToken(json);
                // A non-zero code sets loginInfo to null, so a failed login also drops any token
                // held from before.
                LoginManager.getInstance().loginInfo = access.getCode() == 0 ? access : null;
                if (callback != null) {
                    callback.onPurchase(access.getCode(), access);
                }
            }
        });
    }

    /**
     * Links a Facebook account to the logged-in SDK user. appendCommonParams adds app_id and, when
     * a token is stored, its uid, which names the account being linked.
     */
    private void bindFacebook(final String uid, final String nickname, final ResultCallback callback) {
        Log.d(TAG, "binding2Fb....");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                addDeviceId(params);
                params.put("facebook_id", uid);
                params.put("nickname", nickname);
                params = appendCommonParams(params);
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/new_relate/facebook", params, "UTF-8");
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/new_relate/facebook result = " + json);
                // When parseUid returns null the callback is skipped entirely, so callers cannot
                // count on always hearing back.
                ApiResult apiResult = JsonParser.parseUid(json);
                if ((callback != null) && (apiResult != null)) {
                    callback.onResult(apiResult.code, apiResult);
                }
            }
        });
    }

    /**
     * Bind variant of the Google login: after a successful sign-in it calls bindGoogle with the
     * Google id, token and name. A failed sign-in is reported as code 2 with a null result.
     */
    public void loginGoogle(final ResultCallback callback) {
        GoogleLogin.getInstance().login(false, new GoogleLoginCallback() {
            @Override
            public void onLoginResult(GoogleUser user, int code) {
                // Same success test as the Facebook flow: code 0, a user object and a non-empty id
                // read from the static GoogleUser accessors.
                if (code == 0 && user != null && GoogleUser.getId() != null && GoogleUser.getId().length() > 0) {
                    String uid = GoogleUser.getId();
                    String idtoken = GoogleUser.getToken();
                    SdkUtil.log(TAG, "uid = " + uid);
                    bindGoogle(uid, idtoken, GoogleUser.name, callback);
                } else {
                    callback.onResult(2, null);
                }
            }
        });

    }


    /**
     * Exchanges a Google account id and nickname for an SDK access token. Unlike the Facebook
     * version, it checks the parsed token for null before writing LoginManager.loginInfo.
     */
    public void getTokenByGoogle(final String uid, final String idToken, final String nickname, final PurchaseCallback callback) {
        Log.d(TAG, "getTokenByGp....");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                SdkImpl sdk = SdkImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                addDeviceId(params);
                params.put("google_user_id", uid);
                params.put("google_nickname", nickname);
                params.put("app_id", sdk.getAppId());
                params.put("client_plat", "android");
                params.put("phone_model", SdkUtil.getDeviceModelInfo());
                params.put("app_channel", sdk.channelId);
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/auth/google_play", params, "UTF-8");
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/auth/google_play result = " + json);
                TokenInfo access = JsonParser.parseAccessToken(json);
                if (access != null) {
                    LoginManager.getInstance().loginInfo = access.getCode() == 0 ? access : null;
                }

                if (callback != null) {
                    callback.onPurchase(access.getCode(), access);
                }
            }
        });
    }

    /**
     * Links a Google account to the current user. Here the device id is added after the common
     * fields, which is still before signing, so it is covered.
     */
    private void bindGoogle(final String uid, final String idToken, final String nickname, final ResultCallback callback) {

        Log.d(TAG, "bind2Google.....");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("google_user_id", uid);
                params.put("google_nickname", nickname);
                // appendCommonParams returns the same non-null map it was given, now holding
                // app_id and the uid of the stored token.
                params = appendCommonParams(params);
                addDeviceId(params);
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String content = HttpUtil.post("https://api.sdkservice.example/uout/new_relate/google_play", params, "UTF-8");
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/new_relate/google_play result= " + content);
                ApiResult info = JsonParser.parseUid(content);
                if (callback != null && info != null) {
                    callback.onResult(info.code, info);
                }
            }

        });
    }

    /**
     * Registers an email account and treats the reply as a login, like the other auth calls: a
     * code of 0 stores the returned token in LoginManager.loginInfo and any other code clears it.
     */
    public void registerAccount(final String account, final String password, final PurchaseCallback callback) {
        Log.d(TAG, "registAcc....");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                SdkImpl sdk = SdkImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                addDeviceId(params);
                params.put("email", account);
                params.put("password", password);
                params.put("app_id", sdk.getAppId());
                params.put("client_plat", "android");
                params.put("phone_model", SdkUtil.getDeviceModelInfo());
                params.put("app_channel", sdk.channelId);
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/auth/regist", params, "UTF-8");
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/auth/regist result = " + json);
                TokenInfo access = JsonParser.parseAccessToken(json);
                LoginManager.getInstance().loginInfo = access.getCode() == 0 ? access : null;
                if (callback != null) {
                    callback.onPurchase(access.getCode(), access);
                }
            }

        });
    }

    //发送获取用户信息

    public void getUserInfo(final String uid, final String token, final SdkFacade.LoginCallback callback) {
        // Fetches the profile for a uid and access token with a signed GET. SdkManager.loginResult
        // is set to the profile only for error code 0 and cleared otherwise, while the callback
        // always receives the parsed profile and its code.
        Log.d(TAG, "getUserInfo....");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                SdkImpl sdk = SdkImpl.getInstance();
                Map<String, String> param = new HashMap<String, String>();
                addDeviceId(param);
                param.put("uid", uid);
                param.put("access_token", token);
                param.put("app_id", sdk.getAppId());
                param.put("client_plat", "android");
                param.put("phone_model", SdkUtil.getDeviceModelInfo());
                param.put("app_channel", sdk.channelId);
                param.put("sign", SdkUtil.buildSignedQuery(param));
                // The signed fields travel as a query string built by HttpUtil for a GET, not as a
                // form body.
                String json = HttpUtil.get("https://api.sdkservice.example/uout/info/get" + HttpUtil.buildQueryString("GET", param, "UTF-8"));
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/info/get result = " + json);
                LoginInfo profile = JsonParser.parseUserProfile(json);
                LoginInfo info = profile.errorCode == 0 ? profile : null;
                SdkManager.getInstance().loginResult = info;
                if (callback != null) {
                    callback.onLogin(profile.errorCode, profile);
                }
            }

        });
    }

    /**
     * Logs in by login name and password on the gameusersdk user service, also sending
     * old_password and a type. The parsed info is stored in SdkManager.loginResult only when
     * errorCode is 0, and cleared otherwise.
     */
    public void doLogin(final String loginName, final String password, final String oldPassword, final String type, final SdkFacade.LoginCallback callback) {
        Log.d(TAG, "doLogin .....");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                SdkImpl sdk = SdkImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("login_name", loginName);
                params.put("password", password);
                params.put("old_password", oldPassword);
                params.put("os", "android");
                params.put("phone_pattern", "android");
                params.put("platform_id", sdk.channelId);
                params.put("type", type);
                addDeviceId(params);
                params.put("app_id", sdk.getAppId());
                params.put("phone_model", SdkUtil.getDeviceModelInfo());
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.post("https://api.sdkservice.example/gameusersdk/user/login", params, "UTF-8");
                SdkUtil.log(TAG, "doLogin https://api.sdkservice.example/gameusersdk/user/login " + json);
                LoginInfo info = JsonParser.parseUserInfo(json);
                // Set after parsing whatever the outcome, so every result from this path reports
                // guest as false.
                info.guest = false;
                SdkManager.getInstance().loginResult = info.errorCode == 0 ? info : null;
                if (callback != null) {
                    callback.onLogin(info.errorCode, info);
                }
            }
        });
    }

    /**
     * 发送登录
     */
    public void getTokenAccount(final String account, final String pw, final PurchaseCallback callback) {
        // Email login: posts the address and password with the device fields. On code 0 it stores
        // the returned token in LoginManager.loginInfo, and any other code clears it.
        Log.d(TAG, "getTokenAccount....");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                SdkImpl sdk = SdkImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                addDeviceId(params);
                params.put("email", account);
                params.put("password", pw);
                params.put("app_id", sdk.getAppId());
                params.put("client_plat", "android");
                params.put("phone_model", SdkUtil.getDeviceModelInfo());
                params.put("app_channel", sdk.channelId);
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/auth/email", params, "UTF-8");
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/auth/email result = " + json);
                TokenInfo access = JsonParser.parseAccessToken(json);
                LoginManager.getInstance().loginInfo = access.getCode() == 0 ? access : null;
                if (callback != null) {
                    callback.onPurchase(access.getCode(), access);
                }
            }

        });
    }

    /**
     * Sends a logout request and reports nothing back. It neither inspects the reply nor changes
     * LoginManager.loginInfo itself.
     */
    public void logout() {
        Log.d(TAG, "loginout....");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                // With no stored token only the sign is sent, computed over an empty map.
                TokenInfo access = LoginManager.getInstance().loginInfo;
                if (access != null) {
                    params.put("access_token", access.getTokenId());

                }
                // Added even when the map is empty, so the request always carries at least the
                // sign field.
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/auth/logout", params, "UTF-8");
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/auth/logout result = " + json);
            }
        });
    }

    /**
     * 绑定账户
     */
    public void bindAccount(final String account, final String pw, final ResultCallback callback) {
        // Links an email and password to the current user. appendCommonParams supplies app_id and
        // the uid of the stored token.
        Log.d(TAG, "bind2Account....");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", account);
                params.put("password", pw);
                // Reassigning is only needed for the null case; for this non-null map the same
                // object comes back.
                params = appendCommonParams(params);
                addDeviceId(params);
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String content = HttpUtil.post("https://api.sdkservice.example/uout/new_relate/email", params, "UTF-8");
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/new_relate/email result = " + content);
                ApiResult info = JsonParser.parseUid(content);
                if (callback != null && info != null) {
                    callback.onResult(info.code, info);
                }
            }
        });
    }

    /**
     * Adds device_id only when LoginManager reports one. A request built before a device id exists
     * goes out without the field rather than with a null value.
     */
    private void addDeviceId(Map<String, String> params) {
        String deviceId = LoginManager.getInstance().getDeviceId();
        if (deviceId != null) {
            params.put("device_id", deviceId);
        }
    }

    /**
     * Adds app_id and, when LoginManager holds a token, its uid, then returns the same map. A null
     * argument yields a new empty map without either field.
     */
    private Map<String, String> appendCommonParams(Map<String, String> params) {
        if (params == null)
            return new HashMap<String, String>();
        params.put("app_id", SdkImpl.getInstance().getAppId());

        TokenInfo access = LoginManager.getInstance().loginInfo;
        if (access != null) {
            params.put("uid", access.getUid());
        }

        return params;
    }


    /*
     * 发送注册
     */

    public void bindRegister(final String username, final String pwd, final ResultCallback callback) {
        // Registers a username and password and links them to the account SdkImpl currently holds.
        // When a login exists, that account's userId goes out as uid and its sessionId as
        // access_token.
        Log.d(TAG, "doBindingRegister .....");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                SdkImpl sdk = SdkImpl.getInstance();
                LoginInfo info = sdk.getLoginInfo();
                Map<String, String> param = new HashMap<String, String>();
                param.put("username", username);
                param.put("password", pwd);
                if (info != null) {
                    param.put("uid", info.userId);
                    param.put("access_token", info.sessionId);
                }
                param.put("platform_id", sdk.channelId);
                param.put("phone_pattern", "android");
                addDeviceId(param);
                param.put("app_id", sdk.getAppId());
                param.put("phone_model", SdkUtil.getDeviceModelInfo());
                param.put("sign", SdkUtil.buildSignedQuery(param));
                String json = HttpUtil.post("https://api.sdkservice.example/gameusersdk/user/regist_bind", param, "UTF-8");
                SdkUtil.log(TAG, "doBindingRegister https://api.sdkservice.example/gameusersdk/user/regist_bind " + json);
                ApiResult apiResult = JsonParser.parseUid(json);
                if (callback != null) {
                    callback.onResult(apiResult.code, apiResult);
                }
            }
        });


    }

    /**
     * 获取邮箱验证码
     */
    public void sendVerificationCode(final String account, final ResultCallback callback) {
        // Asks the server to mail a verification code to the given address; only the email and the
        // sign are sent.
        Log.d(TAG, "getCheckYZM email = " + account);

        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("email", account);
                // Signed over the single email field, so the sign differs for each address.
                param.put("sign", SdkUtil.buildSignedQuery(param));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/auth/send_code", param, "UTF-8");
                SdkUtil.log(TAG, "doCheckYZM https://api.sdkservice.example/uout/auth/send_code " + json);
                ApiResult result = JsonParser.parseUid(json);
                if (callback != null && result != null) {
                    callback.onResult(result.code, result);
                }
            }

        });
    }

    /**
     * 验证码验证
     */

    public void checkVerificationCode(final String account, final String code, final ResultCallback callback) {
        // Checks a code the user entered against the one sent to the email; the server's verdict
        // arrives as the ApiResult code.
        Log.d(TAG, "doCheckYZM account = " + account);

        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("email", account);
                param.put("code", code);
                param.put("sign", SdkUtil.buildSignedQuery(param));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/auth/check_code", param, "UTF-8");
                SdkUtil.log(TAG, "doCheckYZM https://api.sdkservice.example/uout/auth/check_code " + json);
                ApiResult result = JsonParser.parseUid(json);
                if (callback != null && result != null) {
                    callback.onResult(result.code, result);
                }
            }
        });
    }

    /**
     * 发送重置密码
     */

    public void changePasswordByEmail(final String account, final String pwd, final ResultCallback callback) {
        // Resets the password for an account. The account value goes out under the uid field and
        // the new password under new_pw.
        Log.d(TAG, "doChgPwdByEmail account = " + account);

        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", account);
                params.put("new_pw", pwd);
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/auth/reset_pw", params, "UTF-8");
                SdkUtil.log(TAG, "doChgPwdByEmail https://api.sdkservice.example/uout/auth/reset_pw " + json);
                ApiResult result = JsonParser.parseUid(json);
                if (callback != null && result != null) {
                    callback.onResult(result.code, result);
                }
            }

        });
    }

    /**
     * Package-private query for the count of new FAQ messages for the current user. Unlike the
     * other GET calls it builds the URL with HttpUtil.appendQuery, and it reads the reply with
     * parseResultInfo.
     */
    void getNewMessageNumber(final ResultCallback callback) {
        Log.d(TAG, "doGetNewMsgNum...");

        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                LoginInfo info = SdkImpl.getInstance().getLoginInfo();
                if (info != null) {
                    params.put("uid", info.userId);
                }

                params.put("sign", SdkUtil.buildSignedQuery(params));
                // uid is present only when SdkImpl has login info; without it the query carries
                // just the sign.
                String json = HttpUtil.get(HttpUtil.appendQuery("https://api.sdkservice.example/uout/other/getFaqNewMessageNumber", params));
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/other/getFaqNewMessageNumber  " + json);
                ApiResult result = JsonParser.parseResultInfo(json);
                if (callback != null && result != null) {
                    callback.onResult(result.code, result);
                }
            }
        });
    }


    /*****************
     * 恢复发送支付订单
     ******************/
    public void resumePurchase(final String orderId, final ResultCallback callback) {

        // Asks the server to complete a pending order by id, sending the current userId, the app
        // id and the channel. The reply code reaches the callback unless parsing gives null.
        Log.d(TAG, "doResumeEGPoint ...... orderId = " + orderId);
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                SdkImpl sdk = SdkImpl.getInstance();
                LoginInfo info = sdk.getLoginInfo();
                Map<String, String> param = new HashMap<String, String>();
                if (info != null) {
                    param.put("uid", info.userId);
                }
                param.put("order_id", orderId);
                param.put("app_id", sdk.getAppId());
                param.put("platform_id", sdk.channelId);
                param.put("sign", SdkUtil.buildSignedQuery(param));
                String json = HttpUtil.post("https://api.sdkservice.example/pout/p_order/purchase_order/sg_pay", param, "UTF-8");
                SdkUtil.log(TAG, "doResumeEGPoint https://api.sdkservice.example/pout/p_order/purchase_order/sg_pay " + json);
                ApiResult result = JsonParser.parseUid(json);
                if (callback != null && result != null) {
                    callback.onResult(result.code, result);
                }
            }
        });

    }

    /**
     * Looks up the server price for the goods_id currently in PayManager.params. On code 0 the
     * reply's message is written back into that same shared map as server_price.
     */
    public void getPayPrice(final ResultCallback callback) {
        Log.d(TAG, "dogetPayPrice.........");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = PayManager.getInstance().params;
                Map<String, String> params = new HashMap<String, String>();
                // The shared map keys the item as goods_id, while this request names the field
                // good_id.
                params.put("good_id", map.get("goods_id"));
                params.put("app_id", SdkImpl.getInstance().getAppId());
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.get("https://api.sdkservice.example/pout/info/good/price" + HttpUtil.buildQueryString("GET", params, "UTF-8"));
                SdkUtil.log(TAG, "dogetPayPrice  https://api.sdkservice.example/pout/info/good/price" + json);
                ApiResult result = JsonParser.parseResultInfo(json);
                int code = result.code;
                if (result != null && code == 0) {
                    map.put("server_price", result.message);
                }

                if (callback != null && result != null) {
                    callback.onResult(code, result);
                }
            }
        });
    }

    /*****
     * 购买EG订单
     *****/
    public void getPurchaseOrderId(final String orderType, final ResultCallback callback) {
        // Creates a payment order from the logged-in account and the purchase fields held in
        // PayManager.params. The account's token goes out as cp_uid and its sessionId as
        // access_token. The role, goods, description, server and notify URL fields are copied only
        // when that map exists.
        Log.d(TAG, "doGetPurchaseOrderId ......");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                SdkImpl sdk = SdkImpl.getInstance();
                sdk.getActivity();
                LoginInfo info = SdkImpl.getInstance().getLoginInfo();
                // This is the same shared map that getPayPrice and requestRechargeOrderId write
                // server_price into.
                Map<String, String> map = PayManager.getInstance().params;
                Map<String, String> param = new HashMap<String, String>();
                if (info != null) {
                    param.put("uid", info.userId);
                    param.put("cp_uid", info.token);
                    param.put("access_token", info.sessionId);

                }
                param.put("order_type", orderType);
                if (map != null) {
                    param.put("role_id", map.get("role_id"));
                    param.put("goods_id", map.get("goods_id"));
                    param.put("pay_description", map.get("pay_description"));
                    param.put("server_id", map.get("server_id"));
                    param.put("notify_cp_url", map.get("notify_cp_url"));
                }
                param.put("app_id", sdk.getAppId());
                param.put("app_channel", sdk.channelId);
                param.put("client_plat", "android");
                param.put("phone_model", SdkUtil.getDeviceModelInfo());

                addDeviceId(param);
                param.put("sign", SdkUtil.buildSignedQuery(param));
                String json = HttpUtil.post("https://api.sdkservice.example/pout/p_order/create", param, "UTF-8");
                SdkUtil.log(TAG, "doGetPurchaseOrderId https://api.sdkservice.example/pout/p_order/create " + json);
                ApiResult apiResult = JsonParser.parseOrderId(json);
                if (callback != null && apiResult != null) {
                    callback.onResult(apiResult.code, apiResult);
                }
            }

        });

    }

    /**
     * Requests the pre-payment data for the current goods. A reply with state 0 updates two shared
     * values: rechargeOrderId takes the reply's nonce, and PayManager.params gets its token as
     * server_price. The callback receives the parsed Session whenever parsing returned one,
     * whatever its state.
     */
    public void requestRechargeOrderId(final ProfileCallback callback) {
        Log.d(TAG, "doRequestRechargeOrderId ......");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                SdkImpl sdk = SdkImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> map = PayManager.getInstance().params;
                LoginInfo info = sdk.getLoginInfo();
                if (map != null) {
                    params.put("good_id", map.get("goods_id"));
                }
                if (info != null) {
                    params.put("uid", info.userId);
                    params.put("access_token", info.sessionId);
                }
                addDeviceId(params);
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.get("https://api.sdkservice.example/pout/info/sg_pay/pre_data" + HttpUtil.buildQueryString("GET", params, "UTF-8"));
                SdkUtil.log(TAG, "doRequestEGPoint https://api.sdkservice.example/pout/info/sg_pay/pre_data " + json);
                Session recharge = JsonParser.parsePriceInfo(json);
                if (recharge != null && recharge.getState() == 0) {
                    // A reply with any other state leaves both the order id and server_price
                    // unchanged.
                    rechargeOrderId = recharge.getNonce();
                    if (map != null) {
                        map.put("server_price", recharge.getToken());
                    }
                }
                if (callback != null && recharge != null) {
                    callback.onProfile(recharge);
                }
            }
        });
    }

    /**
     * Fetches ad data for the app and channel and passes the parsed batch with its code to the
     * StateCallback.
     */
    public void getAdvertiseData(final StateCallback callback) {

        Log.d(TAG, "getAdvertiseData......");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                SdkImpl impl = SdkImpl.getInstance();
                Map<String, String> param = new HashMap<String, String>();
                param.put("app_id", impl.getAppId());
                param.put("app_channel", impl.channelId);
                param.put("client_plat", "android");
                param.put("sign", SdkUtil.buildSignedQuery(param));
                String json = HttpUtil.get("https://api.sdkservice.example/uout/ad/get" + HttpUtil.buildQueryString("GET", param, "UTF-8"));
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/ad/get" + json);
                Batch batch = JsonParser.parseAdInfo(json);
                if (callback != null) {
                    callback.onState(batch.getCode(), batch);
                }
            }
        });
    }

    /**
     * Asks the server to reset the record for this device, identified by the advertising id that
     * SdkUtil returns or fetches. Nothing is reported back.
     */
    public void resetDevice() {
        Log.d(TAG, "resetDevice.... ");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", SdkUtil.getAdvertiseIdOrFetch(SdkImpl.getInstance().getActivity()));
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/test/device/reset", params, "UTF-8");
                SdkUtil.log(TAG, "resetDevice https://api.sdkservice.example/uout/test/device/reset " + json);
            }
        });
    }

    /**
     * Callback shared by most requests here. The code is the ApiResult code, except on the
     * login-failure paths, which pass 2 with a null result.
     */
    public interface ResultCallback {
        void onResult(int code, ApiResult result);
    }

    /**
     * Plain result holder. A new instance starts with code -200, the same code setNetworkError
     * uses, so a result nobody filled in reads as a network failure.
     */
    public static class ApiResult {
        public int code;
        public String message;

        public ApiResult() {
            code = -200;
        }

        /**
         * Network failure: code -200 with the first errorMessages entry.
         */
        public void setNetworkError() {
            code = -200;
            message = NetAccountManager.errorMessages[0];
        }

        /**
         * Server failure: code -1 with the second errorMessages entry.
         */
        public void setServerError() {
            code = -1;
            message = NetAccountManager.errorMessages[1];
        }

    }

    /**
     * Each of the three store-key methods passes its own endpoint to syncGetKey; the request and
     * the parsing are otherwise identical.
     */
    public void getCafeBazaarKey(final String appId, final Activity activity) {
        syncGetKey("https://api.sdkservice.example/pout/info/cafebazaar_key", appId, activity);
    }

    /**
     * Verifies a store purchase with the server on the calling thread, sending its order id and
     * purchase token. It returns JsonParser.isValid for the reply, and only after HttpUtil.post
     * has returned.
     */
    public boolean handleBazaarPay(Purchase purchase) {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", purchase.getOrderId());
        map.put("purchase_token", purchase.getPurchaseToken());
        String sign = SdkUtil.buildSignedQuery(map);
        map.put("sign", sign);
        String url = "https://api.sdkservice.example/pout/p_order/cafebazaar_pay";
        String data = HttpUtil.post(url, map, "UTF-8");
        SdkUtil.log(TAG, "handleBazaarPayByServer ......>>> " + url + " ---->" + data);
        return JsonParser.isValid(data);
    }

    /**
     * Fetches the app's remote parameters for the given channel and id and hands the raw reply to
     * JsonParser.parseConfig with the activity. Nothing is returned or called back.
     */
    public void syncConfig(final String appChannel, final String appId, final Activity activity) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("app_id", appId);
                map.put("app_channel", appChannel);
                map.put("client_plat", "android");
                // A fixed field of this request, included in the sign like the others.
                map.put("version", "1");
                map.put("sign", SdkUtil.buildSignedQuery(map));
                String url = "https://api.sdkservice.example/pout/info/param/confirm";
                String data = HttpUtil.get(url + HttpUtil.buildQueryString("GET", map, "UTF-8"));
                SdkUtil.log(TAG, "syncCfg2 " + url + " " + data);
                JsonParser.parseConfig(data, activity);
            }
        });
    }

    /**
     * Resolves which account relation, if any, is tied to this device. With an empty advertising
     * id and AccountStore's flag set, it first gets a device id from the server, saves it in
     * AccountStore and uses it. Otherwise the advertising id goes straight to getRelatedType, even
     * when empty.
     */
    public void getRelateTypeByDeviceId(final Activity activity, final ProgressCallback callback) {
        Log.d(TAG, "getRelateTypeByDeviceId......");
        String deviceId = SdkUtil.getAdvertiseId(activity);
        boolean flag = AccountStore.isAdvIdDone(activity);
        if (TextUtils.isEmpty(deviceId) && flag) {
            SdkUtil.log("Test", "getRelateTypeByDeviceId: " + deviceId);
            NetAccountManager.getInstance().getAndroidId(activity, new ResultCallback() {
                @Override
                public void onResult(int code, ApiResult result) {
                    SdkUtil.log("Test", "getRelateTypeByDeviceId:0 " + code);
                    if (code == 0) {
                        AccountStore.setAndroidId(activity, result.message);
                        getRelatedType(result.message, callback);
                    } else {
                        // On failure the dialog is dismissed and the error text for the code is
                        // shown; the ProgressCallback is never called on this path.
                        DialogUtil.dismissDialog(activity);
                        DialogUtil.showDialog(activity, ErrorUtil.getErrorMessage(activity, code));
                    }
                }
            });

        } else {
            SdkUtil.log("Test", "getRelateTypeByDeviceId:1 " + deviceId);
            getRelatedType(deviceId, callback);
        }
    }

    /**
     * Sends the device id and app id, then reports the reply code together with an int read from
     * the reply's message.
     */
    private void getRelatedType(final String deviceId, final ProgressCallback callback) {
        Log.d(TAG, "getRelatedType......");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("device_id", deviceId);
                param.put("app_id", SdkImpl.getInstance().getAppId());
                param.put("sign", SdkUtil.buildSignedQuery(param));
                String json = HttpUtil.get("https://api.sdkservice.example/uout/info/new_relate_type" + HttpUtil.buildQueryString("GET", param, "UTF-8"));
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/info/new_relate_typeresult--->" + json);
                ApiResult result = JsonParser.parseResultInfo(json);
                // parseIntOr is given -1 as its fallback for the message text.
                int relateType = JsonParser.parseIntOr(result.message, -1);
                if (callback != null) {
                    callback.onProgress(result.code, relateType);
                }
            }
        });
    }

    /**
     * Logs in by device: posts the device id and the advertising id (as android_id) with the app
     * fields. Like the other token calls, it stores the token in LoginManager.loginInfo on code 0
     * and clears it otherwise.
     */
    public void getTokenDevice(final PurchaseCallback callback) {
        Log.d(TAG, "getTokenDevice......");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                SdkImpl sdk = SdkImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                addDeviceId(params);
                // Same advertising id helper as resetDevice; the device_id field from addDeviceId
                // is separate and may be absent.
                params.put("android_id", SdkUtil.getAdvertiseIdOrFetch(sdk.getActivity()));
                params.put("app_id", sdk.getAppId());
                params.put("client_plat", "android");
                params.put("phone_model", SdkUtil.getDeviceModelInfo());
                params.put("app_channel", sdk.channelId);
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/auth/android/device", params, "UTF-8");
                SdkUtil.log(TAG, "https://api.sdkservice.example/uout/auth/android/device result = " + json);
                TokenInfo access = JsonParser.parseAccessToken(json);
                LoginManager.getInstance().loginInfo = access.getCode() == 0 ? access : null;
                if (callback != null) {
                    callback.onPurchase(access.getCode(), access);
                }
            }
        });

    }

    /**
     * Asks the server to generate a device id. The request carries only a sign over an empty map.
     * JsonParser.parseAndroidId also receives the context, and the callback runs only for a
     * non-null result.
     */
    public void getAndroidId(final Context context, final ResultCallback callback) {
        Log.d(TAG, "getAndroidId....");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.get("https://api.sdkservice.example/uout/auth/android_id/gene" + HttpUtil.buildQueryString("GET", params, "UTF-8"));
                SdkUtil.log(TAG, "getAdIdUrl https://api.sdkservice.example/uout/auth/android_id/gene " + json);
                ApiResult result = JsonParser.parseAndroidId(json, context);
                if (callback != null && result != null) {
                    callback.onResult(result.code, result);
                }
            }
        });
    }

    /**
     * Google Play variant of the shared key fetch.
     */
    public void getGooglePlayKey(final String appId, final Activity activity) {
        syncGetKey("https://api.sdkservice.example/pout/info/google_key", appId, activity);
    }
    // ---------------------------------one store---------------------

    public void getOneStoreKey(final String appId, final Activity activity) {
        // One-store variant of the key fetch; all three key endpoints are parsed by
        // JsonParser.parseGoogleKey.
        syncGetKey("https://api.sdkservice.example/pout/info/onestore_key", appId, activity);
    }

    /**
     * Confirms a one-store purchase on the calling thread. It returns true only for a parsed reply
     * with code 0; a null parse result counts as failure.
     */
    public boolean handleOneStorePay(OneStorePurchase purchase) {
        Log.d(TAG, "handleOSPayByEG .....");
        Map<String, String> map = new HashMap<>();
        map.put("app_id", SdkImpl.getInstance().getAppId());
        map.put("order_id", purchase.getOrderId());
        map.put("one_store_order_id", purchase.getOneStoreOrderId());
        map.put("sign", SdkUtil.buildSignedQuery(map));
        String url = "https://api.sdkservice.example/pout/p_order/one_store_v5";
        String data = HttpUtil.post(url, map, "UTF-8");
        SdkUtil.log(TAG, "handleOSPayByEG " + url + " " + data);
        ApiResult result = JsonParser.parseUid(data);
        return result != null && result.code == 0;
    }

    /**
     * Sends the purchase's signed data and signature, with the app id, for verification on the
     * calling thread. The boolean returned is JsonParser.isValid for the reply.
     */
    public boolean handleGooglePay(Purchase purchase) {
        Map<String, String> map = new HashMap<>();
        map.put("signed_data", purchase.getSignedData());
        map.put("google_signature", purchase.getSignature());
        map.put("app_id", SdkImpl.getInstance().getAppId());
        String sign = SdkUtil.buildSignedQuery(map);
        map.put("sign", sign);
        String url = "https://api.sdkservice.example/pout/p_order/google_pay";
        String data = HttpUtil.post(url, map, "UTF-8");
        SdkUtil.log(TAG, "handleGGPayByServer ......>>> " + url + " ---->" + data);
        return JsonParser.isValid(data);
    }

    /**
     * Shared body of the key fetches: a signed GET carrying only app_id, whose reply
     * JsonParser.parseGoogleKey parses and applies using the activity.
     */
    private void syncGetKey(final String urlKey, final String appId, final Activity activity) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("app_id", appId);
                map.put("sign", SdkUtil.buildSignedQuery(map));
                String data = HttpUtil.get(urlKey + HttpUtil.buildQueryString("GET", map, "UTF-8"));
                SdkUtil.log(TAG, "syncGetKey " + urlKey + " pay key json " + data);
                JsonParser.parseGoogleKey(data, activity);
            }
        });
    }

    /**
     * Fetches the ad configuration for the app and hands the reply to JsonParser.parseAdConfig;
     * there is no callback.
     */
    public void getAdConfig(final Context context) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("app_id", SdkImpl.getInstance().getAppId());
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/ad/getAdConfig", params, "UTF-8");
                SdkUtil.log(TAG, "getAdConfig--->https://api.sdkservice.example/uout/ad/getAdConfig----->" + json);
                JsonParser.parseAdConfig(context, json);
            }
        });
    }

    //adsdk

    public void getAdSourceConfig(final Context context, final AccountCallback callback) {
        // Unlike the other methods, this one takes the app id from SdkConfig, logs through SdkLog
        // and parses with AdConfigParser. The callback receives the parsed Profile, with its
        // getValue as the code.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", SdkConfig.getAppId());
                params.put("client_plat", "android");
                params.put("sign", SdkUtil.buildSignedQuery(params));
                String json = HttpUtil.post("https://api.sdkservice.example/uout/ad/getAdSourceConfig", params, "utf-8");
                SdkLog.info(TAG, "https://api.sdkservice.example/uout/ad/getAdSourceConfig");
                SdkLog.debug(TAG, "https://api.sdkservice.example/uout/ad/getAdSourceConfig===>" + json);
                Profile support = AdConfigParser.parseAdConfig(context, json);
                int result = support.getValue();
                if (callback != null) {
                    callback.onAccount(result, support);
                }
            }

        });

    }

    /**
     * Token variant of the Google login: clears SdkManager.loginResult, signs in, and on success
     * calls getTokenByGoogle. A failed sign-in reports code 2 with a null token. The two
     * loginGoogle overloads differ only by callback type, so a bare null argument would be
     * ambiguous and not compile.
     */
    public void loginGoogle(final PurchaseCallback callback) {
        SdkManager.getInstance().loginResult = null;
        GoogleLogin.getInstance().login(false, new GoogleLoginCallback() {
            @Override
            public void onLoginResult(GoogleUser user, int errorCode) {

                // Inverse of the success test in the bind variant; any single failing part sends
                // the caller code 2.
                if (errorCode != 0 || user == null || GoogleUser.getId() == null ||
                        GoogleUser.getId().length() <= 0) {
                    callback.onPurchase(2, null);
                } else {
                    String googleUserId = GoogleUser.getId();
                    String idToken = GoogleUser.getToken();

                    Log.i(TAG, "uid = " + googleUserId);
                    getTokenByGoogle(googleUserId, idToken, GoogleUser.name, callback);

                }
            }
        });
    }

    /**
     * Bind variant of the Facebook login. On success it stores the Facebook user in
     * LoginManager.fbUser before binding, which the token variant does not do.
     */
    public void loginFacebook(final ResultCallback callback) {

        FacebookLogin.getInstance().login(false, new LoginCallback() {
            @Override
            public void onLoginResult(FbUser user, int errorCode) {
                SdkUtil.log(TAG, "loginFb result:" + errorCode);
                if (errorCode != 0 || user == null || FbUser.getToken() == null ||
                        FbUser.getToken().length() <= 0) {
                    callback.onResult(2, null);
                } else {
                    String uid = FbUser.getToken();
                    // Stored before the bind request starts, so it stays set even if binding later
                    // fails.
                    LoginManager.getInstance().fbUser = user;
                    bindFacebook(uid, FbUser.name, callback);
                }
            }
        });
    }
}
