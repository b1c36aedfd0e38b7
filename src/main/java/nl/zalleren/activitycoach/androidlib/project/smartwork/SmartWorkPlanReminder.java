package nl.zalleren.activitycoach.androidlib.project.smartwork;

import android.content.Context;

/**
 * Shows the reminders of the SmartWork plan that arrive as local broadcasts, such as those of the
 * {@link SmartWorkFcmHandler}, in the same way as the interventions, until it is closed.
 */
public class SmartWorkPlanReminder extends SmartWorkInterventionHandler {
	/**
	 * The action of the broadcasts, which is also the type of their FCM messages.
	 */
	public static final String ACTION = "smartwork_plan";

	/**
	 * Starts to receive the broadcasts.
	 *
	 * @param context the context
	 */
	public SmartWorkPlanReminder(Context context) {
		super(context, ACTION);
	}
}
