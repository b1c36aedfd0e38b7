package nl.zalleren.activitycoach.androidlib.service;

import android.content.Context;

import java.util.Map;

/**
 * Handles the Firebase Cloud Messaging messages that are meant for a project.
 */
public interface ProjectFcmHandler {
	/**
	 * Handles a message if it is of a type that the project knows.
	 *
	 * @param context the context
	 * @param data the data of the message
	 * @return true if the message was handled, false if it is of another type
	 */
	boolean handleMessage(Context context, Map<String,String> data);
}
