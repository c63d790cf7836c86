/*
 * Keeps one shared Timer and TimerTask. cancelTimers stops both and nulls the fields, so a second
 * call does nothing.
 */
package app.eg.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {
	private static Timer timer;
	private static TimerTask timerTask;

	public static class UiHandler extends Handler {

	}

	public static void cancelTimers() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
}
