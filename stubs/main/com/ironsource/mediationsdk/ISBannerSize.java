/* Stand-in for ironSource's ISBannerSize (not available here). */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
