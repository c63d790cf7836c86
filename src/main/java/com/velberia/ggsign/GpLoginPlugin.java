/*
 * Wraps Google Sign-In: init builds a client that asks for an ID token for the given server client
 * ID plus the email, googleSignIn starts the sign-in activity, and the host activity must hand its
 * results to onActivityResult. A result with RC_GET_TOKEN is read into an account and reported
 * through ReportListener either as name, user ID and ID token, or as a failure code and message.
 * revokeAccess removes the app's granted access, and it is triggered by both onStop and one
 * specific request/result code pair. init has to run before googleSignIn, which uses the client
 * without a null check.
 */
package com.velberia.ggsign;

import android.app.Activity;
import android.content.Intent;

import app.plugin.api.callback.ReportListener;
import app.plugin.util.SdkLog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GpLoginPlugin {

    private static final String TAG = "GpLoginPlugin";


    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Request code that ties the activity started by googleSignIn to its branch in
     * onActivityResult.
     */
    private static final int RC_GET_TOKEN = 9002;


    /**
     * init Google Api client member
     *
     * @param aty     activity。
     * @param serverClientId 用于 requestIdToken 的 server client id
     */
    public void init(Activity aty, String serverClientId) {
        // [START configure_signin]
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();
        // [END configure_signin]

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(aty  , gso);


    }

    /**
     * login
     *
     * @param aty activity
     */
    public void googleSignIn(Activity aty) {

        // The client is not null-checked here, so calling this before init throws
        // NullPointerException.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        aty.startActivityForResult(signInIntent, RC_GET_TOKEN);
    }


    /**
     * 登出  onStop 结束的时候调用
     */
    public void onStop(Activity aty) {
        // Revokes access instead of only signing out, on every call the host makes when it stops.
        revokeAccess(aty);
    }


    /**
     * Revoke access
     */
    public void revokeAccess(Activity aty) {
        // Google revoke access
        try {
            // Does nothing when init has not run or the activity is null; the completion listener
            // is empty, so the outcome of the revocation is ignored.
            if (mGoogleSignInClient != null && aty!= null) {
                mGoogleSignInClient.revokeAccess().addOnCompleteListener(aty,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {

                            }
                        });

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask, ReportListener reportListener) {
        // Failure code -1 is reported both for a null task and for a null account, while an
        // ApiException supplies its own status code.
        if (completedTask != null) {
            try {
                // getResult rethrows a failed sign-in as ApiException, which the catch below turns
                // into onFailure.
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                if (account != null) {

                    String name = account.getDisplayName();
                    String userId = account.getId();
                    String idToken = account.getIdToken();

                    if (reportListener != null) {
                        reportListener.onEvent(name,userId,idToken);
                    }
                } else if (reportListener != null) {
                    reportListener.onFailure(-1, "signInResult:failed because of the task is null");
                }
            } catch (ApiException e) {

                if(reportListener!=null){
                    reportListener.onFailure(e.getStatusCode(), e.getMessage());
                }
            } catch (NullPointerException e) {
                // Any other exception is only printed, and the listener gets no callback.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (reportListener != null) {
            reportListener.onFailure(-1, "signInResult:failed because of the task is null");
        }
    }

    public void onStart() {

    }

    public void onActivityResult(Activity aty, int requestCode, int resultCode, Intent data, ReportListener reportListener) {
        SdkLog.debug(TAG, "onActivityResult" + requestCode + resultCode);
        // Only RC_GET_TOKEN and the single code pair below are handled; any other result is
        // ignored.
        if (requestCode == RC_GET_TOKEN) {
            // Turns the returned intent into a task that has already completed with either the
            // account or an error.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task, reportListener);
        }
        else if(requestCode == 5001 && resultCode == 10001){
            // 此请求码与结果码组合时撤销当前授权
            revokeAccess(aty);
        }

    }


}
