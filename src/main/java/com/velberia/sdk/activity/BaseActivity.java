/*
 * Base activity that registers each new instance with the SDK application and, when destroyed,
 * cancels pending async work and tears down the ads API.
 */
package com.velberia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import ads.manager.AdsApi;
import impl.SdkApplication;
import app.eg.util.AsyncRunner;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdkApplication.getInstance().registerActivity(this);
	};
	
	@Override
	protected void onDestroy() {
		AsyncRunner.cancel();
		super.onDestroy();
		AdsApi.getInstance().destroy();
	}
}
