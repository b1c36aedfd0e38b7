/*
 * Configures the "bionic" project: the fragment and theme to show, which sample tables sync in the
 * read, write, watch-read and watch-write directions, the notification classes, and how activity
 * goals and steps are read. Each sync restriction is built fresh on every call, lists named sample
 * tables only and turns object sync off. getInitProjectJob reads the project code and user id from
 * the AppState singleton. registerListeners creates and starts one shared BionicRuntime, and
 * unloadProject clears the Wool state and that runtime so a later registerListeners builds a new
 * one.
 */
package nl.zalleren.activitycoach.androidlib.project.bionic;

import android.content.Context;

import nl.zalleren.activitycoach.androidlib.AppState;
import nl.zalleren.activitycoach.androidlib.ProjectInitJob;
import nl.zalleren.activitycoach.androidlib.R;
import nl.zalleren.activitycoach.androidlib.fragment.ActivityCoachFragment;
import nl.zalleren.activitycoach.androidlib.fragment.activity.AGSGoalsReader;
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

public class BionicProjectUI extends BaseProjectUI implements PhysicalActivityProject {
	public BionicProjectUI() {
		// The same "bionic" literal is used by BionicStepsReader as the project name for its
		// sample database.
		super("bionic");
	}

	@Override
	public Class<? extends ActivityCoachFragment> getMainFragment() {
		return BionicFragment.class;
	}

	@Override
	public Integer getTheme() {
		return R.style.ProjectBionicTheme;
	}

	@Override
	public SyncRestriction getSyncReadRestriction() {
		SyncRestriction result = new SyncRestriction();
		// Reads only the exercise and linked-sensor sample tables.
		result.getSampleTableRestriction().setIncludeTables("bionic_exercises",
				"linked_sensors_v1");
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public SyncRestriction getSyncWriteRestriction() {
		SyncRestriction result = new SyncRestriction();
		// The only sample table written is user_interaction.
		result.getSampleTableRestriction().setIncludeTables("user_interaction");
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public SyncRestriction getSyncWatchReadRestriction() {
		SyncRestriction result = new SyncRestriction();
		// Unlike the watch-write list, this one leaves out bionic_exercises and linked_sensors_v1.
		result.getSampleTableRestriction().setIncludeTables("yarrdn_user_models",
				"yarrdn_logged_dialogues", "yarrdn_questionnaire_data", "wool_variables",
				"questionnaire_data", "app_notifications");
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public SyncRestriction getSyncWatchWriteRestriction() {
		SyncRestriction result = new SyncRestriction();
		// The watch-read list plus bionic_exercises and linked_sensors_v1.
		result.getSampleTableRestriction().setIncludeTables("yarrdn_user_models",
				"yarrdn_logged_dialogues", "yarrdn_questionnaire_data",
				"wool_variables", "bionic_exercises", "questionnaire_data",
				"linked_sensors_v1", "app_notifications");
		result.setObjectSyncEnabled(false);
		return result;
	}

	@Override
	public AppNotificationClassRepository getAppNotificationClassRepository() {
		// A new repository per call, holding the questionnaire and home agent notification
		// classes.
		AppNotificationClassRepository result = new AppNotificationClassRepository();
		result.addAppNotificationClass(new QuestionnaireNotificationClass());
		result.addAppNotificationClass(new HomeAgentNotificationClass());
		return result;
	}

	@Override
	public ProjectInitJob getInitProjectJob(Context context) {
		// getProject() is dereferenced directly, so AppState must already hold the loaded project
		// before this is called.
		AppState appState = AppState.getInstance();
		String projectCode = appState.getProject().getCode();
		String userid = appState.getUserid();
		// The service manager config gets the same project code as the job.
		return new ACWoolProjectInitJob(context, projectCode, userid,
				new BionicServiceManagerConfig(context, projectCode));
	}

	@Override
	public void unloadProject(Context context) {
		ACWoolState.clear();
		// With the runtime reset to null, the next registerListeners creates a new runtime and
		// starts measurement again.
		BionicRuntime.setInstance(null);
	}

	@Override
	public Object registerListeners(Context context) {
		// Reuses a runtime already set, so repeated calls start measurement only once per load.
		BionicRuntime result = BionicRuntime.getInstance();
		if (result == null) {
			result = new BionicRuntime();
			BionicRuntime.setInstance(result);
			result.startMeasurement(context);
		}
		return result;
	}

	@Override
	public void unregisterListeners(Context context, Object data) {
		// Only delegates to the base class, so the shared runtime stays set until unloadProject.
		super.unregisterListeners(context, data);
	}

	@Override
	public PhysicalActivityGoalsReader getPhysicalActvitiyGoalsReader() {
		// The goals reader gets this project's code and the fixed value 10000.
		return new AGSGoalsReader(getCode(), 10000);
	}

	@Override
	public PhysicalActivityStepsReader getPhysicalActivityStepsReader() {
		// A new steps reader on every call.
		return new BionicStepsReader();
	}
}
