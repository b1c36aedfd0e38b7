/*
 * Shows the day's steps against the day's goal on the home screen, as a full or simplified panel
 * chosen by the constructor flag. The panel is built on the first getWidget call, which also takes
 * the steps and goals readers from the loaded physical-activity project. getWidget must therefore
 * run before getDataSourceType or either read method, which use those readers. Reads return the
 * day's first step sample and first goal value, and showLoadedData renders them as "steps / goal".
 */
package nl.zalleren.activitycoach.androidlib.fragment.home;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import nl.zalleren.activitycoach.androidlib.DataSourceType;
import nl.zalleren.activitycoach.androidlib.R;
import nl.zalleren.activitycoach.androidlib.fragment.ActivityCoachFragment;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityDayChartFragment;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityGoalsReader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityProject;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityStepsReader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityUtils;
import nl.zalleren.activitycoach.androidlib.fragment.activity.SimplifiedPhysicalActivityDayChartFragment;
import nl.zalleren.activitycoach.androidlib.i18n.I18n;
import nl.zalleren.activitycoach.androidlib.view.HomeSummaryPanel;
import nl.zalleren.activitycoach.androidlib.view.MainMenuIconInfo;
import nl.zalleren.activitycoach.androidlib.view.MainMenuTopIconVisibility;
import nl.zalleren.activitycoach.androidlib.view.SimplifiedHomeSummaryPanel;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.client.model.sample.IntSample;
import nl.zalleren.r2d2.dao.DatabaseConnection;

import org.joda.time.LocalDate;

public class PhysicalActivityHomeWidget implements GeneralHomeWidget {
	/**
	 * getWidget creates only one of widget and simplifiedWidget, as chosen by simplified, and
	 * later calls return that same one.
	 */
	private HomeSummaryPanel widget = null;
	private SimplifiedHomeSummaryPanel simplifiedWidget = null;
	private PhysicalActivityStepsReader stepsReader;
	private PhysicalActivityGoalsReader goalsReader;
	private boolean simplified;
	private MainMenuIconInfo menuIcon;
	
	/**
	 * Both variants use the menu name "physical_activity", which is the name openModule(String)
	 * matches.
	 */
	public PhysicalActivityHomeWidget(boolean simplified) {
		this.simplified = simplified;
		MainMenuTopIconVisibility topIconConfig =
				new MainMenuTopIconVisibility();
		topIconConfig.setSensorVisible(true);
		topIconConfig.setNotificationVisible(true);
		topIconConfig.setSettingsVisible(true);
		if (simplified) {
			menuIcon = new MainMenuIconInfo("physical_activity",
					R.drawable.icon_menu_steps_simplified, topIconConfig);
		} else {
			menuIcon = new MainMenuIconInfo("physical_activity",
					R.drawable.icon_menu_steps, topIconConfig);
		}
	}
	
	@Override
	public View getWidget(Context context) {
		// Later calls return the panel already built, so the readers are set only once.
		if (widget != null) return widget;
		if (simplifiedWidget != null) return simplifiedWidget;
		PhysicalActivityProject project = PhysicalActivityUtils.
				getPhysicalActivityProject(context);
		if (project == null) {
			throw new RuntimeException("PhysicalActivityHomeWidget can only " +
					"be obtained if a PhysicalActivityProject is loaded");
		}
		stepsReader = project.getPhysicalActivityStepsReader();
		goalsReader = project.getPhysicalActvitiyGoalsReader();
		Resources res = context.getResources();
		String labelText = I18n.ts(context, "steps");
		// Change the first char of labelText to uppercase
		labelText = labelText.substring(0, 1).toUpperCase() +
				labelText.substring(1);
		
		if (simplified) {
			simplifiedWidget = new SimplifiedHomeSummaryPanel(context);
			simplifiedWidget.setDrawable(ResourcesCompat.getDrawable(res,
					R.drawable.icon_home_summary_steps_simplified, null));
			simplifiedWidget.setModuleName(labelText);
			return simplifiedWidget;
		} else {
			widget =  new HomeSummaryPanel(context);
			widget.setDrawable(ResourcesCompat.getDrawable(res,
					R.drawable.icon_home_summary_steps, null));
			widget.setModuleName(labelText);
			return widget;
		}
	}

	@Override
	public MainMenuIconInfo getMainMenuIconInfo() {
		return menuIcon;
	}

	@Override
	public ActivityCoachFragment createFragment(int containerId,
			LocalDate initialDate) {
		if (simplified) {
			return new SimplifiedPhysicalActivityDayChartFragment(
					containerId, initialDate);
		} else {
			return new PhysicalActivityDayChartFragment(containerId,
					initialDate);
		}
	}

	@Override
	public DataSourceType getDataSourceType(LocalDate date, LocalDate today) {
		// Both sources are asked for the one-day range from date up to the next day.
		DataSourceType stepsSource = stepsReader.getDayDataSource(date,
				date.plusDays(1), today);
		DataSourceType goalsSource = goalsReader.getGoalsSource(date,
				date.plusDays(1), today);
		// Of the two sources, returns the one declared later in DataSourceType; if both are the
		// same constant, the steps source is returned. Both reads then go to that one source.
		return (goalsSource.ordinal() > stepsSource.ordinal()) ? goalsSource :
				stepsSource;
	}

	@Override
	public Object readLocalData(DatabaseConnection conn, String project,
			String user, LocalDate date) throws DatabaseException {
		List<IntSample> daySteps = stepsReader.readDayDataLocal(conn, user,
				date, date.plusDays(1));
		// An empty result gives a null sample, which showLoadedData shows as 0 steps.
		IntSample stepSample = daySteps.isEmpty() ? null : daySteps.get(0);
		int[] dayGoals = goalsReader.readGoalsLocal(conn, user, date,
				date.plusDays(1));
		// Only the first entry of the goals array is used, as the goal for the day.
		return new DataObject(stepSample, dayGoals[0]);
	}

	@Override
	public Object readRemoteData(R2D2Client client, String project,
			String user, LocalDate date) throws R2D2ClientException,
			HttpClientException, ParseException, IOException {
		List<IntSample> daySteps = stepsReader.readDayDataRemote(client, user,
				date, date.plusDays(1));
		IntSample stepSample = daySteps.isEmpty() ? null : daySteps.get(0);
		int[] dayGoals = goalsReader.readGoalsRemote(client, user, date,
				date.plusDays(1));
		return new DataObject(stepSample, dayGoals[0]);
	}

	@Override
	public void showLoadedData(LocalDate date, Object data,
			boolean animate) {
		DataObject widgetData = (DataObject)data;
		// The sample value is rounded to a whole number of steps; a missing sample counts as 0.
		int steps = (widgetData.stepSample != null) ? Math.round(widgetData.
				stepSample.getValue()) : 0;
		int goal = widgetData.goal;
		// Progress is clamped to the range 0 to 1. For example, 5000 / 10000 gives 0.5, and 12000
		// / 10000 is capped at 1. No steps give 0, also with a goal of 0.
		float goalProgress = steps == 0 ? 0f : Math.max(0f, Math.min(1f,
				((float)steps) / goal));
		
		if (simplified) {
			updateSimplifiedWidget(steps, goal);
		} else {
			updateWidget(steps, goal, goalProgress, animate);
		}
	}
	
	private void updateWidget(int steps, int goal, float goalProgress,
							  boolean animate) {
		// Goal progress is set on every load; animate decides whether the panel's animation starts
		// or stops.
		widget.setGoalProgress(goalProgress);
		if (animate) {
			widget.startAnimation();
		} else {
			widget.stopAnimation();
		}
		String progressText = formatSteps(steps) + " / " + formatSteps(goal);
		widget.setProgressText(progressText);
	}
	
	private void updateSimplifiedWidget(int steps, int goal) {
		String progressText = formatSteps(steps) + " / " + formatSteps(goal);
		simplifiedWidget.setProgressText(progressText);
	}
	
	/**
	 * Uses US symbols with a space as the grouping separator, so 12345 becomes "12 345" and 999
	 * stays "999"; a full text reads like "5 000 / 10 000".
	 */
	private String formatSteps(int steps) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setGroupingSeparator(' ');
		DecimalFormat formatter = new DecimalFormat("#,###", symbols);
		return formatter.format(steps);
	}
	
	/**
	 * Passed through BaseHomeFragment as a plain Object and cast back in showLoadedData.
	 */
	private static class DataObject {
		public IntSample stepSample;
		public int goal;
		
		public DataObject(IntSample stepSample, int goal) {
			this.stepSample = stepSample;
			this.goal = goal;
		}
	}

	@Override
	public List<String> getUpdateDatabaseTables() {
		// Returning null means hasUpdateDatabaseTable does not count this widget, so database
		// events never reload it.
		return null;
	}
}
