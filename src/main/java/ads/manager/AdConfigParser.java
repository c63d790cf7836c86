/*
 * Turns the ad-source JSON string from the server into a Profile. The Profile's value holds a
 * status code, and each section present under result.adSourceConfigData is stored as a Header,
 * Detail or Config. parseAdConfig checks two sentinel inputs and reads "code". Only when the code
 * is 0 does it build each section from the three private helpers. Each section is saved through
 * AdConfigStore as soon as it is built, and the whole Profile is saved last.
 */
package ads.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.Profile;
import app.plugin.util.SdkLog;

public class AdConfigParser
{
    /**
     * The returned Profile is never null. Its value is -1 for null, empty or unparsable input,
     * -200 for the "Disconnet" string, and otherwise the server's code.
     */
    public static Profile parseAdConfig(Context context, String jsonString)
    {
        Profile configInfo = new Profile();

        if (TextUtils.isEmpty(jsonString))
        {
            configInfo.setValue(-1);
            SdkLog.error("AdJsonUtils", "The adconfig info result is empty,please check server");
            return configInfo;
        }
        if ("Disconnet".equals(jsonString))
        {
            configInfo.setValue(-200);
            SdkLog.error("AdJsonUtils", "Please check the network!");
            return configInfo;
        }

        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing or non-integer "code" throws JSONException, which ends in the -1 path
            // below.
            int code = jsonObject.getInt("code");
            configInfo.setValue(code);

            // A non-zero server code is passed back unchanged, with no sections and nothing saved.
            if (code != 0)
            {
                return configInfo;
            }
            // Once code is 0, "result" must exist. adSourceConfigData is optional; without it the
            // Profile returns with value 0 and nothing is saved.
            jsonObject = jsonObject.getJSONObject("result");
            if (jsonObject.has("adSourceConfigData"))
            {
                jsonObject = jsonObject.getJSONObject("adSourceConfigData");
                if (jsonObject.has("banner"))
                {
                    JSONObject bannerJson = jsonObject.getJSONObject("banner");
                    Profile.Header bannerConfig = new Profile.Header();

                    String bannerSource = parseSource(bannerJson);
                    // Unlike the other two sections, a banner with a missing or empty source
                    // leaves the Header's text unset instead of setting it to null.
                    if (!TextUtils.isEmpty(bannerSource))
                    {
                        bannerConfig.setText(bannerSource);
                    }
                    bannerConfig.setParams(parseAccountMap(bannerJson));
                    bannerConfig.setTags(parseAdIdMap(bannerJson));
                    configInfo.setHeader(bannerConfig);

                    // Saved before the later sections are parsed, so an exception further on
                    // leaves this copy stored even though the call reports -1.
                    AdConfigStore.saveBannerConfig(context, bannerConfig);
                }
                if (jsonObject.has("excitation"))
                {
                    JSONObject excitationJson = jsonObject.getJSONObject("excitation");
                    Profile.Detail excitationConfig = new Profile.Detail();
                    excitationConfig.setText(parseSource(excitationJson));
                    excitationConfig.setParams(parseAccountMap(excitationJson));
                    excitationConfig.setTags(parseAdIdMap(excitationJson));
                    configInfo.setDetail(excitationConfig);

                    AdConfigStore.saveExcitationConfig(context, excitationConfig);
                }
                if (jsonObject.has("screen"))
                {
                    JSONObject screenJson = jsonObject.getJSONObject("screen");
                    Profile.Config screenConfig = new Profile.Config();
                    screenConfig.setText(parseSource(screenJson));
                    screenConfig.setParams(parseAccountMap(screenJson));
                    screenConfig.setTags(parseAdIdMap(screenJson));
                    configInfo.setConfig(screenConfig);

                    AdConfigStore.saveScreenConfig(context, screenConfig);
                }
                AdConfigStore.saveAdConfig(context, configInfo);
            }
            return configInfo;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only from a catch block. The value becomes -1 even when some sections were
        // already set on configInfo and saved.
        configInfo.setValue(-1);
        return configInfo;
    }

    /**
     * Copies every key of the section's "account" object as a string. A section without "account"
     * yields an empty map, never null. AdConfigStore.extractAppIds later reads the "APPID" entry
     * of this map.
     */
    private static Profile.ParamMap parseAccountMap(JSONObject jsonObject) throws JSONException
    {
        Profile.ParamMap accountMap = new Profile.ParamMap();

        if (jsonObject.has("account"))
        {
            jsonObject = jsonObject.getJSONObject("account");
            Iterator<String> accountIterator = jsonObject.keys();
            while (accountIterator != null && accountIterator.hasNext())
            {
                String key = accountIterator.next();
                accountMap.put(key, jsonObject.getString(key));
            }
        }
        return accountMap;
    }

    /**
     * Same walk as parseAccountMap, but over "adIdConfig". Its result becomes the section's tags,
     * and a missing key gives an empty map.
     */
    private static Profile.TagMap parseAdIdMap(JSONObject jsonObject) throws JSONException
    {
        Profile.TagMap adTagMap = new Profile.TagMap();
        if (jsonObject.has("adIdConfig"))
        {
            jsonObject = jsonObject.getJSONObject("adIdConfig");
            Iterator<String> adIdIterator = jsonObject.keys();
            while (adIdIterator != null && adIdIterator.hasNext())
            {
                String key = adIdIterator.next();
                adTagMap.put(key, jsonObject.getString(key));
            }
        }
        return adTagMap;
    }

    /**
     * Returns null when "source" is absent. This text becomes the key that extractAppIds maps to
     * an APPID and that AdManager matches by suffix against plugin keys.
     */
    private static String parseSource(JSONObject jsonObject) throws JSONException
    {
        String source = null;
        if (jsonObject.has("source"))
        {
            source = jsonObject.getString("source");
        }
        return source;
    }
}
