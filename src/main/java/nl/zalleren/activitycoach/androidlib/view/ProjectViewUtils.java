package nl.zalleren.activitycoach.androidlib.view;

import android.content.Context;

/**
 * Looks up the colours of a project.
 */
public class ProjectViewUtils {
	/** Returns the colour resource of a name, such as "week_chart_bar". */
	public static int getProjectColor(Context context, String name) {
		return context.getColor(context.getResources().getIdentifier(name, "color",
				context.getPackageName()));
	}
}
