package nl.zalleren.activitycoach.androidlib.notification;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of app notifications that a project handles.
 */
public class AppNotificationClassRepository {
	private List<AppNotificationClass> notificationClasses = new ArrayList<>();

	/**
	 * Adds a kind of notification.
	 *
	 * @param notificationClass the notification class
	 */
	public void addAppNotificationClass(AppNotificationClass notificationClass) {
		notificationClasses.add(notificationClass);
	}

	/**
	 * Returns the first added notification class of the type, or null if there is none.
	 *
	 * @param type the notification type
	 * @return the notification class or null
	 */
	public AppNotificationClass findAppNotificationClass(String type) {
		for (AppNotificationClass notificationClass : notificationClasses) {
			if (notificationClass.getNotificationType().equals(type))
				return notificationClass;
		}
		return null;
	}
}
