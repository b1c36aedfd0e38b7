/*
 * Checks the per-project settings that ProjectUIRepository returns for the codes smartwork, gotit
 * and bionic. These are the time ranges and tables their syncs are limited to, which notification
 * classes each knows, the research codes it accepts, the data module icons and labels, and the FCM
 * handler.
 */
package nl.zalleren.activitycoach.androidlib.project;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.Arrays;
import java.util.Map;

import nl.zalleren.activitycoach.androidlib.project.smartwork.*;
import nl.zalleren.activitycoach.androidlib.service.ProjectFcmHandler;
import nl.zalleren.r2d2.client.SyncRestriction;
import nl.zalleren.r2d2.dao.sync.SyncTimeRangeRestriction;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectUITest {
	/**
	 * JUnit makes a new test instance for each test, so this lookup runs once per test.
	 */
	private BaseProjectUI smartWork = ProjectUIRepository.findProjectByCode("smartwork");

	@Test
	public void syncRestrictionsAndNotificationClasses() {
		LocalDate today = new LocalDate();
		SyncRestriction sync = smartWork.getSyncWatchReadRestriction();
		// The smartwork food_diary range is built in UTC days, from midnight UTC 29 days back to
		// midnight UTC after today. The gotit range uses local midnights through
		// SyncTimeRangeRestriction, from 7 days back to the start of tomorrow.
		assertArrayEquals(new long[] {
				today.minusDays(29).toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis(),
				today.plusDays(1).toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis() },
				sync.getSampleTimeRangeRestrictions().get("food_diary"));
		assertFalse(sync.isObjectSyncEnabled());
		BaseProjectUI gotIt = ProjectUIRepository.findProjectByCode("gotit");
		assertArrayEquals(new long[] {
				SyncTimeRangeRestriction.getStartTimeForDate(today.minusDays(7)).getMillis(),
				SyncTimeRangeRestriction.getEndTimeForDate(today).getMillis() },
				gotIt.getSyncWatchReadRestriction().getSampleTimeRangeRestrictions().get(
				"ags_weekday_steps"));
		BaseProjectUI bionic = ProjectUIRepository.findProjectByCode("bionic");
		// Bionic reads only these two tables, compared as a list, so their order matters too.
		assertEquals(Arrays.asList("bionic_exercises", "linked_sensors_v1"), bionic
				.getSyncReadRestriction().getSampleTableRestriction().getIncludeTables());
		assertTrue(smartWork.getAppNotificationClassRepository().findAppNotificationClass(
				"smartwork_plan") instanceof SmartWorkPlanNotificationClass);
		assertNotNull(gotIt.getAppNotificationClassRepository().findAppNotificationClass(
				"home_agent"));
		assertNull(bionic.getAppNotificationClassRepository().findAppNotificationClass(
				"smartwork_plan"));
	}

	@Test
	public void smartWorkCodesModulesAndFcmHandler() {
		for (String code : new String[] { "smartwork", "smartworkpt", "smartworkdk" }) {
			assertTrue(smartWork.validateResearchCode(code));
		}
		assertFalse(smartWork.validateResearchCode("gotit"));
		Context context = RuntimeEnvironment.getApplication();
		// Module keys and their expected labels come in pairs, and the loop steps by two; a key
		// with no module, mood, gives null.
		String[] modules = { "activity", "Steps", "heart", "Heart rate", "sleep", "Sleep",
				"weight", "Body weight", "nutrition", "Nutrition" };
		for (int i = 0; i < modules.length; i += 2) {
			DataModuleUI ui = smartWork.getDataModuleUI(context, modules[i]);
			assertNotNull(ui.getIcon());
			assertEquals(modules[i + 1], ui.getLabel());
		}
		assertNull(smartWork.getDataModuleUI(context, "mood"));
		ProjectFcmHandler fcm = smartWork.getProjectFcmHandler();
		assertTrue(fcm instanceof SmartWorkFcmHandler);
		// A message whose type is other is expected not to be handled, so handleMessage returns
		// false.
		assertFalse(fcm.handleMessage(context, Map.of("type", "other")));
	}
}
