/*
 * Shows the logged-in user's center in a WebView and tracks whether the page just loaded is one of
 * the center's index paths. onPageFinished sets a static flag from the URL path and onKeyDown
 * reads it: on index pages back closes the screen, elsewhere it steps back through WebView
 * history. Without a login result the activity finishes right after creation.
 */
package com.velberia.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.eg.config.BaseWebClient;
import app.eg.config.SdkManager;
import app.eg.util.FileChooserChromeClient;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Center
 *
 */
@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class Center extends BaseWebActivity {

	private Center activity;

	// Static, so every Center instance shares it and it keeps its last value between openings; it
	// starts true, so back closes the screen before any page has finished.
	private static Boolean centerIndex = true;
	// Matched against the URL path exactly, so queries and fragments are ignored but a trailing
	// slash or a change of case is not: /user?x=1 matches, /user/ does not.
	private String[] directUrls = {"/user", "/user/visitor", "/index.php/user", "/user/index","/index.php/user/index"}; // 直接后退的URL列表

	private void markCenterIndex() {
		centerIndex = true;
		Log.i("Center", "isCenterIndex");
	}

	private void markCenterOtherPage() {
		centerIndex = false;
		Log.i("Center", "isCenterOtherPage");
	}
	public boolean canGoBack(){
		return webView.canGoBack();
	}

	public void goBack(){
		webView.goBack();
	}

	public void reload(){
		webView.reload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the page's file chooser are passed to the handler inherited from the base
		// activity.
		handleFileChooserResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		titleView.setText(ResUtil.getStringRes(activity, "eg_new_center_title"));

		// No login result means there is no user page to open, so the screen closes at once.
		if (null != SdkManager.getInstance().loginResult) {
			String userUrl = getUserUrl();
			SdkUtil.log("Center", "Center"+"-------->" + userUrl);
			SdkManager.getInstance().setAction("center");

			webView.setWebChromeClient(new FileChooserChromeClient(this,1,100));
			webView.setWebViewClient(new CenterWebClient(activity, progressBar));
			webView.loadUrl(userUrl);
		} else {
			finish();
		}
	}

	private class CenterWebClient extends BaseWebClient {
		private ProgressBar progressBar = null;

		private CenterWebClient(Activity activity, ProgressBar progressBar) {
			super(activity);
			this.progressBar = progressBar;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressBar.getVisibility() != View.GONE) {
				progressBar.setVisibility(View.GONE);
			}
			Log.i("Center", "onPageFinished");

			// Check if the current URL is in the list of direct URLs
			if (isDirectUrl(url)) {
				markCenterIndex();
			} else {
				markCenterOtherPage();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			SdkUtil.log("Center", "center url==" + url);
			// The native header is hidden on internal portal URLs and shown for any other site.
			if(SdkUtil.isInternalUrl(url)){
				headerLayout.setVisibility(View.GONE);
			}else{
				headerLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps back in WebView history on other pages and finishes on the index pages;
			// on another page with no history left it closes the screen as usual.
			if (!centerIndex && webView.canGoBack()) {
				webView.goBack();
				return true;
			} else if (centerIndex) {
				activity.finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据URL的path部分判断是否在预设的直接URL列表中
	 * @param url 要检查的URL
	 * @return 如果是预设的直接URL则返回true，否则返回false
	 */
	private boolean isDirectUrl(String url) {
		try {
			// A malformed URL is logged and counted as not direct, so back then steps through
			// history.
			URL urlObj = new URL(url);
			String urlPath = urlObj.getPath();
			for (String directUrl : directUrls) {
				if (directUrl.equals(urlPath)) {
					return true;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Log.i("Center", "isDirect");
		return false;
	}
}
