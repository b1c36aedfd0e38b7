/*
 * Checks that AutomaticTicks.getTickInterval picks 1, 2 or 5 times a power of ten. For example, 0
 * to 12000 with 6 ticks gives 2000, and 0 to 1 with 4 ticks gives 0.2.
 */
package nl.zalleren.activitycoach.androidlib.view.chart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutomaticTicksTest {
	@Test
	public void intervalIsOneTwoOrFiveTimesAPowerOfTen() {
		assertEquals(2000f, AutomaticTicks.getTickInterval(0, 12000, 6), 0.001f);
		assertEquals(5000f, AutomaticTicks.getTickInterval(0, 35000, 6), 0.001f);
		assertEquals(10f, AutomaticTicks.getTickInterval(0, 80, 6), 0.001f);
		assertEquals(0.2f, AutomaticTicks.getTickInterval(0, 1, 4), 0.0001f);
	}
}
