package nl.zalleren.activitycoach.androidlib.project.smartwork;

import android.content.Context;

/**
 * The settings of SmartWork's WOOL service manager, which the WOOL init job gets. This library
 * runs no WOOL dialogues, so there are no settings yet.
 */
public class SmartWorkServiceManagerConfig {
	/**
	 * @param context the context
	 * @param projectCode the project code
	 */
	public SmartWorkServiceManagerConfig(Context context, String projectCode) {
	}
}
