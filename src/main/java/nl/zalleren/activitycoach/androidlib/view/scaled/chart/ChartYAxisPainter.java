package nl.zalleren.activitycoach.androidlib.view.scaled.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.R;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledViewUtils;

/**
 * Y axis of a chart: the value range from bottom to top, a line left of the plot area and
 * labels at some values.
 */
public class ChartYAxisPainter implements ChartLayerPainter {
	private float valueBottom = 0f;
	private float valueTop = 1f;
	private List<Float> labels = new ArrayList<>();
	private DefaultYAxisLabelPaint labelPaint;
	private Paint linePaint = new Paint();

	/** Constructs a new y axis from 0 to 1 without labels. */
	public ChartYAxisPainter(Context context) {
		labelPaint = new DefaultYAxisLabelPaint(context);
		linePaint.setColor(context.getColor(R.color.chart_line));
		linePaint.setStrokeWidth(new ScaledViewUtils(context).sizeScaledToPx(1f));
	}

	/** Sets the value at the bottom of the plot area. */
	public void setValueBottom(float valueBottom) {
		this.valueBottom = valueBottom;
	}

	/** Sets the value at the top of the plot area. */
	public void setValueTop(float valueTop) {
		this.valueTop = valueTop;
	}

	float getValueBottom() {
		return valueBottom;
	}

	/** Returns the value at the top of the plot area. */
	public float getValueTop() {
		return valueTop;
	}

	/** Adds a label at a value. */
	public void addLabel(float value) {
		labels.add(value);
	}

	/** Returns the paint of the labels, which also formats them. */
	public DefaultYAxisLabelPaint getLabelPaint() {
		return labelPaint;
	}

	/** Sets the width of the axis line in pixels. With 0 no line is drawn. */
	public void setStrokeWidth(float width) {
		linePaint.setStrokeWidth(width);
	}

	@Override
	public void draw(Canvas canvas, ChartView view) {
		RectF area = view.getPlotArea();
		if (linePaint.getStrokeWidth() > 0)
			canvas.drawLine(area.left, area.top, area.left, area.bottom, linePaint);
		float size = labelPaint.getTextSize();
		for (Float label : labels) {
			canvas.drawText(labelPaint.formatLabel(label), area.left - size / 2,
					view.valueToY(label) + size / 3, labelPaint);
		}
	}
}
