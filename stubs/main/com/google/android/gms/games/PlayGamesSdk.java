/* Stand-in for Play Games Services' PlayGamesSdk (not available here): initialize only records
   that it ran. */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    static boolean initialized;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
