package nl.zalleren.activitycoach.androidlib.view.scaled.chart;

import android.content.Context;
import android.graphics.Paint;

import java.text.NumberFormat;

import nl.zalleren.activitycoach.androidlib.R;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledViewUtils;

/**
 * Paint of the y axis labels, right-aligned. Its formatter turns a label value into text.
 */
public class DefaultYAxisLabelPaint extends Paint {
	private ChartValueFormatter labelFormatter = null;

	/** Constructs a new label paint. */
	public DefaultYAxisLabelPaint(Context context) {
		super(ANTI_ALIAS_FLAG);
		setColor(context.getColor(R.color.chart_label));
		setTextSize(new ScaledViewUtils(context).sizeScaledToPx(12f));
		setTextAlign(Align.RIGHT);
	}

	/**
	 * Sets the formatter, which is given each label value as a Float. Without a formatter the
	 * value is shown in the number format of the device.
	 */
	public void setLabelFormatter(ChartValueFormatter labelFormatter) {
		this.labelFormatter = labelFormatter;
	}

	String formatLabel(Float value) {
		return labelFormatter == null ? NumberFormat.getInstance().format(value) :
				labelFormatter.formatValue(value);
	}
}
