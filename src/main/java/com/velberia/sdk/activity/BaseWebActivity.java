/*
 * Hosts web pages in the shared web layout. onCreate inflates the layout, finds the header, web
 * view, progress bar and bottom bar by resource name, wires the back, close and refresh buttons,
 * and hands the web view to WebManager. Subclasses load pages whose URLs come from buildUrl or
 * getUserUrl; both add the common pay parameters as a query string. The two upload callback fields
 * are filled by outside code and consumed by handleFileChooserResult, which clears each one after
 * delivering a result.
 */
package com.velberia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.eg.config.WebManager;
import app.eg.util.DialogUtil;
import app.eg.util.HttpUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import java.util.HashMap;
import java.util.TimeZone;

public class BaseWebActivity extends BaseActivity {

	protected WebView webView;
	protected RelativeLayout headerLayout;
	protected ProgressBar progressBar;
	protected ImageButton backButton;
	protected ImageButton closeButton;
	protected TextView titleView;// 标题文字内容
	protected Button refreshButton;

	public ValueCallback<Uri> uploadCallback;
	public ValueCallback<Uri[]> uploadCallbacks;

	/**
	 * Set to this in onCreate before initViews runs, because every view lookup and URL builder
	 * reads it; it is null until then.
	 */
	protected BaseWebActivity activity;

	// 底部关闭操作
	protected TextView bottomCloseView;

	/**
	 * Resolves the numeric id from the resource name at runtime, so it only works after
	 * setContentView has inflated the layout.
	 */
	private View findViewByResName(final String name) {
		return activity.findViewById(ResUtil.getId(activity, name));
	}

	private void initViews() {
		backButton = (ImageButton) findViewByResName("eg_new_center_back_img");
		headerLayout = (RelativeLayout) findViewByResName("eg_new_center_header");
		titleView = (TextView) findViewByResName("eg_new_web_title_tv");
		closeButton = (ImageButton) findViewByResName("eg_new_center_close_img");
		webView = (WebView) findViewByResName("eg_new_center_webview");
		progressBar = (ProgressBar) findViewByResName("eg_new_center_progress");

		LinearLayout bottomLayout = (LinearLayout) findViewByResName("eeg_new_webviwe_bottom_ll");
		Button backBtn = (Button) findViewByResName("eg_new_webvieew_bottom_back");
		Button preBtn = (Button) findViewByResName("eg_new_webvieew_bottom_pre");
		refreshButton = (Button) findViewByResName("eg_new_webvieew_bottom_refresh");
		bottomCloseView = (TextView) findViewByResName("eg_new_webvieew_bottom_close");

		Drawable backDrawable = ResUtil.getDrawable(activity, "eg_new_center_back_bg");
		// setCompoundDrawables draws nothing without bounds, so the drawable gets a 40×40 pixel
		// box before it is placed on the left of the close text.
		backDrawable.setBounds(0, 0, 40, 40);
		bottomCloseView.setCompoundDrawables(backDrawable, null, null, null);
	}

	/**
	 * close current activity
	 */
	private void finishActivity() {
		// finish() runs first; only the Href subclass also reports load result 3 to WebManager.
		if (null != activity) {
			activity.finish();

			if (activity instanceof HrefWebActivity) {
				WebManager.getInstance().notifyLoadResult(3);
			}
		}
	}

	/**
	 * get default url to open
	 */
	protected String getDefaultUrl() {
		return buildUrl("https://portal.example/recharge/index");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and activity must be assigned
		// before initViews because findViewByResName reads it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayout(this, "eg_new_center"));
		activity = this;

		initViews();
		setClickListeners();
		// Runs after the views exist; subclasses such as HrefWebActivity set their own web and
		// chrome clients after this returns.
		WebManager.getInstance().setupWebView(webView, activity);

	}

	/**
	 * set all click listeners at a time
	 */
	protected void setClickListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back walks the web history first and leaves the screen only when there is
				// nothing to go back to.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finishActivity();
				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
				// Close always finishes; the announcement subclass also reports result 1.
				if (activity instanceof AnnounceActivity) {
					WebManager.getInstance().notifyLoadResult(1);

				}
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
				SdkUtil.log("TAG", "reload");
			}

		});
	}

	/**
	 * 获取用户当前状态的url
	 */
	protected String getUserUrl() {
		// Uses the same common parameters as buildUrl but passes "yes" as the first argument, then
		// adds the default time zone's short name for standard time, which ignores daylight
		// saving.
		final HashMap<String, String> params = SdkUtil.buildPayParams("yes", activity);
		params.put("displayName", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

		return HttpUtil.appendQuery("https://portal.example/user", params);
	}

	/**
	 * build url with common request parameters; if there are any parameters
	 * attached then let them remain.
	 */
	protected String buildUrl(final String url) {
		// A null URL becomes an empty string, and HrefWebActivity treats that as nothing to load.
		if (null == url) {
			return "";
		}

		final HashMap<String, String> params = SdkUtil.buildPayParams("no", activity);
		// If the URL already has a query, the encoded parameters are appended directly after it
		// and the existing ones are kept; otherwise appendQuery starts a new query.
		if (url.contains("?")) {
			// if url already has some parameters
			return url + HttpUtil.buildPostBody(params);
		} else {
			return HttpUtil.appendQuery(url, params);
		}
	}

	/**
	 * handle file upload result
	 */
	protected void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
		// Below Lollipop no callback is invoked. Code 100 feeds the multi-file callback and code 1
		// the single-Uri one, which are the codes HrefWebActivity gives FileChooserChromeClient.
		// Each callback is nulled after it is used once, and any other code shows the
		// upload-failure message.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == 100) {
				if (uploadCallbacks == null) {
					return;
				}

				uploadCallbacks.onReceiveValue(WebChromeClient.FileChooserParams
						.parseResult(resultCode, data));
				uploadCallbacks = null;

			} else if (requestCode == 1) {
				if (uploadCallback == null) {
					return;
				}

				// A cancelled picker or a result with no intent passes null to the callback.
				Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
				uploadCallback.onReceiveValue(result);
				uploadCallback = null;

			} else {
				DialogUtil.showMessage(this, ResUtil.getString(activity, "eg_string_file_upload_falie"));
			}

		}

	}
}
