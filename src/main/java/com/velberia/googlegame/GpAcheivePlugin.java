package com.velberia.googlegame;

import android.content.Context;
import android.content.Intent;

import app.plugin.util.SdkLog;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Play Games sign-in for achievements. initGpAcheive must run before signInSilently. Results of
 * Play Games screens must be forwarded to onActivityResult.
 */
public class GpAcheivePlugin {

    private static final String TAG = "GpAcheivePlugin";

    /**
     * Result code a Play Games screen returns when the player has to sign in again.
     */
    private static final int RESULT_RECONNECT_REQUIRED = 10001;

    public void initGpAcheive(Context context) {
        PlayGamesSdk.initialize(context);
    }

    /**
     * Checks the Play Games sign-in without any UI. When signed in, the current player is loaded
     * and logged; otherwise only a log line is written.
     */
    public void signInSilently(final Context context) {
        PlayGames.getGamesSignInClient(context).isAuthenticated().addOnCompleteListener(
                new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(Task<AuthenticationResult> task) {
                        if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                            loadPlayer(context);
                        } else {
                            SdkLog.info(TAG, "signInSilently: not signed in");
                        }
                    }
                });
    }

    private void loadPlayer(Context context) {
        PlayGames.getPlayersClient(context).getCurrentPlayer().addOnCompleteListener(
                new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if (task.isSuccessful()) {
                            SdkLog.info(TAG, "signed in, player " + task.getResult().getPlayerId());
                        } else {
                            SdkLog.error(TAG, "getCurrentPlayer failed: " + task.getException());
                        }
                    }
                });
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        SdkLog.debug(TAG, "onActivityResult" + requestCode + resultCode);
        // The player was signed out from a Play Games screen: sign in again.
        if (resultCode == RESULT_RECONNECT_REQUIRED) {
            signInSilently(context);
        }
    }
}
