/* Stand-in for AdMob's AdRequest (Google Play services, not available here): a request with the
 * test devices it was built with. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    public final List<String> testDevices = new ArrayList<>();

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addTestDevice(String id) {
            request.testDevices.add(id);
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
