package nl.zalleren.activitycoach.androidlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import nl.zalleren.activitycoach.androidlib.model.Project;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start on this machine: MainActivity under Robolectric as its host, for the user
 * and project given as system properties (as a login would have left them), against the R2D2
 * server of r2d2.baseUrl. It prints what the home shows, and again after clicking the day of
 * start.date if that is given. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppState.getInstance().setUser(System.getProperty("start.user", "alice"),
				System.getProperty("start.token", "t1"),
				System.getProperty("start.email", "alice@example.com"),
				new Project(System.getProperty("start.project", "default")));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.waitFor(() -> MainActivityTest.texts(activity.getWindow()
				.getDecorView()).toString().contains(" / "));
		System.out.println("Home: " + MainActivityTest.texts(activity.getWindow()
				.getDecorView()).toString().replace('\n', ' '));
		String date = System.getProperty("start.date");
		if (date == null)
			return;
		activity.getWindow().getDecorView().findViewWithTag(LocalDate.parse(date))
				.performClick();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("Home on " + date + ": " + MainActivityTest.texts(activity
				.getWindow().getDecorView()).toString().replace('\n', ' '));
	}
}
