package nl.zalleren.activitycoach.androidlib.fragment.home;

import nl.zalleren.activitycoach.androidlib.notification.AppNotificationClass;

/**
 * The kind of app notification that comes from the home agent.
 */
public class HomeAgentNotificationClass implements AppNotificationClass {
	@Override
	public String getNotificationType() {
		return "home_agent";
	}
}
