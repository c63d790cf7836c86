/* Stand-in for Unity Ads' BannerPosition (not available here). */
package com.unity3d.services.banners.view;

public enum BannerPosition {
    TOP_CENTER, BOTTOM_CENTER
}
