/*
 * Turns a login type code into a registration-way name and logs a sign-up for it with three
 * trackers in order: FacebookLogin.logSignUp, the Firebase bridge and the AppsFlyer tracker. Each
 * gets the same empty Bundle or SdkImpl's activity.
 */
package app.login;

import android.os.Bundle;

import app.firebase.FirebaseBridge;
import app.tracking.AppsFlyerTracker;
import impl.SdkImpl;

public class LoginAnalytics
{

    public static Bundle newBundle()
    {
        return new Bundle();
    }

    private static void logAll(Bundle params, String regWay)
    {
        SdkImpl sdk = SdkImpl.getInstance();
        //Facebook event
        logFacebookSignUp(params, regWay);
        //Firebase events
        FirebaseBridge.getInstance().fireLogRegByType(regWay, params);
        //AppsFlyer events
        AppsFlyerTracker.getInstance().trackRegistration(sdk.getActivity(), regWay);
    }

    private static void logFacebookSignUp(Bundle params, String regWay)
    {
        // Skipped when FacebookLogin's login switch is off, while the other trackers still log.
        FacebookLogin.getInstance().logSignUp(params, regWay);
    }

    public static void logLoginType(int type)
    {
        SdkImpl.getInstance();
        Bundle bundle = LoginAnalytics.newBundle();
        // Codes 1 to 4 map to Device, EGAccount, Facebook and Google, so 3 logs "Facebook". Any
        // other code logs nothing.
        switch (type)
        {
            case 1:
                LoginAnalytics.logAll(bundle, "Device");
                break;
            case 2:
                LoginAnalytics.logAll(bundle, "EGAccount");
                break;
            case 3:
                LoginAnalytics.logAll(bundle, "Facebook");
                break;
            case 4:
                LoginAnalytics.logAll(bundle, "Google");
                break;
        }
    }


}
