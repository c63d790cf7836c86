/*
 * Opens the URL from the href_url extra in the shared web layout, after buildUrl has added the
 * common parameters. It picks the screen orientation from the URL's oritation parameter and the
 * system auto-rotate setting. It installs a client that shows the progress bar while a page loads
 * and hides the header on internal pages. Activity results go to both the file-upload handler and
 * Facebook login, and FacebookLogin points at this screen until onDestroy hands it back to the
 * SDK's activity.
 */
package com.velberia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import app.eg.config.BaseWebClient;
import app.eg.config.WebManager;
import impl.SdkImpl;
import app.login.FacebookLogin;
import app.eg.util.FileChooserChromeClient;
import app.eg.util.SdkUtil;

import java.util.Map;

public class HrefWebActivity extends BaseWebActivity {

    private HrefWebActivity hostActivity;

    private String hrefUrl;

    // 强制竖屏标识字段
    private String orientationKey = "oritation";
    private String orientationValue = "1";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleFileChooserResult(requestCode, resultCode, data);
        FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = this;
        // A missing extra gives null; buildUrl turns it into an empty string, which leads to
        // notifyLoadResult(3) below.
        hrefUrl = getIntent().getStringExtra("href_url");
        String url = buildUrl(hrefUrl);

        // Parameters are read from the raw href, not from the URL with the common parameters
        // added.
        Map<String, String> hrefParams = SdkUtil.parseUrlParams(hrefUrl);

        // 判断屏幕方向
        int autoRotate = 0;

        // If the setting cannot be found, autoRotate stays 0 and the landscape branch applies.
        try {
            autoRotate = Settings.System.getInt(hostActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Precedence: the URL flag forces portrait when its value ends with "1", so "1" and "11"
        // both match. Otherwise auto-rotate on gives sensor orientation, and anything else locks
        // landscape.
        if (hrefParams != null && hrefParams.containsKey(orientationKey) && hrefParams.get(orientationKey).endsWith(orientationValue)) {
            // 强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        } else if (autoRotate == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        webView.setWebViewClient(new HrefWebViewClient(hostActivity));
        // Request codes 1 and 100 are the ones handleFileChooserResult checks.
        webView.setWebChromeClient(new FileChooserChromeClient(hostActivity, 1, 100));

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            WebManager.getInstance().notifyLoadResult(3);
        }

        FacebookLogin.getInstance().setActivity(hostActivity);

        // Reinstalls the click listeners that the base onCreate already set.
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FacebookLogin.getInstance().setActivity(SdkImpl.getInstance().getActivity());
    }

    public class HrefWebViewClient extends BaseWebClient {

        private HrefWebViewClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);

            SdkUtil.log("HrefWebActivity", "hrefurl = " + url);

            // Internal URLs hide the native header; any other URL shows it again.
            if (SdkUtil.isInternalUrl(url)) {
                headerLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
            }
        }

    }

}
