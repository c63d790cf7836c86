/*
 * Shows the portal's user terms page in a WebView with JavaScript and zoom on, and exposes the
 * JsBridge to scripts as eg_user. The page URL carries the device locale as lang. The client keeps
 * internal URLs inside the view, sends other links to an external app, shows a progress bar while
 * pages load and cancels any page with a certificate error.
 */
package com.velberia.sdk.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.eg.config.JsBridge;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class DisclaimersNewActivity extends BaseActivity {

    private static String TAG = "DisclaimersNewActivity";

    private DisclaimersNewActivity activity;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutRes(this, "eg_new_user_disclaimers"));

        activity = this;

        initViews();

        // Scripts and zoom are enabled for every page this WebView loads, including the portal's
        // links followed in place.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new DisclaimersWebViewClient(progressBar));

        // The device locale tag goes in as the lang query parameter.
        String url = "https://center.playportal.example/html" + "?lang=" + SdkUtil.getLocaleTag(this);
        SdkUtil.log(TAG, TAG + "-------->" + url);
        // Added before loadUrl so the first page's scripts can already reach the bridge as
        // eg_user.
        webView.addJavascriptInterface(new JsBridge(activity, webView), "eg_user");
        webView.loadUrl(url);
    }

    private void initViews() {
        webView = (WebView) findViewById(ResUtil.getIdRes(activity, "eg_new_service_webview"));
        progressBar = (ProgressBar) findViewById(ResUtil.getIdRes(activity, "eg_new_service_progress"));
    }

    private class DisclaimersWebViewClient extends WebViewClient {
        private ProgressBar progressBar = null;

        DisclaimersWebViewClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to the SDK's own portal load in this same WebView; any other goes to the
            // browser, away from the page's scripts and the eg_user bridge.
            if (SdkUtil.isInternalUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    // If no app can open the link it is only logged and the current page stays.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    SdkUtil.log(TAG, "no app for " + url);
                }
            }
            // True in both branches stops the WebView's own handling, since internal links were
            // already loaded above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes any page with a certificate error fail to load.
            handler.cancel();
        }
    }
}
