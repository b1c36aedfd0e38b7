package nl.zalleren.activitycoach.androidlib.fragment.activity;

import org.joda.time.LocalDate;

/**
 * The simplified steps module: the day's steps and the chart of the steps per hour only.
 */
public class SimplifiedPhysicalActivityDayChartFragment extends PhysicalActivityDayChartFragment {
	public SimplifiedPhysicalActivityDayChartFragment() {
	}

	/**
	 * @param containerId the ID of the container where the module is shown
	 * @param date the date to show
	 */
	public SimplifiedPhysicalActivityDayChartFragment(int containerId, LocalDate date) {
		super(containerId, date);
	}

	@Override
	protected boolean isSimplified() {
		return true;
	}
}
