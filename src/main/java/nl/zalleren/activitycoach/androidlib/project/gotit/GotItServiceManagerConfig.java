package nl.zalleren.activitycoach.androidlib.project.gotit;

/**
 * The settings of GotIt's WOOL service manager, which the WOOL init job gets. This library runs
 * no WOOL dialogues, so there are no settings yet.
 */
public class GotItServiceManagerConfig {
	/**
	 * @param projectCode the project code
	 */
	public GotItServiceManagerConfig(String projectCode) {
	}
}
