/*
 * Checks the local step goals that SmartWorkGoalsReader gives for six days from Friday 12 January
 * 2024, for three users. For each user, the activity is started and the test waits until the
 * smartwork main fragment shows. The goals are then read from the local database, and the activity
 * is destroyed before the next user's activity is built. Before the program start the long-term
 * goal is expected; from the start on, the AGS goals of 6000 are expected.
 */
package nl.zalleren.activitycoach.androidlib.project.smartwork;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.*;
import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.activitycoach.androidlib.model.Project;
import nl.zalleren.r2d2.client.model.idss.automaticgoalsetting.AutomaticGoal;
import nl.zalleren.r2d2.client.model.wool.WoolVariableSample;
import nl.zalleren.r2d2.dao.Database;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmartWorkGoalsReaderTest {
	private static final LocalDate FROM = new LocalDate(2024, 1, 12);

	@Test
	public void longTermGoalUntilTheProgramStartsThenAgsGoals() throws Exception {
		DatabaseLoader.init(RuntimeEnvironment.getApplication());
		Database db = DatabaseLoader.initSampleDatabase(DatabaseLoader.openConnection(),
				"smartwork");
		List<AutomaticGoal> agsGoals = new ArrayList<>();
		// i / 6 picks the user (0 to 5 sam, 6 to 11 kim, 12 to 17 ann) and i % 6 picks the day, so
		// each user gets 6000 on each of the six days.
		for (int i = 0; i < 18; i++) {
			agsGoals.add(new AutomaticGoal(new String[] { "sam", "kim", "ann" }[i / 6],
					FROM.plusDays(i % 6).toDateTimeAtStartOfDay(), 6000));
		}
		db.insert("ags_weekday_steps", agsGoals);
		// Every WOOL variable below is stamped at this time or a day earlier, well before FROM.
		DateTime time = new DateTime(2024, 1, 2, 12, 0);
		// Both programs start on Monday 15 January: from a Wednesday and from a Monday.
		db.insert("wool_variables", Arrays.asList(
				new WoolVariableSample("sam", time, "userStartDate", "2024-01-03"),
				new WoolVariableSample("sam", time, "paLongTermStepsDayGoal", "8000"),
				new WoolVariableSample("sam", time.minusDays(1), "paLongTermStepsDayGoal", "9000"),
				new WoolVariableSample("kim", time, "userStartDate", "2024-01-08"),
				new WoolVariableSample("kim", time, "paLongTermStepsDayGoal", "lots")));
		// sam has two long-term goals: the newer sample, 8000, is expected over the 9000 stored a
		// day earlier, for the three days before Monday.
		assertArrayEquals(new int[] { 8000, 8000, 8000, 6000, 6000, 6000 }, goals("sam"));
		// kim's goal "lots" is not a number, so 10000 is expected for the three days before the
		// start instead.
		assertArrayEquals(new int[] { 10000, 10000, 10000, 6000, 6000, 6000 }, goals("kim"));
		// ann has no WOOL variables, so the init fails
		assertArrayEquals(new int[] { 6000, 6000, 6000, 6000, 6000, 6000 }, goals("ann"));
	}

	private static int[] goals(String user) throws Exception {
		AppState.getInstance().setUser(user, "t", user + "@example.com", new Project("smartwork"));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(
				MainActivity.class).setup();
		// Up to 200 rounds of running main-thread tasks and sleeping 10 ms, until the project's
		// main fragment shows.
		for (int i = 0; i < 200 && !ScreenManager.isProjectMainFragmentVisible(controller.get());
				i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The range ends six days after FROM and yields six values, one per day from 12 to 17
		// January.
		int[] result = new SmartWorkGoalsReader().readGoalsLocal(DatabaseLoader.openConnection(),
				user, FROM, FROM.plusDays(6));
		controller.pause().stop().destroy();
		return result;
	}
}
