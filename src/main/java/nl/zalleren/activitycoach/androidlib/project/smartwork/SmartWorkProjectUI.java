/*
 * Configures the "smartwork" project: its main fragment, theme, accepted research codes, sync sets
 * per direction with time ranges per table, notification classes, wool-based initialisation, push
 * message handler, goal and step readers, and the labelled icons of its data modules. Besides the
 * static ACWoolState it manages the SmartWorkRuntime singleton: registerListeners creates the
 * runtime if needed and installs an intervention handler, unregisterListeners closes and removes
 * that handler along with the plan reminder, and unloadProject clears both ACWoolState and the
 * runtime. The object returned by registerListeners must be handed back unchanged to
 * unregisterListeners.
 */
package nl.zalleren.activitycoach.androidlib.project.smartwork;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import nl.zalleren.activitycoach.androidlib.AppState;
import nl.zalleren.activitycoach.androidlib.ProjectInitJob;
import nl.zalleren.activitycoach.androidlib.R;
import nl.zalleren.activitycoach.androidlib.fragment.ActivityCoachFragment;
import nl.zalleren.activitycoach.androidlib.fragment.activity.FitbitStepsReader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityGoalsReader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityProject;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityStepsReader;
import nl.zalleren.activitycoach.androidlib.fragment.home.HomeAgentNotificationClass;
import nl.zalleren.activitycoach.androidlib.i18n.I18n;
import nl.zalleren.activitycoach.androidlib.notification.AppNotificationClassRepository;
import nl.zalleren.activitycoach.androidlib.project.BaseProjectUI;
import nl.zalleren.activitycoach.androidlib.project.DataModuleUI;
import nl.zalleren.activitycoach.androidlib.questionnaire.QuestionnaireNotificationClass;
import nl.zalleren.activitycoach.androidlib.service.ProjectFcmHandler;
import nl.zalleren.activitycoach.androidlib.wool.ACWoolProjectInitJob;
import nl.zalleren.activitycoach.androidlib.wool.ACWoolState;
import nl.zalleren.r2d2.client.SyncRestriction;
import nl.zalleren.r2d2.client.model.idss.automaticgoalsetting.AutomaticGoalTable;
import nl.zalleren.r2d2.client.sensor.fitbit.FitbitActivitySampleTable;
import nl.zalleren.r2d2.dao.sync.SyncTimeRangeRestriction;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class SmartWorkProjectUI extends BaseProjectUI
		implements PhysicalActivityProject {
	public SmartWorkProjectUI() {
		super("smartwork");
	}

	@Override
	public boolean validateResearchCode(String code) {
		// Accepts whatever the base class accepts, plus two extra codes matched exactly and
		// case-sensitively.
		return super.validateResearchCode(code) ||
				code.equals("smartworkpt") || code.equals("smartworkdk");
	}

	@Override
	public Class<? extends ActivityCoachFragment> getMainFragment() {
		return SmartWorkFragment.class;
	}

	@Override
	public Integer getTheme() {
		return R.style.ProjectSmartworkTheme;
	}

	@Override
	public SyncRestriction getSyncReadRestriction() {
		// The read and write restrictions list the same single tables as GotItProjectUI, each with
		// object sync off.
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

		String fitbitSteps = new FitbitActivitySampleTable(
				"steps").getName();
		String fitbitStepsDay = new FitbitActivitySampleTable(
				"steps_day").getName();
		String agsGoals = new AutomaticGoalTable(
				"weekday_steps").getName();

		// Tables listed here that get no range below, such as wool_variables, food_diary_prefs,
		// fitbit_updates_v1 and the questionnaire tables, have no time restriction.
		result.getSampleTableRestriction().setIncludeTables(
				"yarrdn_user_models",
				"yarrdn_logged_dialogues",
				"wool_variables",
				"yarrdn_questionnaire_data",
				fitbitSteps,
				fitbitStepsDay,
				agsGoals,
				"fitbit_heart",
				"fitbit_heart_day",
				"fitbit_sleep",
				"fitbit_updates_v1",
				"withings_weight",
				"manual_weight",
				"food_diary",
				"food_diary_prefs",
				"inactivity_notification_dates",
				"questionnaire_data",
				"app_notifications"
		);
		// Heart samples and inactivity notification dates are limited to today alone, from the
		// start time to the end time that SyncTimeRangeRestriction gives for this date.
		LocalDate today = new LocalDate();
		DateTime startTime = SyncTimeRangeRestriction.getStartTimeForDate(
				today);
		DateTime endTime = SyncTimeRangeRestriction.getEndTimeForDate(today);
		result.addSampleTimeRangeRestriction("fitbit_heart",
				startTime.getMillis(), endTime.getMillis());
		result.addSampleTimeRangeRestriction(
				"inactivity_notification_dates", startTime.getMillis(),
				endTime.getMillis());

		// Steps, daily steps, daily heart rate, goals and sleep cover the date seven days back
		// through today, eight dates in all.
		startTime = SyncTimeRangeRestriction.getStartTimeForDate(
				today.minusDays(7));
		endTime = SyncTimeRangeRestriction.getEndTimeForDate(today);
		result.addSampleTimeRangeRestriction(fitbitSteps,
				startTime.getMillis(), endTime.getMillis());
		result.addSampleTimeRangeRestriction(fitbitStepsDay,
				startTime.getMillis(), endTime.getMillis());
		result.addSampleTimeRangeRestriction("fitbit_heart_day",
				startTime.getMillis(), endTime.getMillis());
		result.addSampleTimeRangeRestriction(agsGoals, startTime.getMillis(),
				endTime.getMillis());
		result.addSampleTimeRangeRestriction("fitbit_sleep",
				startTime.getMillis(), endTime.getMillis());

		// Both weight tables go back thirty days, 31 dates counting today.
		startTime = SyncTimeRangeRestriction.getStartTimeForDate(
				today.minusDays(30));
		endTime = SyncTimeRangeRestriction.getEndTimeForDate(today);
		result.addSampleTimeRangeRestriction("withings_weight",
				startTime.getMillis(), endTime.getMillis());
		result.addSampleTimeRangeRestriction("manual_weight",
				startTime.getMillis(), endTime.getMillis());

		// The food diary is bounded by UTC midnights rather than by SyncTimeRangeRestriction: from
		// midnight UTC 29 days ago up to midnight UTC of tomorrow, which is thirty whole UTC days
		// ending with today's.
		LocalDate diaryStartDate = today.minusDays(29);
		LocalDate diaryEndDate = today.plusDays(1);
		result.addSampleTimeRangeRestriction("food_diary",
				diaryStartDate.toDateTime(new LocalTime(0, 0, 0),
						DateTimeZone.UTC).getMillis(),
				diaryEndDate.toDateTime(new LocalTime(0, 0, 0),
						DateTimeZone.UTC).getMillis());

		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public SyncRestriction getSyncWatchWriteRestriction() {
		SyncRestriction result = new SyncRestriction();
		// Of the read tables, only the user model, dialogue, questionnaire, wool variable, manual
		// weight, food diary and notification tables are written; exercise actions and linked
		// sensors appear only in this set.
		result.getSampleTableRestriction().setIncludeTables(
				"yarrdn_user_models",
				"yarrdn_logged_dialogues",
				"yarrdn_questionnaire_data",
				"wool_variables",
				"manual_weight",
				"food_diary",
				"food_diary_prefs",
				"smartwork_exercise_actions",
				"questionnaire_data",
				"linked_sensors_v1",
				"app_notifications"
		);
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public AppNotificationClassRepository getAppNotificationClassRepository() {
		AppNotificationClassRepository result =
				new AppNotificationClassRepository();
		// Registers the plan notification class between the questionnaire and home agent classes
		// that GotItProjectUI also registers.
		result.addAppNotificationClass(new QuestionnaireNotificationClass());
		result.addAppNotificationClass(new SmartWorkPlanNotificationClass());
		result.addAppNotificationClass(new HomeAgentNotificationClass());
		return result;
	}

	@Override
	public ProjectInitJob getInitProjectJob(Context context) {
		AppState appState = AppState.getInstance();
		// As in GotItProjectUI, AppState must already hold a project and a user; the service
		// manager config here also receives the context.
		String projectCode = appState.getProject().getCode();
		String userid = appState.getUserid();
		return new ACWoolProjectInitJob(context, projectCode, userid,
				new SmartWorkServiceManagerConfig(context, projectCode));
	}

	@Override
	public void unloadProject(Context context) {
		ACWoolState.clear();
		// Dropping the runtime singleton means the next registerListeners call creates a fresh
		// one.
		SmartWorkRuntime.setInstance(null);
	}

	@Override
	public Object registerListeners(Context context) {
		// An existing runtime is reused, and a new one is created and stored only when none is
		// set; the intervention handler is replaced on every call.
		SmartWorkRuntime runtime = SmartWorkRuntime.getInstance();
		if (runtime == null) {
			runtime = new SmartWorkRuntime();
			SmartWorkRuntime.setInstance(runtime);
		}
		// The plan reminder lives only in the returned holder, so the caller must keep that object
		// in order to close the reminder later.
		SmartWorkListeners listeners = new SmartWorkListeners();
		listeners.planReminder = new SmartWorkPlanReminder(context);
		runtime.setInterventionHandler(new SmartWorkInterventionHandler(context));
		return listeners;
	}

	@Override
	public void unregisterListeners(Context context, Object listenersObj) {
		// The cast is unchecked, so passing any object other than the one registerListeners
		// returned throws a ClassCastException.
		SmartWorkListeners listeners = (SmartWorkListeners)listenersObj;
		listeners.planReminder.close();
		SmartWorkRuntime runtime = SmartWorkRuntime.getInstance();
		// The runtime may already be null after unloadProject; when it isn't, the handler is
		// closed before being unset so it isn't left open.
		if (runtime != null) {
			if (runtime.getInterventionHandler() != null) {
				runtime.getInterventionHandler().close();
				runtime.setInterventionHandler(null);
			}
		}
	}

	@Override
	public ProjectFcmHandler getProjectFcmHandler() {
		return new SmartWorkFcmHandler();
	}

	@Override
	public PhysicalActivityGoalsReader getPhysicalActvitiyGoalsReader() {
		// Unlike the steps reader, the goals reader fixes the "smartwork" code in its own
		// constructor instead of taking getCode().
		return new SmartWorkGoalsReader();
	}

	@Override
	public PhysicalActivityStepsReader getPhysicalActivityStepsReader() {
		return new FitbitStepsReader(getCode());
	}

	@Override
	public DataModuleUI getDataModuleUI(Context context, String moduleID) {
		// Maps each known module ID to an icon and a translation key; any other ID, including one
		// that differs only in case, returns null, which callers must handle.
		switch (moduleID) {
			case "activity":
				return getDataModuleUI(context, R.drawable.icon_menu_steps,
						"steps");
			case "heart":
				return getDataModuleUI(context,
						R.drawable.icon_menu_heartrate, "heart_rate");
			case "sleep":
				return getDataModuleUI(context, R.drawable.icon_menu_sleep,
						"sleep");
			case "weight":
				return getDataModuleUI(context, R.drawable.icon_menu_weight,
						"body_weight");
			case "nutrition":
				return getDataModuleUI(context, R.drawable.icon_menu_nutrition,
						"nutrition");
			default:
				return null;
		}
	}

	private DataModuleUI getDataModuleUI(Context context, int iconResource,
			String translationKey) {
		// Icon and label are built anew from the given context on each call, so the label follows
		// that context's translation.
		Drawable icon = ContextCompat.getDrawable(context, iconResource);
		String label = initialCapital(I18n.ts(context, translationKey));
		return new DataModuleUI(icon, label);
	}

	private String initialCapital(String value) {
		// The empty check keeps substring(0, 1) from throwing on an empty translation; otherwise
		// only the first character is upper-cased in the default locale, so "steps" becomes
		// "Steps".
		if (value.length() == 0) return value;
		return value.substring(0, 1).toUpperCase() + value.substring(1);
	}

	/**
	 * Holds what registerListeners creates and unregisterListeners must close; only the plan
	 * reminder is kept here, since the intervention handler is stored in SmartWorkRuntime.
	 */
	private static class SmartWorkListeners {
		public SmartWorkPlanReminder planReminder;
	}
}
