/* Stand-in for Play Games Services' GamesSignInClient (not available here): the silent check
   answers authenticated when PlayGamesSdk was initialized and a test player is set. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGamesSdk.initialized && PlayGames.testPlayer != null));
    }
}
