/* Stand-in for Google sign-in's GoogleSignInClient (not available here): the sign-in intent (an
   intent with the action below, answered by nothing on the device; the result is read through
   GoogleSignIn.getSignedInAccountFromIntent) and a revokeAccess that always succeeds. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
