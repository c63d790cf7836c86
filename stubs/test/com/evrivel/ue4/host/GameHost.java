/* Stand-in for the game engine's side of a run: it starts the game activity the way Android and the engine do,
 * then makes the engine's AndroidThunkJava_* calls named in -Dthunks and prints the SDK's log lines and every
 * native callback. Run: mvn -q test -Dtest=GameHost -Dthunks='Login;RoleLevelUp|hero|5'
 * (calls are separated by ';', a call's arguments by '|'). */
package com.evrivel.ue4.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.eg.util.Permissions;
import com.evrivel.ue4.KSASKGameActivity;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
public class GameHost {

    /**
     * Starts the backend stand-in (sdk_config.properties points the SDK at it), then builds the game activity
     * through create, start and resume, with the SDK's permissions granted.
     */
    public static KSASKGameActivity start() {
        ShadowLog.stream = System.out;
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.requiredPermissions);
        return Robolectric.buildActivity(KSASKGameActivity.class).create().start().resume().get();
    }

    /** Lets background requests finish and runs what they posted to the main thread. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls AndroidThunkJava_NAME with the given arguments (an int parameter takes its argument as a number). */
    public static void thunk(KSASKGameActivity game, String name, String... args) throws Exception {
        for (Method m : KSASKGameActivity.class.getMethods()) {
            if (m.getName().equals("AndroidThunkJava_" + name) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                }
                System.out.println("[engine] AndroidThunkJava_" + name + "(" + String.join(", ", args) + ")");
                m.invoke(game, values);
                return;
            }
        }
        throw new IllegalArgumentException("no thunk " + name + " with " + args.length + " arguments");
    }

    @Test
    public void run() throws Exception {
        KSASKGameActivity game = start();
        settle(500);
        for (String call : System.getProperty("thunks", "").split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            String[] parts = call.trim().split("\\|", -1);
            String[] args = new String[parts.length - 1];
            System.arraycopy(parts, 1, args, 0, args.length);
            thunk(game, parts[0], args);
            settle(1500);
        }
    }
}
