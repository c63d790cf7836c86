/* Stand-in for Google sign-in's GoogleSignIn (not available here). There is no Google account
   screen: the sign-in intent is started as usual, and when its result comes back (any data),
   getSignedInAccountFromIntent answers with the account a run or test set by setTestAccount, or with
   ApiException 12501 (sign-in cancelled) when none is set. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount testAccount;

    private GoogleSignIn() {
    }

    /** The Google account the next sign-in returns; a null id means none (the sign-in is cancelled). */
    public static void setTestAccount(String id, String name, String idToken) {
        testAccount = id == null ? null : new GoogleSignInAccount(id, name, idToken);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (testAccount == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        return Tasks.forResult(testAccount);
    }
}
