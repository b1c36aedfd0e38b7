package nl.zalleren.activitycoach.androidlib.fragment.general;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.zalleren.activitycoach.androidlib.view.scaled.chart.ChartXAxisPainter;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * The x axis of a month chart: one index per day, index 0 being the first day. Each Monday is
 * labelled with its day of the month.
 */
public class MonthChartProperties {
	private Context context;
	private int days;
	private Map<Integer,String> labels = new LinkedHashMap<>();

	/** Constructs the properties of a month. */
	public MonthChartProperties(Context context, LocalDate monthStart) {
		this.context = context;
		days = monthStart.dayOfMonth().getMaximumValue();
		for (int i = 0; i < days; i++) {
			LocalDate date = monthStart.plusDays(i);
			if (date.getDayOfWeek() == DateTimeConstants.MONDAY)
				labels.put(i, Integer.toString(date.getDayOfMonth()));
		}
	}

	/** Returns a new x axis for the days of the month. */
	public ChartXAxisPainter getXAxis() {
		return new ChartXAxisPainter(context, days, labels);
	}

	/** Returns the labels of the week starts: the day of the month by x index of each Monday. */
	public Map<Integer,String> getLabels() {
		return labels;
	}
}
