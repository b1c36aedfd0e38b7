package nl.zalleren.activitycoach.androidlib.view.scaled.chart;

/**
 * Turns a chart value into the text of a label.
 */
public interface ChartValueFormatter {
	/** Returns the text for a value. */
	String formatValue(Object value);
}
