/*
 * Returns normally even when the sleep is cut short, so callers check the thread's interrupt
 * status to tell the difference.
 */
package app.util;

public class ThreadUtil {
	/**
	 * 休眠指定毫秒数; 被中断时恢复中断标记并返回
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
