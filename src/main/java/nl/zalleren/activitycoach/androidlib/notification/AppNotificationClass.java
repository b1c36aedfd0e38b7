package nl.zalleren.activitycoach.androidlib.notification;

/**
 * A kind of app notification, known by its type.
 */
public interface AppNotificationClass {
	/**
	 * Returns the notification type, such as "questionnaire".
	 *
	 * @return the notification type
	 */
	String getNotificationType();
}
