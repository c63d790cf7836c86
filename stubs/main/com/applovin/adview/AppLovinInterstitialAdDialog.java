/* Stand-in for AppLovin's interstitial dialog (not available here): showAndRender draws nothing;
 * it reports displayed, the video played through, and hidden. */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

/**
 * showAndRender shows nothing and at once reports displayed, a fully watched video and hidden; the
 * stored click listener is never called, unlike AppLovin's dialog, which renders the ad.
 */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdVideoPlaybackListener playbackListener;

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
        if (playbackListener != null) {
            playbackListener.videoPlaybackBegan(ad);
            playbackListener.videoPlaybackEnded(ad, 100, true);
        }
        if (displayListener != null) {
            displayListener.adHidden(ad);
        }
    }
}
