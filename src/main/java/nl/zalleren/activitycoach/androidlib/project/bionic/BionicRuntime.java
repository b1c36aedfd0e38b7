package nl.zalleren.activitycoach.androidlib.project.bionic;

/**
 * The Bionic state that lives while the project is loaded.
 */
public class BionicRuntime {
	private static BionicRuntime instance = null;

	/**
	 * Returns the runtime of the loaded project, or null.
	 *
	 * @return the runtime or null
	 */
	public static BionicRuntime getInstance() {
		return instance;
	}

	public static void setInstance(BionicRuntime runtime) {
		instance = runtime;
	}
}
