/*
 * Sorts each link a WebView is asked to open. Web links return false, so the WebView keeps them;
 * every other link becomes an Intent started from the stored activity and returns true.
 */
package app.eg.config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.eg.util.SdkUtil;

/**
 * The SDK pages' WebViewClient: http(s) pages load in the WebView; other schemes (intent:,
 * market:, tel:, ...) go to the system.
 */
public class BaseWebClient extends WebViewClient {

    protected Activity activity;

    public BaseWebClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Newer WebViews call this overload, so it forwards the URL text to share one rule.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // intent: links are parsed with their own target and extras; any other scheme becomes
            // a plain view Intent.
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            SdkUtil.log("EGWebClient", "no app for " + url);
        }
        return true;
    }
}
