package nl.zalleren.activitycoach.androidlib.project.bionic;

import android.content.Context;

/**
 * The settings of Bionic's WOOL service manager, which the WOOL init job gets. This library runs
 * no WOOL dialogues, so there are no settings yet.
 */
public class BionicServiceManagerConfig {
	/**
	 * @param context the context
	 * @param projectCode the project code
	 */
	public BionicServiceManagerConfig(Context context, String projectCode) {
	}
}
