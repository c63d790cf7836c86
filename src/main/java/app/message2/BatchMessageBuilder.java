/*
 * Wraps a collection of JSON message strings into one batch object with a "head" and a "content"
 * array. The head holds device, app and SDK attributes, built on the first build call and then
 * cached; three per-batch fields are overwritten on each call. Because the head is cached,
 * DeviceInfo.init must run before the first build, or the device fields stay absent for the life
 * of the builder.
 */
package app.message2;

import android.content.Context;
import android.os.Build;

import app.device.DeviceInfo;
import app.util.Logger;
import sdk.analytics.data.client.api.VersionProvider;
import sdk.core.SdkConfig;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchMessageBuilder implements app.message.BatchMessageBuilder {
    private static final Logger log = new Logger(BatchMessageBuilder.class.getName());
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    Context context = null;
    JSONObject header = null;
    VersionProvider versionProvider = null;

    public BatchMessageBuilder(Context context, VersionProvider versionProvider) {
        this.versionProvider = versionProvider;
        this.context = context;
    }

    @Override
    public String build(Collection<String> jsonArray) {
        JSONObject jsonObject = new JSONObject();

        // When buildHeader fails it returns null, so the put below throws and surfaces as a
        // RuntimeException. The next build then tries again, since header is still null.
        if (header == null) {
            header = buildHeader(context);
        }

        try {
            // These three keys replace the previous batch's values in the cached head.
            header.put("batchDataId", UUID.randomUUID().toString());
            header.put("batchTimestamp", timeFormat.format(new Date()));
            header.put("network", DeviceInfo.getNetwork());
            jsonObject.put("head", header);

            JSONArray content = new JSONArray();
            for (String jsonObj:jsonArray) {
                // Each element must parse as a JSON object, and one bad element fails the whole
                // batch with a RuntimeException. An empty collection gives an empty content array.
                content.put(new JSONObject(jsonObj));
            }
            jsonObject.put("content", content);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return jsonObject.toString();
    }

    /** 构造批量消息的头部 */
    private JSONObject buildHeader(Context context) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("datasource", "client");
            jsonObject.put("channel", SdkConfig.getChannelId());
            jsonObject.put("deviceId", DeviceInfo.getDeviceId());
            jsonObject.put("os", "android");
            jsonObject.put("osVersion", Build.VERSION.RELEASE);
            jsonObject.put("deviceBrand", Build.BRAND);
            jsonObject.put("deviceModel", Build.MODEL);
            jsonObject.put("packageName", DeviceInfo.getPackageName());
            jsonObject.put("appVersion", DeviceInfo.getAppVersion());
            jsonObject.put("appVersionCode", DeviceInfo.getAppVersionCode());
            jsonObject.put("appId", SdkConfig.getAppId());
            jsonObject.put("buildNumber",  SdkConfig.getBuildNumber());
            jsonObject.put("msgVersion", "2.0");
            jsonObject.put("xgVersion", getXgVersion());
            jsonObject.put("sdkVersion", SdkConfig.getSdkVersion());
            jsonObject.put("deviceScreen", DeviceInfo.getScreenSize());
            jsonObject.put("xgDataVersion", getDataVersion());

            // Config entries, then prefixed preferences, are copied over the fixed keys, so a
            // same-named entry replaces a fixed value and preferences win over config. The four
            // device identifiers are put afterwards, so these maps cannot override them.
            Map<String, String> configs = SdkConfig.getCachedConfig();
            if(configs != null) {
                for(Map.Entry<String, String> entry : configs.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            Map<String, String> cachedParams = SdkConfig.getPrefixedPrefs();
            if(cachedParams != null) {
                for(Map.Entry<String, String> entry : cachedParams.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            // In org.json a null value removes the key, so identifiers that could not be read are
            // left out.
            jsonObject.put("imei", DeviceInfo.getImei());
            jsonObject.put("mac", DeviceInfo.getMacAddress());
            jsonObject.put("uuid", DeviceInfo.getUuid());
            jsonObject.put("androidId", DeviceInfo.getAndroidId());
        } catch (Throwable throwable) {
            log.warn("Error when initMessageHeader, errorMsg:"+throwable.getMessage());
            return null;
        }
        return jsonObject;
    }

    private Object getDataVersion() {
        return versionProvider != null ? versionProvider.getVersion() : null;
    }

    private String getXgVersion() {
        return "0.0.0";
    }
}
