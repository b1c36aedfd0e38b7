package nl.zalleren.activitycoach.androidlib.project.smartwork;

/**
 * The SmartWork state that lives while the project is loaded: the handler of interventions.
 */
public class SmartWorkRuntime {
	private static SmartWorkRuntime instance = null;

	private SmartWorkInterventionHandler interventionHandler = null;

	/**
	 * Returns the runtime of the loaded project, or null.
	 *
	 * @return the runtime or null
	 */
	public static SmartWorkRuntime getInstance() {
		return instance;
	}

	public static void setInstance(SmartWorkRuntime runtime) {
		instance = runtime;
	}

	public SmartWorkInterventionHandler getInterventionHandler() {
		return interventionHandler;
	}

	public void setInterventionHandler(SmartWorkInterventionHandler handler) {
		interventionHandler = handler;
	}
}
