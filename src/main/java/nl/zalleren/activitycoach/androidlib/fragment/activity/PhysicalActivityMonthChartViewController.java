/*
 * Loads one month of daily step totals and goals for the current user and draws them as a bar
 * chart with axes and grid lines. updateData posts an UpdateRemoteDataJob whose runR2D2ClientJob
 * fills the job's samples and goals through the project's readers; on success
 * UpdateRemoteDataListener hands the job back to onUpdateRemoteData, which builds a per-day step
 * array, asks the OnLoadDataListener whether to redraw and then rebuilds every chart layer. Errors
 * are left to R2D2ClientJobErrorAdapter. Construction needs a visible project main fragment and a
 * PhysicalActivityProject, otherwise it throws a RuntimeException.
 */
package nl.zalleren.activitycoach.androidlib.fragment.activity;

import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.zalleren.activitycoach.androidlib.AppState;
import nl.zalleren.activitycoach.androidlib.MainActivity;
import nl.zalleren.activitycoach.androidlib.ScreenManager;
import nl.zalleren.activitycoach.androidlib.fragment.ActivityCoachFragment;
import nl.zalleren.activitycoach.androidlib.fragment.general.MonthChartProperties;
import nl.zalleren.activitycoach.androidlib.fragment.general.WeekGridPainter;
import nl.zalleren.activitycoach.androidlib.model.MobileAppConfig;
import nl.zalleren.activitycoach.androidlib.schedule.R2D2ClientJob;
import nl.zalleren.activitycoach.androidlib.schedule.R2D2ClientJobErrorAdapter;
import nl.zalleren.activitycoach.androidlib.view.ProjectViewUtils;
import nl.zalleren.activitycoach.androidlib.view.chart.AutomaticTicks;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledViewUtils;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.BarChartPainter;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.ChartGridPainter;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.ChartValueFormatter;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.ChartView;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.ChartYAxisPainter;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.DefaultYAxisLabelPaint;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.client.model.sample.IntSample;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class PhysicalActivityMonthChartViewController {
	/**
	 * Bar sizes are in scaled units and are converted to pixels through ScaledViewUtils when the
	 * chart is drawn.
	 */
	private static final float BAR_WIDTH = 8f;
	private static final float MIN_BAR_HEIGHT = 6f;

	/**
	 * Lower bound for the top of the y axis, so a month of low counts is still drawn against at
	 * least a 12000-step scale.
	 */
	private static final int DEFAULT_STEP_RANGE = 12000;

	private MainActivity activity;
	private ActivityCoachFragment fragment;
	private ChartView chartView;
	private OnLoadDataListener onLoadDataListener;
	private PhysicalActivityStepsReader stepsReader;
	private PhysicalActivityGoalsReader goalsReader;
	private String user;
	/**
	 * Copied from AppState once and handed to every job this controller posts.
	 */
	private String token;
	private String r2d2BaseUrl;

	public PhysicalActivityMonthChartViewController(MainActivity activity,
			ActivityCoachFragment fragment, ChartView chartView,
			OnLoadDataListener onLoadDataListener) {
		if (!ScreenManager.isProjectMainFragmentVisible(activity)) {
			throw new RuntimeException("ChartViewController can only be " +
					"constructed if a project is loaded");
		}
		AppState appState = AppState.getInstance();
		PhysicalActivityProject project = PhysicalActivityUtils.
				getPhysicalActivityProject(activity);
		if (project == null) {
			throw new RuntimeException("ChartViewController can only be " +
					"constructed if a PhysicalActivityProject is loaded");
		}
		
		this.activity = activity;
		this.fragment = fragment;
		this.chartView = chartView;
		this.onLoadDataListener = onLoadDataListener;
		// Readers, user, token and base URL are captured once, so a different project or login
		// needs a new controller.
		stepsReader = project.getPhysicalActivityStepsReader();
		goalsReader = project.getPhysicalActvitiyGoalsReader();
		user = appState.getUserid();
		token = appState.getToken();
		r2d2BaseUrl = MobileAppConfig.getInstance().getR2D2BaseUrl();
	}
	
	public void updateData(LocalDate fromDate, LocalDate untilDate,
			boolean animate) {
		// The loaded range is always one calendar month counted from fromDate; results arrive
		// later through UpdateRemoteDataListener.
		fragment.postR2D2ClientJob(new UpdateRemoteDataJob(fromDate, animate),
				new UpdateRemoteDataListener());
	}

	private void runUpdateRemoteData(UpdateRemoteDataJob job,
			R2D2Client client) throws R2D2ClientException, HttpClientException,
			ParseException, IOException {
		// Steps and goals are read over the same range so their day indexes line up in onLoadData.
		job.samples = stepsReader.readDayDataRemote(client, user, job.month,
				job.month.plusMonths(1));
		job.goals = goalsReader.readGoalsRemote(client, user, job.month,
				job.month.plusMonths(1));
	}

	private void onUpdateRemoteData(UpdateRemoteDataJob job) {
		onLoadData(job.month, job.samples, job.goals, job.animate);
	}

	private void onLoadData(LocalDate startDate, List<IntSample> samples,
			int[] goals, boolean animate) {
		// Array length follows the goals, and each sample lands at its day offset from startDate;
		// a sample on the third day of a month starting at the 1st goes to index 2. Days with no
		// sample stay 0, and a second sample for the same day overwrites the first.
		int[] stepsPerDay = new int[goals.length];
		for (IntSample sample : samples) {
			int index = Days.daysBetween(startDate,
					sample.toLocalDateTime().toLocalDate()).getDays();
			stepsPerDay[index] = Math.round(sample.getValue().intValue());
		}
		// The listener's return value decides whether the chart is redrawn; the data is passed to
		// it either way.
		if (onLoadDataListener.onLoadData(startDate, stepsPerDay, goals,
				animate)) {
			updateChartView(startDate, stepsPerDay, goals, animate);
		}
	}

	private void updateChartView(LocalDate startDate, int[] stepsPerDay,
			int[] goals, boolean animate) {
		// Top of the scale is the largest daily count, but never below DEFAULT_STEP_RANGE.
		int maxValue = DEFAULT_STEP_RANGE;
		for (int step : stepsPerDay) {
			if (step > maxValue) maxValue = step;
		}

		float min = 0;
		float max = maxValue;
		int valueRange = Math.round(AutomaticTicks.getTickInterval(min, max, 6));
		// Rounds the top up to a whole number of tick intervals: with an interval of 3000 and a
		// maximum of 13500, valueMax is 3000 times 5, which is 15000.
		int valueMax = valueRange * ((int)Math.ceil(max / valueRange));

		// Every layer is removed first so repeated updates do not stack bars and grids on top of
		// old ones.
		chartView.clearLayers();

		// Set up the axes for the chart.
		MonthChartProperties chartProperties =
				new MonthChartProperties(activity, startDate);
		chartView.setXAxisPainter(chartProperties.getXAxis());
		ChartYAxisPainter yAxis = new ChartYAxisPainter(activity);
		yAxis.setValueBottom(0);
		yAxis.setValueTop(valueMax);
		// Labels go on every second tick: with an interval of 3000 and valueMax 15000 they are
		// 6000 and 12000.
		for (int i = valueRange*2; i <= valueMax; i += valueRange*2) {
			yAxis.addLabel(i);
		}
		((DefaultYAxisLabelPaint)yAxis.getLabelPaint()).setLabelFormatter(
				new ChartValueFormatter() {
					@Override
					public String formatValue(Object value) {
						// The cast relies on the axis painter passing label values as Float.
						return PhysicalActivityUtils.formatSteps(
								Math.round(((Float)value).floatValue()));
					}
				});
		yAxis.setStrokeWidth(0);
		chartView.setYAxisPainter(yAxis);

		ScaledViewUtils viewUtils = new ScaledViewUtils(activity);

		// Split the points into 2 maps: those below goal and those achieved.
		Map<Integer,Float> belowGoalValues = new LinkedHashMap<>();
		Map<Integer,Float> achievedValues = new LinkedHashMap<>();
		for (int i = 0; i < stepsPerDay.length; i++) {
			// A day exactly on its goal counts as achieved.
			if (stepsPerDay[i] < goals[i]) belowGoalValues.put(i, (float)stepsPerDay[i]);
			else achievedValues.put(i, (float)stepsPerDay[i]);
		}

		// First drawing bar chart: bars below goal.
		float barWidthPx = viewUtils.sizeScaledToPx(BAR_WIDTH);
		float minBarHeightPx = viewUtils.sizeScaledToPx(MIN_BAR_HEIGHT);
		BarChartPainter barChart = new BarChartPainter(activity);
		int belowGoalPaint = ProjectViewUtils.getProjectColor(activity, "week_chart_bar");
		barChart.setColor(belowGoalPaint);
		barChart.setBarWidth(barWidthPx);
		barChart.setMinBarHeight(minBarHeightPx);
		barChart.setValues(belowGoalValues);
		chartView.addLayer(barChart);

		// Second drawing bar chart: goals achieved.
		barChart = new BarChartPainter(activity);
		int achievedPaint = ProjectViewUtils.getProjectColor(activity, "week_chart_bar_achieved");
		barChart.setColor(achievedPaint);
		barChart.setBarWidth(barWidthPx);
		barChart.setMinBarHeight(minBarHeightPx);
		barChart.setValues(achievedValues);
		chartView.addLayer(barChart);

		// First drawing grid: thin lines at odd multiples of valueRange.
		ChartGridPainter yGrid = new ChartGridPainter(activity);
		yGrid.setStrokeWidth(viewUtils.sizeScaledToPx(0.75f));
		// Thin lines fall on odd multiples of the interval, while the thick ones below fall on
		// even multiples where the labels sit.
		yGrid.setStartValue(valueRange);
		yGrid.setInterval(valueRange*2);
		chartView.addLayer(yGrid);

		// Second drawing grid: thick lines at even multiples of valueRange.
		yGrid = new ChartGridPainter(activity);
		yGrid.setStrokeWidth(viewUtils.sizeScaledToPx(1.25f));
		yGrid.setStartValue(valueRange*2);
		yGrid.setInterval(valueRange*2);
		chartView.addLayer(yGrid);

		chartView.addLayer(new WeekGridPainter(activity,
				chartProperties.getLabels()));

		// Runs the chart's animation when requested and otherwise stops any animation already
		// running.
		if (animate) chartView.startAnimation();
		else chartView.stopAnimation();
	}

	/**
	 * Carries the request (month, animate) into the job and the loaded samples and goals back out
	 * to onSuccess, so state passes between the two phases only through this object.
	 */
	private class UpdateRemoteDataJob extends R2D2ClientJob<Object> {
		private List<IntSample> samples;
		private LocalDate month;
		private boolean animate;
		private int[] goals;

		public UpdateRemoteDataJob(LocalDate month, boolean animate) {
			super(r2d2BaseUrl, user, token);
			this.month = month;
			this.animate = animate;
		}

		@Override
		protected Object runR2D2ClientJob(R2D2Client client, String user)
				throws R2D2ClientException, HttpClientException, ParseException,
				IOException {
			runUpdateRemoteData(this, client);
			return null;
		}
	}

	private class UpdateRemoteDataListener
			extends R2D2ClientJobErrorAdapter<Object> {
		public UpdateRemoteDataListener() {
			super(activity);
		}

		@Override
		public void onSuccess(R2D2ClientJob<Object> job, Object result) {
			// The cast relies on this listener being posted only alongside an UpdateRemoteDataJob,
			// as updateData does.
			onUpdateRemoteData((UpdateRemoteDataJob)job);
		}
	}
	
	public interface OnLoadDataListener {
		/**
		 * Indicates that new step data was loaded for the chart.
		 *
		 * @param startDate the start date
		 * @param steps the step count per day
		 * @param goals the goal per day
		 * @param animate if <code>true</code> the chart will be animated
		 * @return <code>true</code> if the chart should be refreshed,
		 * <code>false</code> otherwise
		 */
		boolean onLoadData(LocalDate startDate, int[] steps, int[] goals,
				boolean animate);
	}
}
