/*
 * Shows an ad in a WebView: a fixed template page is loaded, and once a page finishes the ad
 * payload from the ad_data intent extra is handed to the page's AndroidData function. Back closes
 * the screen and reports result 1 to WebManager.
 */
package com.velberia.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.eg.config.BaseWebClient;
import app.eg.config.WebManager;
import app.eg.util.DialogUtil;
import app.eg.util.FileChooserChromeClient;
import app.eg.util.SdkUtil;

/**
 * @ClassName: AdvertiseActivity
 * @Description: 广告展示界面
 */
public class AdvertiseActivity extends BaseWebActivity {

	private AdvertiseActivity activity;
	private String adData;

	/**
	 * Back does not walk WebView history and does not call super; it finishes the screen and
	 * reports 1.
	 */
	@Override
	public void onBackPressed() {
		if (activity != null) {
			activity.finish();
		}
		WebManager.getInstance().notifyLoadResult(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogUtil.setupActivity(this);
		activity = this;

		adData = getIntent().getStringExtra("ad_data");

		webView.setBackgroundColor(0xaa000000);

		// No cache, so the template is fetched from the network on each opening.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new AdvertiseWebClient(activity, progressBar, webView, adData));
		webView.setWebChromeClient(new FileChooserChromeClient(activity, 1, 100));

		String url = "https://op.playportal.example/template/ad_pic.html";
		webView.loadUrl(url);
	}

	public class AdvertiseWebClient extends BaseWebClient {
		private ProgressBar progressBar = null;
		private WebView webView;
		private String adData;

		AdvertiseWebClient(Activity activity, ProgressBar progressBar, WebView mwebView, String adData) {
			super(activity);
			this.progressBar = progressBar;
			this.webView = mwebView;
			this.adData = adData;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressBar.getVisibility() != View.GONE) {
				progressBar.setVisibility(View.GONE);
			}

			Log.i("EGAdvWebClient", "data...." + adData);
			// 转义后再拼入JS字符串字面量
			String escapedData = adData == null ? null : adData.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
			// The escaping keeps the payload inside the single-quoted script literal, e.g. it's
			// becomes it\'s; a null payload is joined as the text null. This runs on every page
			// finish, so each navigation receives the data again.
			webView.loadUrl("javascript:AndroidData('" + escapedData + "')");
		};

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			SdkUtil.log("EGAdvWebClient", "url ==  " + url);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
}
