/* Stand-in for Google Play services' advertising id client (not available here): it answers the id a run
 * set with setTestId; with none set it fails as on a device without Play services. Like the service, it
 * refuses a call on the main thread. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;
import java.io.IOException;

public class AdvertisingIdClient {
    private static volatile String testId;

    public static void setTestId(String id) {
        testId = id;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("advertising id asked on the main thread");
        }
        if (testId == null) {
            throw new IOException("Google Play services not available");
        }
        return new Info(testId);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
