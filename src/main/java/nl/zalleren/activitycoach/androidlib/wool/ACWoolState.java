package nl.zalleren.activitycoach.androidlib.wool;

import eu.woolplatform.wool.execution.WoolUserService;

/**
 * The WOOL state of the loaded project: the WOOL service of the user with the variables that the
 * {@link ACWoolProjectInitJob} loaded.
 */
public class ACWoolState {
	private static volatile WoolUserService userService = null;

	/**
	 * Returns true if no WOOL variables are loaded: the init job failed, or it has not run since
	 * the state was cleared.
	 *
	 * @return true if the WOOL init failed
	 */
	public static boolean isInitFailed() {
		return userService == null;
	}

	/**
	 * Returns the WOOL service of the user, or null if the init failed.
	 *
	 * @return the user service or null
	 */
	public static WoolUserService getUserService() {
		return userService;
	}

	static void setUserService(WoolUserService service) {
		userService = service;
	}

	/**
	 * Drops the loaded WOOL state.
	 */
	public static void clear() {
		userService = null;
	}
}
