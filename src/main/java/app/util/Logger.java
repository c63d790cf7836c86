/*
 * Thin wrapper over android.util.Log that fixes the tag once per instance; every method passes the
 * message through String.valueOf, so a null message is written as the text "null".
 */
package app.util;

import android.util.Log;

/**
 * 日志记录器, 写入 logcat, 以给定的名称为标签
 */
public class Logger {
	private final String name;

	public Logger(String name) {
		this.name = name;
	}

	public void debug(String msg) {
		Log.d(name, String.valueOf(msg));
	}

	public void info(String msg) {
		Log.i(name, String.valueOf(msg));
	}

	public void info(String msg, Throwable t) {
		Log.i(name, String.valueOf(msg), t);
	}

	public void warn(String msg) {
		Log.w(name, String.valueOf(msg));
	}

	public void warn(String msg, Throwable t) {
		Log.w(name, String.valueOf(msg), t);
	}

	public void error(String msg, Throwable t) {
		Log.e(name, String.valueOf(msg), t);
	}
}
