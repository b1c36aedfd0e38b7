package nl.zalleren.activitycoach.androidlib.view.chart;

/**
 * Chooses round intervals between the ticks of a chart axis.
 */
public class AutomaticTicks {
	/**
	 * Returns a round interval, 1, 2 or 5 times a power of ten, that divides the range into
	 * about n ticks. For example, 0 to 12000 with 6 ticks gives 2000.
	 *
	 * @param min the minimum value
	 * @param max the maximum value
	 * @param n the wanted number of ticks
	 * @return the interval
	 */
	public static float getTickInterval(float min, float max, int n) {
		double raw = (max - min) / n;
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double factor = raw / power;
		if (factor < 1.5) factor = 1;
		else if (factor < 3.5) factor = 2;
		else if (factor < 7.5) factor = 5;
		else factor = 10;
		return (float)(factor * power);
	}
}
