/* Stand-in for Play Games Services' PlayGames (not available here). The signed-in player is the one
   a run or test set by setTestPlayer: with one set (and PlayGamesSdk initialized) the sign-in client
   reports authenticated and the players client answers with that player; with none, not
   authenticated and a failed player task. */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGames {
    static Player testPlayer;

    private PlayGames() {
    }

    /** The Play Games player that is signed in; a null id means none. */
    public static void setTestPlayer(String playerId, String displayName) {
        testPlayer = playerId == null ? null : new Player(playerId, displayName);
    }

    public static GamesSignInClient getGamesSignInClient(Context context) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Context context) {
        return new PlayersClient();
    }
}
