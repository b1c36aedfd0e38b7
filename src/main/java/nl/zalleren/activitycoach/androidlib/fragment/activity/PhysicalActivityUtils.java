/*
 * Helpers for the activity screens: finding the current project's UI when it provides activity
 * readers, and formatting step counts for chart labels.
 */
package nl.zalleren.activitycoach.androidlib.fragment.activity;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import nl.zalleren.activitycoach.androidlib.AppState;
import nl.zalleren.activitycoach.androidlib.ScreenManager;
import nl.zalleren.activitycoach.androidlib.project.BaseProjectUI;
import nl.zalleren.activitycoach.androidlib.project.ProjectUIRepository;

public class PhysicalActivityUtils {
	public static PhysicalActivityProject getPhysicalActivityProject(
			Context context) {
		// Returns null when no project main fragment is visible or the project's UI does not
		// implement PhysicalActivityProject, so callers must check; the chart controller throws in
		// that case.
		if (!ScreenManager.isProjectMainFragmentVisible(context)) return null;

		AppState appState = AppState.getInstance();
		BaseProjectUI projectUI = ProjectUIRepository.findProjectByCode(
				appState.getProject().getCode());
		if (!(projectUI instanceof PhysicalActivityProject)) return null;
		return (PhysicalActivityProject)projectUI;
	}

	public static String formatSteps(int steps) {
		// Locale.US fixes the digits and the grouping is forced to a space whatever the device
		// locale, so 12000 formats as "12 000".
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setGroupingSeparator(' ');
		DecimalFormat format = new DecimalFormat("#,###", symbols);
		return format.format(steps);
	}
}
