/* Stand-in for Vungle's AdConfig (not available here). */
package com.vungle.warren;

public class AdConfig {
    public enum AdSize {
        BANNER
    }

    public AdConfig() {
    }
}
