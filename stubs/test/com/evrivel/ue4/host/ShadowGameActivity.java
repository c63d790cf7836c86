/* Stand-in for the game engine's native callbacks under Robolectric: each native method of
 * KSASKGameActivity is recorded in CALLBACKS and printed, in place of the engine's library. */
package com.evrivel.ue4.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.evrivel.ue4.KSASKGameActivity")
public class ShadowGameActivity extends ShadowNativeActivity {
    public static final List<String> CALLBACKS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The callback goes no further than this list and stdout, so nothing the engine would do in
     * reply happens.
     */
    private static void record(String call) {
        CALLBACKS.add(call);
        System.out.println("[native] " + call);
    }

    @Implementation
    public void nativeOnGetNewMessageNum(int number) {
        record("nativeOnGetNewMessageNum(" + number + ")");
    }

    @Implementation
    public void nativeOnLoginCancel() {
        record("nativeOnLoginCancel()");
    }

    @Implementation
    public void nativeOnLoginFailed(int errorCode) {
        record("nativeOnLoginFailed(" + errorCode + ")");
    }

    @Implementation
    public void nativeOnLoginSuccess(String uid, String name, int bound, String token) {
        record("nativeOnLoginSuccess(" + uid + ", " + name + ", " + bound + ", " + token + ")");
    }

    @Implementation
    public void nativeOnLogout() {
        record("nativeOnLogout()");
    }

    @Implementation
    public void nativeOnOpenHrefWeb(int errorCode) {
        record("nativeOnOpenHrefWeb(" + errorCode + ")");
    }
}
