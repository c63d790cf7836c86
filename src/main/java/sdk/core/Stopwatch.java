package sdk.core;

public class Stopwatch {

	/**
	 * 记录开始时的毫秒数
	 */
	private long startMillis = 0;

	/**
	 * 毫秒数累加
	 */
	private long accumulated = 0;

	/**
	 * 是否正在运行
	 */
	private boolean running = false;

	/**
	 * 停止计时
	 *
	 * @return 累加的计时
	 */
	public long stop() {
		if (running) {
			// startMillis holds the timestamp of the last start; the interval since then is added to
			// the total.
			accumulated += (System.currentTimeMillis() - startMillis);
			startMillis = 0;

			running = false;
		}
		return accumulated;
	}

	/**
	 * 开始计时
	 *
	 * @return 累加的计时
	 */
	public long start() {
		if (!running) {
			startMillis = System.currentTimeMillis();
			running = true;
			return accumulated;
		}
		// Starting while running closes the current interval first, then restarts and returns the
		// updated total.
		stop();
		return start();
	}

}
