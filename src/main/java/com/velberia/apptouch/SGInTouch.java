/*
 * Forwards the host's lifecycle calls and setup to the singleton InTouchPayService, one call per
 * method. The instance keeps no state of its own, so any number of instances behave the same.
 */
package com.velberia.apptouch;

import android.content.Context;

import app.plugin.util.SdkLog;
import intouch.pay.InTouchPayService;

/**
 * InTouch pay plugin, loaded by PluginManager under PluginConfig.appTouchKey and called by
 * app.intouch.InTouchPay through reflection.
 */
public class SGInTouch {
    private static final String TAG = "SGInTouch";

    public void onAttachbaseContext(Context context) {
        InTouchPayService.getInstance().attachBaseContext(context);
    }

    public void onCreate(Context context) {
        InTouchPayService.getInstance().onCreate(context);
    }

    public void initInTouch(Context context, String appId, String appKey) {
        // Only the app id is logged; the key is passed on without being written to the log.
        SdkLog.info(TAG, "initInTouch appId=" + appId);
        InTouchPayService.getInstance().init(context, appId, appKey);
    }

    public void destroy() {
        InTouchPayService.getInstance().destroy();
    }
}
