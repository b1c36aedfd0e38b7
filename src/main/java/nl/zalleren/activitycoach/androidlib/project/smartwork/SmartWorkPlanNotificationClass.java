package nl.zalleren.activitycoach.androidlib.project.smartwork;

import nl.zalleren.activitycoach.androidlib.notification.AppNotificationClass;

/**
 * The kind of app notification that reminds the user of the SmartWork plan.
 */
public class SmartWorkPlanNotificationClass implements AppNotificationClass {
	@Override
	public String getNotificationType() {
		return "smartwork_plan";
	}
}
