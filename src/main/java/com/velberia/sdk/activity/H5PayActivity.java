/*
 * Opens the default payment web page in a WebView, records the SDK action as h5 and shows a
 * progress bar during loads. The native header is hidden while the URL contains the center
 * portal's host and shown otherwise. The back key always closes the screen instead of stepping
 * back in page history.
 */
package com.velberia.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.eg.config.BaseWebClient;
import app.eg.config.SdkManager;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

/**
 * H5PAY
 *
 */
@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class H5PayActivity extends BaseWebActivity {

    private static String TAG = "H5PayActivity";

    private H5PayActivity activity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the normal activity handling, file chooser results go to the inherited handler.
        handleFileChooserResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        titleView.setText(ResUtil.getStringRes(activity, "eg_new_h5pay_header_title"));
        String url = getDefaultUrl();
        SdkManager.getInstance().setAction("h5");
        SdkUtil.log(TAG, "webUrl = " + url);
        webView.setWebViewClient(new H5PayWebClient(progressBar,activity));
        webView.loadUrl(url);
    }

    private class H5PayWebClient extends BaseWebClient {
        private ProgressBar progressBar = null;


        public H5PayWebClient(ProgressBar progressBar,Activity activity) {
            super(activity);
            this.progressBar = progressBar;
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

            // A plain substring test, so the host appearing anywhere in the URL, a query parameter
            // included, hides the header.
            if (url.contains(SdkUtil.extractHost("https://center.playportal.example"))) {
                headerLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends the payment screen at once; WebView history is not used.
            activity.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
