/*
 * Builds a white column with the day's steps against its goal and an hourly day chart, plus week
 * and month charts unless isSimplified() is true. The date comes from the arguments, and each
 * resume asks the controllers to load data for it. The day and week controllers draw through their
 * updateChartView overrides and drawBars(). drawBars() scales the y axis to the largest step or
 * goal value and splits the bars into a below-goal layer and an achieved layer.
 */
package nl.zalleren.activitycoach.androidlib.fragment.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.zalleren.activitycoach.androidlib.MainActivity;
import nl.zalleren.activitycoach.androidlib.fragment.ActivityCoachFragment;
import nl.zalleren.activitycoach.androidlib.view.ProjectViewUtils;
import nl.zalleren.activitycoach.androidlib.view.chart.AutomaticTicks;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledLinearLayout;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledFrameLayout;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledTextView;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledViewUtils;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.BarChartPainter;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.ChartView;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.ChartXAxisPainter;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.ChartYAxisPainter;

import org.joda.time.LocalDate;

/**
 * The steps module: the day's steps against its goal with a chart of the steps per hour, and
 * charts of the week (from its Monday) and the month (from its first day) of that date.
 */
public class PhysicalActivityDayChartFragment extends ActivityCoachFragment {
	private static final String ARG_DATE = "date";
	private static final float CHART_HEIGHT = 160f;

	private LocalDate date;
	private ScaledTextView dayText;
	private ChartView dayChart;
	private ChartView weekChart = null;
	private DayChartController dayController;
	private WeekChartController weekController = null;
	private PhysicalActivityMonthChartViewController monthController = null;

	public PhysicalActivityDayChartFragment() {
	}

	/**
	 * @param containerId the ID of the container where the module is shown
	 * @param date the date to show
	 */
	public PhysicalActivityDayChartFragment(int containerId, LocalDate date) {
		Bundle args = new Bundle();
		// The date is kept as text in the arguments rather than only in a field. A fragment
		// rebuilt by the system goes through the empty constructor, so onCreateViewPostInit()
		// always reads it back from there.
		args.putString(ARG_DATE, date.toString());
		setArguments(args);
	}

	/**
	 * Returns whether the module shows the day chart only.
	 *
	 * @return true for the day chart only
	 */
	protected boolean isSimplified() {
		return false;
	}

	@Override
	protected void onCreateViewPostInit(LayoutInflater inflater, ScaledFrameLayout rootView,
			Bundle savedInstanceState) {
		MainActivity activity = (MainActivity)getActivity();
		// LocalDate.toString() writes ISO yyyy-MM-dd, which LocalDate.parse() reads back to the
		// same date.
		date = LocalDate.parse(requireArguments().getString(ARG_DATE));
		rootView.setBackgroundColor(Color.WHITE);
		rootView.setClickable(true);
		ScaledLinearLayout layout = new ScaledLinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		rootView.addView(layout);
		dayText = new ScaledTextView(activity);
		layout.addView(dayText);
		dayChart = addChart(layout);
		dayController = new DayChartController(activity, (loadedDate, daySteps, steps,
				goal, animate) -> {
			dayText.setText(PhysicalActivityUtils.formatSteps(daySteps) + " / " +
					PhysicalActivityUtils.formatSteps(goal));
			return true;
		});
		// In simplified mode this returns early and leaves weekChart, weekController and
		// monthController null; onResumePostInit() tests weekController for that case.
		if (isSimplified())
			return;
		weekChart = addChart(layout);
		weekController = new WeekChartController(activity);
		monthController = new PhysicalActivityMonthChartViewController(activity, this,
				addChart(layout), (startDate, steps, goals, animate) -> true);
	}

	@Override
	public void onResumePostInit() {
		super.onResumePostInit();
		LocalDate today = new LocalDate();
		dayController.updateData(date, today, true);
		if (weekController == null)
			return;
		// Joda numbers Monday 1 to Sunday 7, so this steps back to the week's Monday; for a
		// Thursday (4) it subtracts 3 days.
		weekController.updateData(date.minusDays(date.getDayOfWeek() - 1), today, true);
		LocalDate month = date.withDayOfMonth(1);
		// The month range runs from its first day up to the first day of the next month.
		monthController.updateData(month, month.plusMonths(1), true);
	}

	private ChartView addChart(ScaledLinearLayout layout) {
		ChartView chart = new ChartView(getContext());
		// The height is 160 scaled units turned into pixels and rounded, so the charts keep the
		// same proportion under the layout's scaling.
		layout.addView(chart, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Math.round(new ScaledViewUtils(
				getContext()).sizeScaledToPx(CHART_HEIGHT))));
		return chart;
	}

	/**
	 * Draws bars of the steps, in the achieved colour where a goal is given and met.
	 */
	private void drawBars(ChartView chart, Map<Integer,String> labels, int[] steps,
			int[] goals, boolean animate) {
		Context context = getContext();
		// Starting at 1 keeps the axis range positive when every value is zero. Goals count toward
		// the maximum, so a goal bar's height stays on the chart even above the steps.
		float max = 1;
		for (int i = 0; i < steps.length; i++) {
			max = Math.max(max, Math.max(steps[i], goals == null ? 0 : goals[i]));
		}
		float interval = AutomaticTicks.getTickInterval(0, max, 4);
		// This rounds the maximum up to a whole number of tick intervals. If the interval were
		// 2000 and the maximum 7300, top would be 2000 × ceil(3.65) = 8000, and the loop below
		// would add labels at 2000, 4000, 6000 and 8000.
		float top = interval * (float)Math.ceil(max / interval);
		chart.clearLayers();
		chart.setXAxisPainter(new ChartXAxisPainter(context, steps.length, labels));
		ChartYAxisPainter yAxis = new ChartYAxisPainter(context);
		yAxis.setValueBottom(0);
		yAxis.setValueTop(top);
		for (float value = interval; value <= top; value += interval) {
			yAxis.addLabel(value);
		}
		chart.setYAxisPainter(yAxis);
		Map<Integer,Float> belowGoal = new LinkedHashMap<>();
		Map<Integer,Float> achieved = new LinkedHashMap<>();
		for (int i = 0; i < steps.length; i++) {
			// With no goals, as for the day chart, every bar goes to the below-goal layer. Steps
			// equal to their goal count as achieved.
			if (goals == null || steps[i] < goals[i])
				belowGoal.put(i, (float)steps[i]);
			else
				achieved.put(i, (float)steps[i]);
		}
		chart.addLayer(createBars(belowGoal, "week_chart_bar"));
		// Each map holds only its own indices, so every bar appears in exactly one of the two
		// colour layers.
		chart.addLayer(createBars(achieved, "week_chart_bar_achieved"));
		if (animate)
			chart.startAnimation();
		else
			chart.stopAnimation();
	}

	private BarChartPainter createBars(Map<Integer,Float> values, String color) {
		Context context = getContext();
		BarChartPainter bars = new BarChartPainter(context);
		bars.setColor(ProjectViewUtils.getProjectColor(context, color));
		bars.setBarWidth(new ScaledViewUtils(context).sizeScaledToPx(8f));
		bars.setValues(values);
		return bars;
	}

	private class DayChartController extends AbstractPhysicalActivityDayChartViewController {
		private DayChartController(MainActivity activity, OnLoadDataListener listener) {
			super(activity, PhysicalActivityDayChartFragment.this, listener);
		}

		@Override
		protected void updateChartView(LocalDate date, int[] steps, boolean animate) {
			Map<Integer,String> labels = new LinkedHashMap<>();
			// This labels hours 0, 6, 12 and 18 at their indices. The axis count comes from
			// steps.length.
			for (int hour = 0; hour < 24; hour += 6) {
				labels.put(hour, Integer.toString(hour));
			}
			drawBars(dayChart, labels, steps, null, animate);
		}
	}

	private class WeekChartController extends AbstractPhysicalActivityWeekChartViewController {
		private WeekChartController(MainActivity activity) {
			// The listener accepts any loaded week without acting on it. The chart itself is drawn
			// in updateChartView().
			super(activity, PhysicalActivityDayChartFragment.this,
					(week, steps, goals, animate) -> true);
		}

		@Override
		protected void updateChartView(LocalDate week, int[] steps, int[] goals,
				boolean animate) {
			Map<Integer,String> labels = new LinkedHashMap<>();
			for (int i = 0; i < 7; i++) {
				// The week starts on a Monday, so the labels run through the short names Monday to
				// Sunday.
				labels.put(i, week.plusDays(i).dayOfWeek().getAsShortText());
			}
			drawBars(weekChart, labels, steps, goals, animate);
		}
	}
}
