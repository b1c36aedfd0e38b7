package nl.zalleren.activitycoach.androidlib.project;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.ProjectInitJob;
import nl.zalleren.activitycoach.androidlib.fragment.ActivityCoachFragment;
import nl.zalleren.activitycoach.androidlib.fragment.menu.MainMenuOption;
import nl.zalleren.activitycoach.androidlib.notification.AppNotificationClassRepository;
import nl.zalleren.activitycoach.androidlib.service.ProjectFcmHandler;
import nl.zalleren.r2d2.client.SyncRestriction;

/**
 * The user interface of a project: its main fragment, theme, sync restrictions, menu items,
 * notification classes and the hooks that run when it is loaded and unloaded. The defaults here
 * add nothing.
 */
public abstract class BaseProjectUI {
	private String code;

	public BaseProjectUI(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returns the class of the project's main fragment. It has a constructor that takes the ID
	 * of the container where its modules are shown.
	 *
	 * @return the main fragment class
	 */
	public abstract Class<? extends ActivityCoachFragment> getMainFragment();

	/**
	 * Returns whether a research code gives access to this project.
	 *
	 * @param code the research code
	 * @return true if the code is the project code
	 */
	public boolean validateResearchCode(String code) {
		return this.code.equals(code);
	}

	/**
	 * Returns the style resource of the project's theme, or null for the app theme.
	 *
	 * @return the theme or null
	 */
	public Integer getTheme() {
		return null;
	}

	public abstract SyncRestriction getSyncReadRestriction();

	public abstract SyncRestriction getSyncWriteRestriction();

	public abstract SyncRestriction getSyncWatchReadRestriction();

	public abstract SyncRestriction getSyncWatchWriteRestriction();

	/**
	 * Returns the options that the settings screen lists.
	 *
	 * @param context the context
	 * @return the options
	 */
	public List<MainMenuOption> getMainMenuItems(Context context) {
		return new ArrayList<>();
	}

	public abstract AppNotificationClassRepository getAppNotificationClassRepository();

	/**
	 * Returns the job that initialises the project when it is loaded, or null.
	 *
	 * @param context the context
	 * @return the job or null
	 */
	public ProjectInitJob getInitProjectJob(Context context) {
		return null;
	}

	/**
	 * Called when the project is unloaded, after unregisterListeners().
	 *
	 * @param context the context
	 */
	public void unloadProject(Context context) {
	}

	/**
	 * Registers the project's listeners when it is loaded.
	 *
	 * @param context the context
	 * @return the data that unregisterListeners() gets
	 */
	public Object registerListeners(Context context) {
		return null;
	}

	/**
	 * Unregisters the listeners that registerListeners() registered.
	 *
	 * @param context the context
	 * @param data the result of registerListeners()
	 */
	public void unregisterListeners(Context context, Object data) {
	}

	/**
	 * Returns the handler of the project's FCM messages, or null.
	 *
	 * @return the handler or null
	 */
	public ProjectFcmHandler getProjectFcmHandler() {
		return null;
	}

	/**
	 * Returns the menu entry of a data module, or null if the project shows no such module.
	 *
	 * @param context the context
	 * @param moduleId the module ID, such as "activity"
	 * @return the menu entry or null
	 */
	public DataModuleUI getDataModuleUI(Context context, String moduleId) {
		return null;
	}
}
