/*
 * A facade over FirebaseEvents: a lazily created singleton whose public methods each forward to
 * one package-private logging method, so outside packages can log events. initFirebase must come
 * before any log call, because it is what creates the shared analytics object those methods use.
 */
package com.velberia.market.firebase;

import android.app.Activity;
import android.os.Bundle;

public class FirebasePlugin {

    private static FirebasePlugin mFirebase;
    private Activity mActivity;

    public static FirebasePlugin getInstance() {
        if (mFirebase == null) {
            mFirebase = new FirebasePlugin();
        }
        return mFirebase;
    }

    /**
     * 初始化Firebase
     * @param context 上下文
     */
    public void initFirebase(Activity context){
        // Calling again replaces the stored Activity, but analytics keeps the instance from the
        // first call.
        mActivity = context;
        FirebaseEvents.getInstance().initAnalytics(context);
    }

    /**
     * 记录用户注册事件
     * @param registMethod 注册类型
     * @param bundle 注册事件扩充
     */
    public void fireLogRegByType(String registMethod,Bundle bundle){
        // The bundle gets sign_up_method added in place and must not be null.
        FirebaseEvents.getInstance().logSignUp(registMethod,bundle);
    }


    /**
     * 账号注册事件
     */
    public void firelogRegEventByAcc(){
        FirebaseEvents.getInstance().logRegisterByAccount();
    }

    /**
     * 记录自定义事件
     * @param event_title 事件名称
     * @param mBundle 详细内容
     */
    public void logCustomeEvent(String event_title, Bundle mBundle){
        // The bundle reaches logEvent unchanged; null is passed through as is.
        FirebaseEvents.getInstance().logCustomEvent(event_title,mBundle);
    }

    public void logTutorialBeginEvent(){
        FirebaseEvents.getInstance().logTutorialBegin();
    }

    public void logTutorialEndEvent(){
        FirebaseEvents.getInstance().logTutorialComplete();
    }

    public void logUnlockAchivEvent(String achName){
        FirebaseEvents.getInstance().logUnlockAchievement(achName);
    }

    /**
     *
     * @param type 登录类型
     */
    public void logLoginSuccess(String type){
        FirebaseEvents.getInstance().logLogin(type);
    }

    public void logJoinGroupEvent(String groupId){
        FirebaseEvents.getInstance().logJoinGroup(groupId);
    }

    public void logLevelUpEvent(String character,long level){
        FirebaseEvents.getInstance().logLevelUp(character,level);

    }

    public void logPostScoreEvent(String character, long level, long score){
        FirebaseEvents.getInstance().logPostScore(character,level,score);
    }

    public void logSelectConEvent(String content_type, String item_id){
        FirebaseEvents.getInstance().logSelectContent(content_type,item_id);
    }

    public void logSpendVisualCurEvent(String item_name,String virtual_currency_name, long my_value){
        FirebaseEvents.getInstance().logSpendVirtualCurrency(item_name,virtual_currency_name,my_value);
    }

    public void logFirebaseEvent(String eventName,String eventParam){
        // eventParam is a JSON object string whose values are sent as strings; an empty or
        // malformed string sends the event with a null bundle.
        FirebaseEvents.getInstance().logFirebaseEvent(eventName,eventParam);
    }

}
