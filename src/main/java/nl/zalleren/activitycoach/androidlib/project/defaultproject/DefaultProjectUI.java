/*
 * Configures the "default" project, which shows Fitbit steps and a default goals reader. Read sync
 * is limited to linked sensors, write sample and object sync are both off, and watch reads cover
 * Fitbit, goal and notification tables, with time ranges set per table. Heart samples are limited
 * to today and the step, step-day, goal and heart-day tables to the seven days before today
 * through today. For demo users the main menu gains one option that schedules a demo questionnaire
 * for now and then closes settings through MainActivity.
 */
package nl.zalleren.activitycoach.androidlib.project.defaultproject;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

import eu.woolplatform.utils.AppComponents;

import java.util.ArrayList;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.AppState;
import nl.zalleren.activitycoach.androidlib.MainActivity;
import nl.zalleren.activitycoach.androidlib.R;
import nl.zalleren.activitycoach.androidlib.fragment.ActivityCoachFragment;
import nl.zalleren.activitycoach.androidlib.fragment.activity.DefaultGoalsReader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.FitbitStepsReader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityGoalsReader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityProject;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityStepsReader;
import nl.zalleren.activitycoach.androidlib.fragment.home.HomeAgentNotificationClass;
import nl.zalleren.activitycoach.androidlib.fragment.menu.MainMenuOption;
import nl.zalleren.activitycoach.androidlib.fragment.menu.SimpleOption;
import nl.zalleren.activitycoach.androidlib.notification.AppNotificationClassRepository;
import nl.zalleren.activitycoach.androidlib.project.BaseProjectUI;
import nl.zalleren.activitycoach.androidlib.questionnaire.QuestionnaireManager;
import nl.zalleren.activitycoach.androidlib.questionnaire.QuestionnaireNotificationClass;
import nl.zalleren.r2d2.client.SyncRestriction;
import nl.zalleren.r2d2.client.model.User;
import nl.zalleren.r2d2.client.model.idss.compat.automaticgoalsetting.ActivityGoalTableCompat;
import nl.zalleren.r2d2.client.model.idss.compat.automaticgoalsetting.ActivityMeasureCompat;
import nl.zalleren.r2d2.client.sensor.fitbit.FitbitActivitySampleTable;
import nl.zalleren.r2d2.dao.sync.SyncTimeRangeRestriction;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class DefaultProjectUI extends BaseProjectUI
		implements PhysicalActivityProject {
	public DefaultProjectUI() {
		super("default");
	}

	@Override
	public Class<? extends ActivityCoachFragment> getMainFragment() {
		return DefaultProjectFragment.class;
	}

	@Override
	public SyncRestriction getSyncReadRestriction() {
		SyncRestriction result = new SyncRestriction();
		// The only sample table read is linked_sensors_v1.
		result.getSampleTableRestriction().setIncludeTables("linked_sensors_v1");
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public SyncRestriction getSyncWriteRestriction() {
		SyncRestriction result = new SyncRestriction();
		// Sample and object sync are both off, so this restriction writes nothing.
		result.setSampleSyncEnabled(false);
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public SyncRestriction getSyncWatchReadRestriction() {
		SyncRestriction result = new SyncRestriction();
		// Table names come from the table classes, so the names used in the table list and in the
		// time ranges below match.
		String stepsTableName = new FitbitActivitySampleTable("steps").getName();
		String stepsDayTableName = new FitbitActivitySampleTable("steps_day")
				.getName();
		String dailyStepsGoalTableName = new ActivityGoalTableCompat(
				ActivityMeasureCompat.STEPS).getName();
		result.getSampleTableRestriction().setIncludeTables(
				stepsTableName,
				stepsDayTableName,
				dailyStepsGoalTableName,
				"fitbit_heart",
				"fitbit_heart_day",
				"fitbit_updates_v1",
				"app_notifications");
		// Joda's no-argument LocalDate is today in the default time zone, so the ranges depend on
		// the device clock and zone when this method runs.
		LocalDate today = new LocalDate();
		// fitbit_heart is limited to today's start and end times.
		DateTime todayStart = SyncTimeRangeRestriction.getStartTimeForDate(today);
		DateTime todayEnd = SyncTimeRangeRestriction.getEndTimeForDate(today);
		result.addSampleTimeRangeRestriction("fitbit_heart", todayStart.getMillis(),
				todayEnd.getMillis());
		// The range starts seven days before today and ends at today's end, so it spans eight
		// calendar days, for example the 3rd through the 10th when today is the 10th.
		DateTime weekStart = SyncTimeRangeRestriction.getStartTimeForDate(today.minusDays(7));
		DateTime weekEnd = SyncTimeRangeRestriction.getEndTimeForDate(today);
		result.addSampleTimeRangeRestriction(stepsTableName, weekStart.getMillis(),
				weekEnd.getMillis());
		result.addSampleTimeRangeRestriction(stepsDayTableName, weekStart.getMillis(),
				weekEnd.getMillis());
		result.addSampleTimeRangeRestriction(dailyStepsGoalTableName, weekStart.getMillis(),
				weekEnd.getMillis());
		result.addSampleTimeRangeRestriction("fitbit_heart_day", weekStart.getMillis(),
				weekEnd.getMillis());
		// fitbit_updates_v1 and app_notifications get no time range here.
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public SyncRestriction getSyncWatchWriteRestriction() {
		SyncRestriction result = new SyncRestriction();
		// Watch writes cover only linked sensors and app notifications.
		result.getSampleTableRestriction().setIncludeTables("linked_sensors_v1",
				"app_notifications");
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public List<MainMenuOption> getMainMenuItems(Context context) {
		String email = AppState.getInstance().getEmail();
		List<MainMenuOption> result = new ArrayList<>();
		Resources res = context.getResources();
		// Users that are not demo users get an empty menu list.
		if (User.isDemoUser(email)) {
			SimpleOption option = new SimpleOption(context,
					ResourcesCompat.getDrawable(res, R.drawable.icon_settings_questionnaire,
							null),
					res.getString(R.string.rrddemo_trigger_questionnaire));
			// The listener passes the view's context, which onTriggerQuestionnaireClick then uses
			// as a MainActivity.
			option.setOnClickListener(view ->
					onTriggerQuestionnaireClick(view.getContext()));
			result.add(option);
		}
		return result;
	}

	private void onTriggerQuestionnaireClick(Context context) {
		String userid = AppState.getInstance().getUserid(); 
		// The manager is fetched from the AppComponents registry, so one must already be
		// registered there.
		QuestionnaireManager manager = AppComponents.get(QuestionnaireManager.class);
		LocalDateTime now = new LocalDateTime();
		// Schedules "demo_questionnaire" for the current user, with the same now value for both
		// time arguments and null for the middle one.
		manager.scheduleQuestionnaire(context, userid,
				"demo_questionnaire", now, null,
				now);
		// The view's context has to be the MainActivity, whose screen manager closes the settings
		// screen once the questionnaire is scheduled.
		MainActivity activityContext = (MainActivity)context;
		activityContext.getScreenManager().closeSettings();
	}

	@Override
	public AppNotificationClassRepository getAppNotificationClassRepository() {
		// A new repository per call with the questionnaire and home agent notification classes,
		// the same set as the bionic project.
		AppNotificationClassRepository result = new AppNotificationClassRepository();
		result.addAppNotificationClass(new QuestionnaireNotificationClass());
		result.addAppNotificationClass(new HomeAgentNotificationClass());
		return result;
	}

	@Override
	public PhysicalActivityGoalsReader getPhysicalActvitiyGoalsReader() {
		// Unlike the bionic project, this one takes no project code or fixed value.
		return new DefaultGoalsReader();
	}

	@Override
	public PhysicalActivityStepsReader getPhysicalActivityStepsReader() {
		// Steps are read by the Fitbit reader for this project's code.
		return new FitbitStepsReader(getCode());
	}
}
