/* Stand-in for the game engine's native side under Robolectric: NativeActivity without its native
 * library (its onCreate/onDestroy run only the plain Activity's). */
package com.evrivel.ue4.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject NativeActivity real;

    @Implementation
    protected void onCreate(Bundle b) {
        // skips the native library
        reflector(ActivityReflector.class, real).onCreate(b);
    }

    @Implementation
    protected void onDestroy() {
        reflector(ActivityReflector.class, real).onDestroy();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle b);

        @Direct
        void onDestroy();
    }
}
