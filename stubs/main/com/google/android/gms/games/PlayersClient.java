/* Stand-in for Play Games Services' PlayersClient (not available here): the current player is the
   test player, a failed task when none is set. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        if (PlayGames.testPlayer == null) {
            return Tasks.forException(new ApiException(4, "Sign in required"));
        }
        return Tasks.forResult(PlayGames.testPlayer);
    }
}
