/*
 * Draws one full-height vertical line in the chart's plot area for each labelled index, using the
 * week-start labels that MonthChartProperties gives.
 */
package nl.zalleren.activitycoach.androidlib.fragment.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Map;

import nl.zalleren.activitycoach.androidlib.R;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledViewUtils;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.ChartLayerPainter;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.ChartView;

/**
 * Layer with a vertical line before each week start of a month chart.
 */
public class WeekGridPainter implements ChartLayerPainter {
	private Map<Integer,String> labels;
	private Paint paint = new Paint();

	/** Constructs a new week grid. */
	public WeekGridPainter(Context context, Map<Integer,String> labels) {
		this.labels = labels;
		paint.setColor(context.getColor(R.color.chart_line));
		paint.setStrokeWidth(new ScaledViewUtils(context).sizeScaledToPx(1f));
	}

	@Override
	public void draw(Canvas canvas, ChartView view) {
		RectF area = view.getPlotArea();
		for (int index : labels.keySet()) {
			// Moving back half an index puts the line between the Monday's slot and the day before
			// it; a Monday at index 6 gets its line at 5.5.
			float x = view.indexToX(index - 0.5f);
			canvas.drawLine(x, area.top, x, area.bottom, paint);
		}
	}
}
