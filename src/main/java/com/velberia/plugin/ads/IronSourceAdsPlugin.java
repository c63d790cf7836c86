/*
 * Wraps the IronSource mediation SDK's static API for use from an activity. initIronSource starts
 * the SDK for interstitial, rewarded video and banner units, pause and resume pass the activity
 * lifecycle on to it, and each show method checks readiness before showing. Rewarded and
 * interstitial events go to the listener handed to their own setters, while banner events go to
 * the field set by setListener, read as each event fires. The banner layout is the only
 * per-instance ad state: loadBanner replaces it, showBanner moves it into a container, and
 * destroyBanner clears it so the next show builds a new one.
 */
package com.velberia.plugin.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import app.core.plugin.api.PluginListener;
import app.plugin.util.SdkLog;

public class IronSourceAdsPlugin {

    private static final String TAG = "IronSourcePlugin";

    /**
     * Null until the first load and again after destroyBanner; showBanner treats null as the
     * signal to load a fresh banner.
     */
    private IronSourceBannerLayout bannerLayout;
    /**
     * Read by the banner callbacks when each event arrives, so calling setListener after
     * loadBanner still redirects that banner's events.
     */
    private PluginListener listener;

    public IronSourceAdsPlugin() {

    }

    /**
     * A null activity is only logged and the SDK is not told about the pause.
     */
    public void pause(Activity activity) {
        if (activity == null) {
            SdkLog.error(TAG, "onPause:the activit can't be null");
            return;
        }
        IronSource.onPause(activity);
    }

    public void resume(Activity activity) {
        if (activity == null) {
            SdkLog.error(TAG, "onResume:the activit can't be null");
            return;
        }
        IronSource.onResume(activity);
    }

    public boolean isRewardedVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    /**
     * The callbacks capture the listener passed here, not the field set by setListener.
     * Availability changes, start and end are not forwarded.
     */
    public void setRewardedVideoListener(PluginListener listener) {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                if (listener != null)
                    listener.onRewardedVideoOpened();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (listener != null)
                    listener.onRewardedVideoClosed();
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
            }

            @Override
            public void onRewardedVideoAdStarted() {

            }

            // Granting the reward is what the caller sees as completion, reported through
            // onRewardedVideoCompleted.
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                if (listener != null)
                    listener.onRewardedVideoCompleted();
            }

            // A failure to show goes through the same onError as other errors, with the SDK's code
            // and message.
            @Override
            public void onRewardedVideoAdShowFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
                if (listener != null) {
                    listener.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                if (listener != null) {
                    listener.onAdCliked();
                }
            }

            @Override
            public void onRewardedVideoAdEnded() {

            }
        });
    }

    public void setListener(PluginListener listener) {
        this.listener = listener;
    }


    public void loadBanner(Activity activity, String placementName) {
        // Each call destroys any earlier layout and creates a new one in bannerLayout. An empty
        // placement loads the default placement.
        if (bannerLayout != null)
            IronSource.destroyBanner(bannerLayout);
        bannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER);
        if (TextUtils.isEmpty(placementName)) {
            IronSource.loadBanner(bannerLayout);
        } else {
            IronSource.loadBanner(bannerLayout, placementName);
        }
        // Only load success, load failure and click reach the listener; screen presented,
        // dismissed and left-application events are dropped.
        bannerLayout.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                if (listener != null)
                    listener.onAdLoaded();
            }

            @Override
            public void onBannerAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
                if (listener != null)
                    listener.onError(error.getErrorCode(), error.getErrorMessage());
            }

            @Override
            public void onBannerAdClicked() {
                if (listener != null)
                    listener.onAdCliked();
            }

            @Override
            public void onBannerAdScreenPresented() {
            }

            @Override
            public void onBannerAdScreenDismissed() {
            }

            @Override
            public void onBannerAdLeftApplication() {
            }
        });
    }

    public void showBanner(final Activity activity, final String placementName, final ViewGroup container) {
        // When no layout exists one is created and requested here, so the layout is added below
        // before its ad has loaded.
        if (bannerLayout == null) {
            loadBanner(activity, placementName);
        }
        // Reached only if the SDK handed back no layout from createBanner.
        if (bannerLayout == null) {
            SdkLog.error(TAG, "banner not ready yet.");
            return;
        } else {
            // The container is cleared first, so showing again does not stack a second banner, and
            // a banner shown in another container leaves it.
            container.removeAllViews();
            // A layout can have only one parent, so it is detached from any earlier container
            // before being added here.
            if (bannerLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
            }
            container.addView(bannerLayout);
            // Marking the layout visible matters because destroyBanner acts only on a visible
            // layout.
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 销毁正在显示的Banner
     */
    public void destroyBanner() {
        // This destroys the banner only while it is visible, and clears bannerLayout, so the next
        // showBanner loads a new one.
        if (bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE) {
            IronSource.destroyBanner(bannerLayout);
            bannerLayout = null;
        }
    }

    /**
     * The result arrives through the listener given to setInterstitialListener.
     */
    public void loadInterstitial() {
        IronSource.loadInterstitial();
    }

    public boolean isInterstitialReady() {
        return IronSource.isInterstitialReady();
    }

    /**
     * An empty or null placement shows the default placement; when nothing is ready the call only
     * logs and shows nothing.
     */
    public void showInterstitial(String placementName) {
        if (isInterstitialReady()) {
            if (TextUtils.isEmpty(placementName)) {
                IronSource.showInterstitial();
            } else {
                IronSource.showInterstitial(placementName);
            }
        } else {
            SdkLog.info(TAG, "ironsource Interstitial not ready yet");
        }
    }

    /**
     * The listener given here is captured, not the field. A successful show is reported as an
     * impression, open and close as page open and page closed, and both load and show failures as
     * onError.
     */
    public void setInterstitialListener(PluginListener listener) {
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                if (listener != null)
                    listener.onAdLoaded();
            }

            @Override
            public void onInterstitialAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
                if (listener != null)
                    listener.onError(error.getErrorCode(), error.getErrorMessage());
            }

            @Override
            public void onInterstitialAdOpened() {
                if (listener != null)
                    listener.onPageOpen();
            }

            @Override
            public void onInterstitialAdClosed() {
                if (listener != null)
                    listener.onPageClosed();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                if (listener != null)
                    listener.onAdImpression();
            }

            @Override
            public void onInterstitialAdShowFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
                if (listener != null)
                    listener.onError(error.getErrorCode(), error.getErrorMessage());
            }

            @Override
            public void onInterstitialAdClicked() {
                if (listener != null)
                    listener.onAdCliked();
            }
        });
    }

    /**
     * 初始化IronSource并校验集成
     */
    public void initIronSource(Activity activity, String appKey) {
        // A null activity or an empty app key stops here with a logged error, and the SDK is not
        // started.
        if (activity == null || TextUtils.isEmpty(appKey)) {
            SdkLog.error(TAG, "initIronSource: The activity or appkey can't be null");
            return;
        }
        IronSource.init(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
        // Runs IronSource's integration check for this activity right after init.
        IntegrationHelper.validateIntegration(activity);
    }

    /**
     * 显示视频广告
     *
     * @param placementName 广告位标识符
     */
    public void showRewardedVideo(String placementName) {
        // Same pattern as interstitials: an empty placement uses the default, and an unready video
        // is only logged.
        if (isRewardedVideoAvailable()) {
            if (TextUtils.isEmpty(placementName)) {
                IronSource.showRewardedVideo();
            } else {
                IronSource.showRewardedVideo(placementName);
            }
        } else {
            SdkLog.info(TAG, "ironsource rewared not ready yet");
        }
    }
}
