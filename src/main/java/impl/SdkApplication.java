/*
 * Multidex Application subclass that boots the SDK in two stages. attachBaseContext loads modules
 * through SdkFacade.initModules. onCreate then stores the global application context, sets up the
 * context-dependent parts through SdkFacade.initContext and starts AppsFlyer. It also keeps the
 * activities registered through SdkFacade.registerActivity, so that exitApp can finish them before
 * ending the process.
 */
package impl;

import android.app.Activity;
import android.content.Context;

import app.tracking.AppsFlyerTracker;

import java.util.LinkedList;
import java.util.List;

/**
 * Game Application
 * 持有全局 Context 与已注册的 Activity 列表
 */
public class SdkApplication extends androidx.multidex.MultiDexApplication {

    // 进程级单例
    private static SdkApplication instance;

    // 存储所有Activity
    private List<Activity> activities = new LinkedList<>();

    // 应用全局Context
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 获取SdkApplication
     * @return 单例实例
     */
    public static SdkApplication getInstance() {
        if (instance == null) {
            instance = new SdkApplication();
        }
        return instance;
    }

    /**
     * 注册Activity
     * @param activity 要注册的Activity
     */
    public void registerActivity(Activity activity) {
        // Entries are only appended, and duplicates are kept, so exitApp calls finish once per
        // registration.
        activities.add(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // 初始化SDK模块
        SdkFacade.getInstance().initModules(base);
        // Module init runs before onCreate, so plugins and asset config are loaded before
        // initContext reads the plugin switches.
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 获取应用程序全局Context
        appContext = getApplicationContext();
        // 初始化Context
        SdkFacade.getInstance().initContext(this);
        // 初始化AppsFlyer
        AppsFlyerTracker.getInstance().init(this, this);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    /**
     * 关闭所有Activity并退出
     */
    public void exitApp() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Runs right after the finish calls are issued and ends the process with status 0.
        System.exit(0);
    }
}
