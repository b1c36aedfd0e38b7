package nl.zalleren.activitycoach.androidlib.project.smartwork;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;

import nl.zalleren.activitycoach.androidlib.service.ProjectFcmHandler;

/**
 * Handles the FCM messages of SmartWork. A message whose "type" is "smartwork_intervention" or
 * "smartwork_plan" is sent on as a local broadcast with that action and the "message" text, for
 * the {@link SmartWorkInterventionHandler} or the {@link SmartWorkPlanReminder} of the loaded
 * project.
 */
public class SmartWorkFcmHandler implements ProjectFcmHandler {
	@Override
	public boolean handleMessage(Context context, Map<String,String> data) {
		String type = data.get("type");
		if (!SmartWorkInterventionHandler.ACTION.equals(type) &&
				!SmartWorkPlanReminder.ACTION.equals(type))
			return false;
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent(type).putExtra("message", data.get("message")));
		return true;
	}
}
