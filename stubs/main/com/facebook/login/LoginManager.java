/* Stand-in for the Facebook SDK's LoginManager (not available here). There is no Facebook login
   screen: logInWithReadPermissions answers at once, through the registered callback, with the
   user a run or test set by setTestUser (the token becomes the current AccessToken; the Graph
   stand-in answers "name" with the user's name and "token_for_business" with the user's id), and
   with onCancel when none is set. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private static String testId;
    private static String testName;
    private static String testToken;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The Facebook user the next login returns; a null id means none (the login is cancelled).
     * Also signs out the current token, so the next login does not answer from the cache.
     */
    public static void setTestUser(String id, String name, String token) {
        AccessToken.setCurrentAccessToken(null);
        testId = id;
        testName = name;
        testToken = token;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Logs in with the given read permissions. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (testId == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AccessToken token = new AccessToken(testToken, testId, testName, permissions);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }
}
