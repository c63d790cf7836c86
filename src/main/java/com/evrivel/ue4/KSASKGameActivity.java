/*
 * Bridges a native game to Java SDK singletons. Each AndroidThunkJava_ method is called from
 * native code, logs a line and forwards to SdkFacade, EventTracker or one of the imported tracking
 * and login singletons. Results come back to native code through the native declarations. onCreate
 * starts the SDK and installs the login callback, so it must run before login results can arrive.
 * Login and logout outcomes both funnel into OnSDKLoginResult, which stores the account fields and
 * picks exactly one native callback, while each lifecycle override calls super first and then
 * forwards the same event to SdkFacade.
 */
package com.evrivel.ue4;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;
import app.login.FacebookLogin;
import app.tracking.AppsFlyerTracker;
import impl.EventTracker;
import impl.SdkFacade;

public class KSASKGameActivity extends NativeActivity {
	protected static String logPrefix = "[KSAndroidSDK]";

	/**
	 * Passed to startSdk as its fifth argument, so that argument is always null.
	 */
	private static final String unsetValue = null;
	
	/**
	 * Set to this in onCreate, and the callbacks and web openers go through it, so it stays null
	 * until onCreate has run.
	 */
	private KSASKGameActivity activity;

	/**
	 * These account fields are overwritten by every OnSDKLoginResult call and then handed to
	 * nativeOnLoginSuccess.
	 */
	private boolean accountBound;
	private String token;
	private String uid;
	private String username;
	
	public void AndroidThunkJava_AF_TrackEvent(String param1, String param2){
		log("Try AF_TrackEvent [Param1]:"+param1+" [Param2]:"+param2);
		AppsFlyerTracker.getInstance().trackEvent(getApplicationContext(),param1,param2);
	}
	
	public void AndroidThunkJava_AssociaAccount(){
		log("Try associa account");
		SdkFacade.getInstance().bindAccount();
	}
	
	public void AndroidThunkJava_CustomEventJson(String param1, String param2){
		log("Try CustomEventJson");
		EventTracker.getInstance().trackEventWithValue(param1,param2);
	}
	
	public void AndroidThunkJava_CustomEventSimple(String param1, String param2){
		log("Try CustomEventSimple");
		EventTracker.getInstance().trackCustomEvent(param1,param2);
	}
	
	public void AndroidThunkJava_FB_LogEvent(String param1){
		log("Try FB_LogEvent [Param1]:"+param1);
		FacebookLogin.getInstance().logEvent(param1);
	}
	
	public void AndroidThunkJava_FB_LogEventWithParams(String param1, String param2){
		log("Try FB_LogEventWithParams [Param1]:"+param1+" [Param2]:"+param2);
		FacebookLogin.getInstance().logEventWithParams(param1,param2);
	}
	
	public void AndroidThunkJava_GetNewMessageNum(){
		log("Try GetNewMessageNum");

		// The count arrives through the callback rather than as a return value, and it is logged
		// and passed to native code unchanged.
		SdkFacade.getInstance().getNewMessageNum(new SdkFacade.ActionCallback() {
			@Override
			public void onAction(int num) {
				KSASKGameActivity.this.log("GetNewMessageNum"+num);
				KSASKGameActivity.this.nativeOnGetNewMessageNum(num);
			}
		});
	}
	
	public void AndroidThunkJava_Login(){
		log("Try login");
		SdkFacade.getInstance().login();

	}
	
	public void AndroidThunkJava_Logout(){
		log("Try logout");
		// Logout reports through the same login result path, so a code of 3 there ends in
		// nativeOnLogout.
		SdkFacade.getInstance().logout(new SdkFacade.LoginCallback() {
			@Override
			public void onLogin(int i, SdkFacade.LoginInfo loginInfo) {
				KSASKGameActivity.this.log("Login resaulr from logout bind."+i);
				KSASKGameActivity.this.activity.OnSDKLoginResult(i, loginInfo);
			}
		});
	}
	
	public void AndroidThunkJava_OpenFAQWeb(){
		log("Try OpenFAQWeb");
		SdkFacade.getInstance().openFaq(activity);
	}
	
	public void AndroidThunkJava_OpenHrefWeb(String appstorekey){
		log("Try OpenHrefWeb");

		SdkFacade.getInstance().openHrefUrl(activity, appstorekey, new SdkFacade.ErrorCallback() {
			@Override
			public void onError(int code) {
				// Only error code 3 is forwarded to native code, and any other code is dropped
				// without a log line.
				if(code == 3) {
					KSASKGameActivity.this.log("OpenHrefWeb result code." + code);
					KSASKGameActivity.this.nativeOnOpenHrefWeb(code);
				}
			}
		});
	}
	
	public void AndroidThunkJava_OpenUCenter(){
		log("Try open ucenter");
		SdkFacade.getInstance().openUserCenter();
	}
	
	public void AndroidThunkJava_PayFinish(String param1){
		log("Try PayFinish");
		EventTracker.getInstance().trackPurchaseEvent(param1);
	}
	
	public void AndroidThunkJava_RoleLevelUp(String param1, int param2){
		log("Try RoleLevelUp");
		EventTracker.getInstance().trackLevelValue(param1,param2);
	}
	
	public void AndroidThunkJava_RoleLogin(String param1){
		log("Try RoleLogin");
		EventTracker.getInstance().trackRoleLogin(param1);
	}
	
	public void AndroidThunkJava_SwitchAccount(){
		log("Try switch account");
		SdkFacade.getInstance().switchAccount();
	}
	
	public void AndroidThunkJava_TutorialBegin(){
		log("Try TutorialBegin");
		EventTracker.getInstance().trackTutorialBegin();
	}
	
	public void AndroidThunkJava_TutorialEnd(){
		log("Try TutorialEnd");
		EventTracker.getInstance().trackTutorialEnd();
	}
	
	public void AndroidThunkJava_UnBindDevice(){
		log("Try unbind device");
		SdkFacade.getInstance().unbindDevice();
	}
	
	//JNI Bridge
	public native void nativeOnGetNewMessageNum(int number);
	public native void nativeOnLoginCancel();
	public native void nativeOnLoginFailed(int errorCode);
	public native void nativeOnLoginSuccess(String param1, String param2, int param3, String param4);
	public native void nativeOnLogout();
	public native void nativeOnOpenHrefWeb(int errorCode);
	
	/**
	 * A null loginInfo resets every field to empty or false, so native code never sees values left
	 * over from an earlier login. A null name becomes empty, but a null userId or token stays
	 * null.
	 */
	public void OnSDKLoginResult(int i, SdkFacade.LoginInfo loginInfo) {
 		if (loginInfo != null) {
 			this.uid = loginInfo.userId;
 			this.username = loginInfo.name != null ? loginInfo.name : "";
 			this.accountBound = loginInfo.loggedIn;
 			this.token = loginInfo.token;
 		}
 		else {
 			this.uid = "";
 			this.username = "";
 			this.accountBound = false;
 			this.token = "";
 		}
 		// the token itself is not written to the log
 		log(String.format("OnSDKLoginResult, code:%d uid:%s username:%s accountBound:%d token:%s",
 				i,
 				this.uid,
 				this.username,
 				this.accountBound ? 1 : 0,
 				this.token == null || this.token.isEmpty() ? this.token : "***"));
		// Codes map 0 to success, 1 to cancel and 3 to logout, and every other code to failure
		// with the code itself, so i=2 calls nativeOnLoginFailed(2). accountBound crosses as 1 or
		// 0 because the native signature takes an int.
		if (i == 0) { // success
 			nativeOnLoginSuccess(this.uid,this.username,this.accountBound ? 1 : 0,this.token);
 		} else if (i == 1) { // cancel
 			nativeOnLoginCancel();
 		} else if (i == 3) { // logout
 			nativeOnLogout();
 		} else { // fail
 			nativeOnLoginFailed(i);
 		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// super runs first, then the SDK receives every result whatever its requestCode.
		super.onActivityResult(requestCode, resultCode, data);
		SdkFacade.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		log("KSASKGameActivity onCreate begin");

		// Assigned before the SDK calls below so that registerActivity and the later callbacks get
		// a non-null activity.
		activity = this;
		SdkFacade.getInstance().startSdk(this, "YOUR_APP_ID", "YOUR_APP_KEY", "1", unsetValue, savedInstanceState);
		SdkFacade.getInstance().registerActivity(activity);
		// The permission result is only logged, and startup continues either way.
		if (SdkFacade.getInstance().checkPermissions(activity)) {
			log("Get permission succeed");
		} else {
			log("Get permission faild");
		}

		// Installed on each onCreate, and every login result the SDK reports through it is routed
		// into OnSDKLoginResult.
		SdkFacade.getInstance().setLoginCallback(new SdkFacade.LoginCallback() {
			@Override
			public void onLogin(int i, SdkFacade.LoginInfo loginInfo) {
				KSASKGameActivity.this.log("Login resaulr from login bind."+i);
				KSASKGameActivity.this.activity.OnSDKLoginResult(i, loginInfo);
			}
		});
		log("KSASKGameActivity onCreate end");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The SDK is released only after the activity's own teardown in super.
		SdkFacade.getInstance().releaseResources();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SdkFacade.getInstance().onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SdkFacade.getInstance().onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outstate){
		super.onSaveInstanceState(outstate);
		SdkFacade.getInstance().onSaveInstanceState(outstate);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		SdkFacade.getInstance().onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		SdkFacade.getInstance().onStop();

	}
	
	/** log **/
	protected void log(String txt)
	{
		// The prefix is joined with no separator, so "Try login" is written as "[KSAndroidSDK]Try
		// login".
		GameActivity.Log.debug(logPrefix + txt);
	}
}
