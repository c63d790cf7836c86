/*
 * Shows the announcement page for the current channel and app in a translucent WebView. Back hands
 * control to WebManager.checkAndShowAdvert instead of closing the screen itself.
 */
package com.velberia.sdk.activity;

import android.os.Bundle;

import app.eg.config.ProgressWebClient;
import app.eg.config.WebManager;
import impl.SdkImpl;
import app.eg.util.DialogUtil;

/**
 * @ClassName: AnnounceActivity
 * @Description: 公告
 */
public class AnnounceActivity extends BaseWebActivity {

	private AnnounceActivity activity;


	@Override
	public void onBackPressed() {
		WebManager.getInstance().checkAndShowAdvert(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        DialogUtil.setupActivity(this);
		activity = this;

		webView.setBackgroundColor(0xaa000000);
		webView.setWebViewClient(new ProgressWebClient(activity, progressBar));
		
		// The page name joins platform, channel id and app id with hyphens, e.g. channel abc and
		// app 12 give android-abc-12.html.
		SdkImpl sdImpl = SdkImpl.getInstance();
		// 第一个参数加英文横线
		String url = "https://op.playportal.example/ad_html/notice/android" + "-" + sdImpl.channelId + "-" + sdImpl.getAppId() + ".html";
		webView.loadUrl(url);
	}
}
