package nl.zalleren.activitycoach.androidlib.i18n;

import android.content.Context;

/**
 * Looks up the app's translated strings by key.
 */
public class I18n {
	/**
	 * Returns the app string with the given name, or the key itself if there is none.
	 *
	 * @param context the context
	 * @param key the string name
	 * @return the translated string
	 */
	public static String ts(Context context, String key) {
		int id = context.getResources().getIdentifier(key, "string",
				context.getPackageName());
		return id == 0 ? key : context.getString(id);
	}
}
