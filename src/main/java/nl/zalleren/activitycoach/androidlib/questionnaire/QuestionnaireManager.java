package nl.zalleren.activitycoach.androidlib.questionnaire;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the questionnaires scheduled for each user in the shared preferences file
 * "questionnaires": per user ID a JSON array of entries with the questionnaire ID, the time, the
 * expiry time (absent if none) and the time it was scheduled, in the order they were scheduled.
 * Get it through AppComponents.
 */
public class QuestionnaireManager {
	private static final String PREFS_NAME = "questionnaires";

	/**
	 * Schedules a questionnaire for a user, after those scheduled before.
	 *
	 * @param context the context
	 * @param user the user ID
	 * @param questionnaireId the questionnaire ID
	 * @param time the time at which the questionnaire is due
	 * @param expiryTime the time after which it can no longer be filled in, or null
	 * @param now the current time, kept as the time of scheduling
	 */
	public synchronized void scheduleQuestionnaire(Context context, String user,
			String questionnaireId, LocalDateTime time, LocalDateTime expiryTime,
			LocalDateTime now) {
		try {
			JSONArray entries = readEntries(context, user);
			JSONObject entry = new JSONObject();
			entry.put("id", questionnaireId);
			entry.put("time", time.toString());
			if (expiryTime != null)
				entry.put("expiryTime", expiryTime.toString());
			entry.put("scheduledTime", now.toString());
			entries.put(entry);
			getPrefs(context).edit().putString(user, entries.toString()).apply();
		} catch (JSONException ex) {
			throw new RuntimeException("Invalid questionnaire schedule: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the IDs of the questionnaires scheduled for a user, in the order they were
	 * scheduled.
	 *
	 * @param context the context
	 * @param user the user ID
	 * @return the questionnaire IDs
	 */
	public synchronized List<String> getScheduledQuestionnaires(Context context, String user) {
		try {
			JSONArray entries = readEntries(context, user);
			List<String> result = new ArrayList<>();
			for (int i = 0; i < entries.length(); i++) {
				result.add(entries.getJSONObject(i).getString("id"));
			}
			return result;
		} catch (JSONException ex) {
			throw new RuntimeException("Invalid questionnaire schedule: " + ex.getMessage(), ex);
		}
	}

	private JSONArray readEntries(Context context, String user) throws JSONException {
		return new JSONArray(getPrefs(context).getString(user, "[]"));
	}

	private SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
