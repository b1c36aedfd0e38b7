package nl.zalleren.activitycoach.androidlib.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Map;

import nl.zalleren.activitycoach.androidlib.project.smartwork.SmartWorkFcmHandler;
import nl.zalleren.activitycoach.androidlib.project.smartwork.SmartWorkPlanNotificationClass;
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
	private BaseProjectUI smartWork = ProjectUIRepository.findProjectByCode("smartwork");
	private BaseProjectUI gotIt = ProjectUIRepository.findProjectByCode("gotit");
	private BaseProjectUI bionic = ProjectUIRepository.findProjectByCode("bionic");

	@Test
	public void syncRestrictionsHoldTheTablesAndRanges() {
		LocalDate today = new LocalDate();
		SyncRestriction sync = smartWork.getSyncWatchReadRestriction();
		assertTrue(sync.getSampleTableRestriction().getIncludeTables().contains("food_diary"));
		assertArrayEquals(new long[] {
				today.minusDays(29).toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis(),
				today.plusDays(1).toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis() },
				sync.getSampleTimeRangeRestrictions().get("food_diary"));
		assertFalse(sync.isObjectSyncEnabled());
		sync = gotIt.getSyncWatchReadRestriction();
		assertTrue(sync.getSampleTableRestriction().getIncludeTables().contains("ags_weekday_steps"));
		assertArrayEquals(new long[] {
				SyncTimeRangeRestriction.getStartTimeForDate(today.minusDays(7)).getMillis(),
				SyncTimeRangeRestriction.getEndTimeForDate(today).getMillis() },
				sync.getSampleTimeRangeRestrictions().get("ags_weekday_steps"));
		sync = bionic.getSyncReadRestriction();
		assertEquals(Arrays.asList("bionic_exercises", "linked_sensors_v1"),
				sync.getSampleTableRestriction().getIncludeTables());
		assertTrue(sync.getSampleTimeRangeRestrictions().isEmpty());
	}

	@Test
	public void notificationClassesAndResearchCodes() {
		assertTrue(smartWork.getAppNotificationClassRepository().findAppNotificationClass(
				"smartwork_plan") instanceof SmartWorkPlanNotificationClass);
		assertNull(gotIt.getAppNotificationClassRepository().findAppNotificationClass(
				"smartwork_plan"));
		assertNotNull(bionic.getAppNotificationClassRepository().findAppNotificationClass(
				"home_agent"));
		for (String code : new String[] { "smartwork", "smartworkpt", "smartworkdk" }) {
			assertTrue(smartWork.validateResearchCode(code));
		}
		assertFalse(smartWork.validateResearchCode("smartworkxx"));
		assertFalse(smartWork.validateResearchCode("gotit"));
	}

	@Test
	public void smartWorkDataModulesAndFcmHandler() {
		Context context = RuntimeEnvironment.getApplication();
		String[][] modules = { { "activity", "Steps" }, { "heart", "Heart rate" },
				{ "sleep", "Sleep" }, { "weight", "Body weight" }, { "nutrition", "Nutrition" } };
		for (String[] module : modules) {
			DataModuleUI ui = smartWork.getDataModuleUI(context, module[0]);
			assertNotNull(ui.getIcon());
			assertEquals(module[1], ui.getLabel());
		}
		assertNull(smartWork.getDataModuleUI(context, "mood"));
		assertTrue(smartWork.getProjectFcmHandler() instanceof SmartWorkFcmHandler);
		assertFalse(smartWork.getProjectFcmHandler().handleMessage(context,
				Map.of("type", "other")));
	}
}
