/* Stand-in for the game engine's activity and its logger (the engine is not available here): only the
 * static Log the game activity calls, printing each line to logcat and to System.out so a run shows it. */
package com.evrivel.ue4;

public class GameActivity {
    public static Logger Log = new Logger("UE4");

    public static class Logger {
        private final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }

        public void debug(String msg) {
            android.util.Log.d(tag, msg);
            System.out.println(tag + ": " + msg);
        }
    }
}
