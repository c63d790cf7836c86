/*
 * Holds one FirebaseAnalytics object and turns typed game events into named analytics events with
 * Bundle parameters. initAnalytics must run first: every log method calls logEvent on the
 * analytics field, and that field stays null until then. Outside callers reach the methods through
 * FirebasePlugin, using the static instance that getInstance creates on first use without locking.
 * Free-form events take a JSON object string, which jsonToBundle flattens into string-valued
 * bundle entries.
 */
package com.velberia.market.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseEvents {

    private static FirebaseEvents instance;
    private FirebaseAnalytics analytics;

    public static FirebaseEvents getInstance() {
        if (instance == null) {
            instance = new FirebaseEvents();
        }

        return instance;
    }

    /**
     * 初始化Firebase
     *
     * @param context 上下文
     */
    public FirebaseAnalytics initAnalytics(Activity context) {
        // Only the first call creates the analytics object; later calls, even with another
        // Activity, return the cached one.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }

        return analytics;
    }

    /**
     * The two tutorial events carry no parameters.
     */
    void logTutorialBegin() {
        analytics.logEvent("tutorial_begin", null);

    }

    void logTutorialComplete() {
        analytics.logEvent("tutorial_complete", null);

    }

    void logUnlockAchievement(String achName){
        Bundle bundle = new Bundle();
        bundle.putString("achievement_id",achName);
        analytics.logEvent("unlock_achievement",bundle);
    }

    void logLogin(String type){
        Bundle bundle = new Bundle();
        bundle.putString("method",type);
        analytics.logEvent("login",bundle);
    }

    /**
     * 将JSON字符串转换为Bundle，解析失败时返回null
     */
    private Bundle jsonToBundle(String eventParam){
        if (TextUtils.isEmpty(eventParam)){
            return null;
        }
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(eventParam);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()){
                String key = keys.next();
                if (jsonObject.has(key)){
                    bundle.putString(key,jsonObject.getString(key));
                }
            }
            return bundle;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 记录注册事件
     */
    public void logRegisterByAccount() {
        // Starts from an empty bundle, so this event carries only the sign-up method that
        // logSignUp adds.
        Bundle bundle = new Bundle();
        logSignUp("EGAccount", bundle);
    }

    /**
     * 自定义事件,通常使用
     * @param eventName 事件名称
     * @param bundle event parameter
     */
    void logCustomEvent(String eventName,Bundle bundle){
        analytics.logEvent(eventName,bundle);
    }


    /**
     * 注册事件区分类型
     *
     * @param registMethod 注册类型
     * @param bundle       事件数据
     */
    public void logSignUp(String registMethod, Bundle bundle) {
        // The caller's bundle is changed in place, and any sign_up_method already in it is
        // overwritten. A null bundle throws here.
        bundle.putString("sign_up_method", registMethod);
        analytics.logEvent("sign_up", bundle);
    }

    /**
     *
     * @param eventName String
     * @param eventParam String
     */
    void logFirebaseEvent(String eventName,String eventParam){
        // An empty name stops here with an error log and never reaches analytics.
        if (TextUtils.isEmpty(eventName)){
            Log.e("FirebaseEvent","logFirebaseEvent: event name can not be empty...");
            return;
        }
        Bundle bundle = jsonToBundle(eventParam);
        analytics.logEvent(eventName,bundle);
    }

    /**
     *
     * @param groupId String
     */
    void logJoinGroup(String groupId){
        Bundle bundle = new Bundle();
        bundle.putString("group_id",groupId);
        analytics.logEvent("join_group",bundle);
    }

    /**
     *
     * @param character String
     * @param level long
     */
    void logLevelUp(String character,long level){
        Bundle bundle = new Bundle();
        // Here character is optional and left out when empty, whereas logPostScore always puts it,
        // even when it is null.
        if (!TextUtils.isEmpty(character)){
            bundle.putString("character",character);
        }
        bundle.putLong("level",level);
        analytics.logEvent("level_up",bundle);
    }

    void logPostScore(String character,long level,long score){
        Bundle bundle = new Bundle();
        bundle.putString("character",character);
        bundle.putLong("level",level);
        bundle.putLong("score",score);
        analytics.logEvent("post_score",bundle);
    }

    void logSelectContent(String content_type,String itemId){
        Bundle bundle = new Bundle();
        bundle.putString("content_type",content_type);
        bundle.putString("item_id",itemId);
        analytics.logEvent("select_content",bundle);
    }

    void logSpendVirtualCurrency(String itemName,String virtual_currency_name,long value){
        Bundle bundle = new Bundle();
        bundle.putString("item_name",itemName);
        bundle.putString("virtual_currency_name",virtual_currency_name);
        bundle.putLong("value",value);

        analytics.logEvent("spend_virtual_currency",bundle);
    }

}
