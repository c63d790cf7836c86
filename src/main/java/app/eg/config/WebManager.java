/*
 * Opens the SDK's web pages and decides whether to show an advertisement. checkAndShowAdvert
 * fetches the ad batch and compares its tags with ad ids stored by AccountStore, dropping expired
 * ids along the way. It then either launches AdvertiseActivity with JSON built from the batch and
 * stored ids, or reports result 1 to the listener saved by openHrefUrl. The shared instance also
 * sets up WebViews with a JavaScript bridge and passes the unread-message count to a listener.
 */
package app.eg.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.data.Batch;
import app.eg.util.DateUtil;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.HttpUtil;
import app.eg.util.JsonParser;
import app.eg.util.SdkUtil;
import callback.StateCallback;
import impl.SdkFacade;

import com.velberia.sdk.activity.AdvertiseActivity;
import com.velberia.sdk.activity.AnnounceActivity;
import com.velberia.sdk.activity.BaseActivity;
import com.velberia.sdk.activity.HrefWebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class WebManager {
    private SdkFacade.ActionCallback messageListener;
    private static WebManager instance = null;
    /**
     * Set by openHrefUrl and called by notifyLoadResult; null until openHrefUrl has run.
     */
    private SdkFacade.ErrorCallback resultListener;

    private String buildFaqUrl(Activity activity) {
        HashMap<String, String> map = SdkUtil.buildPayParams("yes", activity);
        // Adds the default time zone's short name without daylight time, such as PST for
        // America/Los_Angeles.
        map.put("displayName", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        return HttpUtil.appendQuery("https://support.example/faq", map);
    }

    /**
     * 是否广告弹出
     */
    private boolean shouldShowAdvert(Activity activity, Batch batch) {
        // A batch without tags has nothing to show.
        if (batch == null || batch.getTags() == null || batch.getTags().size() == 0) {
            return false;
        }
        List<String> options = batch.getTags();
        Map<String, String> advIds = AccountStore.getAdvIds(activity);

        // With no stored ids every tag counts as new, so the ad shows.
        if (advIds == null || advIds.size() <= 0 || options.size() <= 0) {
            return true;
        }
        // Gets the tags whose stored timestamp is not before the start of today, deleting expired
        // ones from storage.
        List<String> tags = filterAdvIds(activity, options, advIds);

        Set<String> ids = advIds.keySet();
        // An anno entry has no matching tag, so it is discounted from the stored count. Example:
        // tags a and b with stored a (today) and anno: 2 is not 2 minus 1, b is not stored and
        // only a is valid, so the ad shows.
        if (advIds.containsKey("anno")) {
            if (options.size() == advIds.size() - 1 || ids.containsAll(options) || tags.size() == options.size()) {
                return false;
            }
        } else if (options.size() == advIds.size() || tags.size() == options.size()) {
            return false;
        }
        return true;
    }

    public static WebManager getInstance() {
        if (instance == null) {
            instance = new WebManager();
        }
        return instance;
    }

    public void setupWebView(WebView webView, BaseActivity activity) {
        // Pages get JavaScript, DOM storage, file access and an app cache in the app's cache
        // directory; a JsBridge bound to this activity and view is exposed to scripts under the
        // name eg_user.
        webView.getSettings().setJavaScriptEnabled(true);
        // Mixed-content mode exists from API 21; on those versions http resources are not loaded
        // into https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setDomStorageEnabled(true);
        String path = activity.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(path);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.addJavascriptInterface(new JsBridge(activity, webView), "eg_user");

    }

    public void openFaq(Activity activity) {
        // Returns without starting anything when DialogUtil.isActivityInvalid reports the activity
        // unusable.
        if (DialogUtil.isActivityInvalid(activity)) return;
        Intent i = new Intent(activity, HrefWebActivity.class);
        i.putExtra("href_url", buildFaqUrl(activity));
        activity.startActivity(i);
    }

    public void openHrefUrl(Activity activity, String url, SdkFacade.ErrorCallback listener) {
        if (DialogUtil.isActivityInvalid(activity)) return;
        // The listener is kept for notifyLoadResult; each call replaces the one before.
        resultListener = listener;
        Intent i = new Intent(activity, HrefWebActivity.class);
        i.putExtra("href_url", url);
        activity.startActivity(i);
    }

    private String buildAdData(Activity mainAct, Batch data) {
        Map<String, String> advIds = AccountStore.getAdvIds(mainAct);

        // Reads the stored ids afresh and passes them with the batch to
        // JsonParser.buildAdvertiseJson.
        return JsonParser.buildAdvertiseJson(data, advIds);
    }

    public void checkAndShowAdvert(final Activity activity) {
        DialogUtil.showProgress(activity);
        NetAccountManager.getInstance().getAdvertiseData(new StateCallback() {
            @Override
            public void onState(int code, Batch data) {
                DialogUtil.dismissProgress(activity);
                // Only a success code is evaluated; failures show an error and neither start an
                // activity nor notify resultListener.
                if (code == 0) {
                    boolean hasAdv = shouldShowAdvert(activity, data);
                    Log.i("WebMgr", "hasAdv" + hasAdv);
                    if (hasAdv) {
                        String d = buildAdData(activity, data);
                        Log.i("WebMgr", "data2Web" + d);
                        // 跳转到广告
                        Intent i = new Intent(activity, AdvertiseActivity.class);
                        i.putExtra("ad_data", d);
                        activity.startActivity(i);

                        // An announcement screen that started the check is closed once the ad
                        // screen is launched; resultListener is not called on this path.
                        if (activity instanceof AnnounceActivity) {
                            activity.finish();
                        }
                    } else {
                        if (activity instanceof AnnounceActivity) {
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                        // Reports 1 to the listener from openHrefUrl on the path where no ad is
                        // shown.
                        notifyLoadResult(1);
                    }
                } else {
                    DialogUtil.showErrorDialog(activity, ErrorUtil.getErrorMessage(activity, code));
                }
            }
        });
    }

    private List<String> filterAdvIds(Activity activity, List<String> options, Map<String, String> advIds) {
        Set<String> ids = advIds.keySet();
        // The list lives on SdkManager and is cleared on every call, so the returned list is
        // shared and is overwritten by the next check.
        if (SdkManager.getInstance().options == null) {
            SdkManager.getInstance().options = new ArrayList<>();
        }
        SdkManager.getInstance().options.clear();
        String val;
        for (int i = 0; i < options.size(); i++) {
            if (ids.contains(options.get(i))) {
                val = advIds.get(options.get(i));
                // Values are seconds; an id dated before the start of today is removed and one
                // from today or later is kept. A non-numeric value makes Long.valueOf throw.
                if (Long.valueOf(val) < DateUtil.getTodayStartSeconds()) {
                    AccountStore.removeAdvId(activity, options.get(i));
                } else {
                    SdkManager.getInstance().options.add(options.get(i));
                }
            }
        }
        return SdkManager.getInstance().options;
    }

    public void notifyLoadResult(int type) {
        SdkUtil.log("WebMgr", "notifyLoadwebResult:" + type);
        // Does nothing when openHrefUrl has not set a listener.
        if (resultListener != null) {
            resultListener.onError(type);
        }
    }

    public void setMessageListener(SdkFacade.ActionCallback listener) {
        messageListener = listener;
        // The listener is stored before the request, so a newer setMessageListener call made
        // before the reply receives it instead.
        NetAccountManager.getInstance().getNewMessageNumber(new NetAccountManager.ResultCallback() {
            @Override
            public void onResult(int result, NetAccountManager.ApiResult data) {
                if (result == 0) {
                    SdkUtil.log("WebMgr", "has new message..." + data.message);
                    if (messageListener != null) {
                        // A success reply carries the count as text in data.message; any failure
                        // is reported as -2.
                        messageListener.onAction(Integer.valueOf(data.message));
                    }
                } else {
                    if (messageListener != null) {
                        messageListener.onAction(-2);
                    }
                }
            }
        });
    }
}
