/*
 * Configures the "gotit" project: which fragment is shown first, which sample tables are synced in
 * each direction and over what time span, which notification classes exist, how the project is
 * initialised and unloaded, and which readers supply step goals and step counts. Each sync method
 * builds a fresh SyncRestriction with object sync switched off, so only the listed sample tables
 * take part. Initialisation hands an ACWoolProjectInitJob the project code and user id read from
 * AppState, and unloading clears the static ACWoolState.
 */
package nl.zalleren.activitycoach.androidlib.project.gotit;

import android.content.Context;

import nl.zalleren.activitycoach.androidlib.AppState;
import nl.zalleren.activitycoach.androidlib.ProjectInitJob;
import nl.zalleren.activitycoach.androidlib.fragment.ActivityCoachFragment;
import nl.zalleren.activitycoach.androidlib.fragment.activity.AGSGoalsReader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.FitbitStepsReader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityGoalsReader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityProject;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityStepsReader;
import nl.zalleren.activitycoach.androidlib.fragment.home.HomeAgentNotificationClass;
import nl.zalleren.activitycoach.androidlib.notification.AppNotificationClassRepository;
import nl.zalleren.activitycoach.androidlib.project.BaseProjectUI;
import nl.zalleren.activitycoach.androidlib.questionnaire.QuestionnaireNotificationClass;
import nl.zalleren.activitycoach.androidlib.wool.ACWoolProjectInitJob;
import nl.zalleren.activitycoach.androidlib.wool.ACWoolState;
import nl.zalleren.r2d2.client.SyncRestriction;
import nl.zalleren.r2d2.client.model.idss.automaticgoalsetting.AutomaticGoalTable;
import nl.zalleren.r2d2.client.sensor.fitbit.FitbitActivitySampleTable;
import nl.zalleren.r2d2.dao.sync.SyncTimeRangeRestriction;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class GotItProjectUI extends BaseProjectUI
		implements PhysicalActivityProject {
	public GotItProjectUI() {
		super("gotit");
	}

	@Override
	public Class<? extends ActivityCoachFragment> getMainFragment() {
		return GotItFragment.class;
	}

	@Override
	public SyncRestriction getSyncReadRestriction() {
		// Every restriction is built anew on each call, so a caller may change the returned object
		// without affecting later results.
		SyncRestriction result = new SyncRestriction();
		result.getSampleTableRestriction().setIncludeTables(
				"linked_sensors_v1");
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public SyncRestriction getSyncWriteRestriction() {
		SyncRestriction result = new SyncRestriction();
		result.getSampleTableRestriction().setIncludeTables(
				"user_interaction");
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public SyncRestriction getSyncWatchReadRestriction() {
		SyncRestriction result = new SyncRestriction();

		// Table names come from the sample table classes rather than literals, so the time ranges
		// added below use exactly the names placed in the include set.
		String fitbitSteps = new FitbitActivitySampleTable(
				"steps").getName();
		String fitbitStepsDay = new FitbitActivitySampleTable(
				"steps_day").getName();
		String agsGoals = new AutomaticGoalTable(
				"weekday_steps").getName();

		result.getSampleTableRestriction().setIncludeTables(
				"yarrdn_user_models",
				"yarrdn_logged_dialogues",
				"wool_variables",
				"yarrdn_questionnaire_data",
				fitbitSteps,
				fitbitStepsDay,
				agsGoals,
				"fitbit_updates_v1",
				"questionnaire_data",
				"app_notifications"
		);
		// The three time-bounded tables run from the start time of the date seven days before
		// today to the end time of today, eight dates in all, with the exact instants given by
		// SyncTimeRangeRestriction; the other listed tables get no time range here.
		LocalDate today = new LocalDate();
		DateTime startTime = SyncTimeRangeRestriction.getStartTimeForDate(
				today.minusDays(7));
		DateTime endTime = SyncTimeRangeRestriction.getEndTimeForDate(today);
		result.addSampleTimeRangeRestriction(fitbitSteps,
				startTime.getMillis(), endTime.getMillis());
		result.addSampleTimeRangeRestriction(fitbitStepsDay,
				startTime.getMillis(), endTime.getMillis());
		result.addSampleTimeRangeRestriction(agsGoals,
				startTime.getMillis(), endTime.getMillis());
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public SyncRestriction getSyncWatchWriteRestriction() {
		SyncRestriction result = new SyncRestriction();
		// Compared with the watch read set, this adds linked_sensors_v1 and leaves out the Fitbit
		// step, goal and fitbit_updates_v1 tables.
		result.getSampleTableRestriction().setIncludeTables(
				"yarrdn_user_models",
				"yarrdn_logged_dialogues",
				"yarrdn_questionnaire_data",
				"wool_variables",
				"questionnaire_data",
				"linked_sensors_v1",
				"app_notifications"
		);
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public AppNotificationClassRepository getAppNotificationClassRepository() {
		// A new repository is built on each call and holds only the questionnaire and home agent
		// notification classes.
		AppNotificationClassRepository result =
				new AppNotificationClassRepository();
		result.addAppNotificationClass(new QuestionnaireNotificationClass());
		result.addAppNotificationClass(new HomeAgentNotificationClass());
		return result;
	}

	@Override
	public ProjectInitJob getInitProjectJob(Context context) {
		// Expects AppState to already hold a project and a user; with no project set,
		// getProject().getCode() throws a NullPointerException. The same project code goes both to
		// the job and to its service manager config.
		AppState appState = AppState.getInstance();
		String projectCode = appState.getProject().getCode();
		String userid = appState.getUserid();
		return new ACWoolProjectInitJob(context, projectCode, userid,
				new GotItServiceManagerConfig(projectCode));
	}

	@Override
	public void unloadProject(Context context) {
		// The class keeps no fields of its own, so clearing the static wool state is all that
		// unloading does here.
		ACWoolState.clear();
	}

	@Override
	public PhysicalActivityGoalsReader getPhysicalActvitiyGoalsReader() {
		// Goals are read from the automatic goal tables under this project's code; 10000 is the
		// same number SmartWorkGoalsReader passes as its default goal.
		return new AGSGoalsReader(getCode(),
				10000);
	}

	@Override
	public PhysicalActivityStepsReader getPhysicalActivityStepsReader() {
		// Step counts come from Fitbit samples under this project's code, matching the Fitbit step
		// tables in the watch read restriction above.
		return new FitbitStepsReader(getCode());
	}
}
