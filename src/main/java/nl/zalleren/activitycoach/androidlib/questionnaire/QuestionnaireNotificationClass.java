package nl.zalleren.activitycoach.androidlib.questionnaire;

import nl.zalleren.activitycoach.androidlib.notification.AppNotificationClass;

/**
 * The kind of app notification that tells of a questionnaire to fill in.
 */
public class QuestionnaireNotificationClass implements AppNotificationClass {
	@Override
	public String getNotificationType() {
		return "questionnaire";
	}
}
