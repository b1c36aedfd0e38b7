package nl.zalleren.activitycoach.androidlib.view.scaled.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Map;

import nl.zalleren.activitycoach.androidlib.R;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledViewUtils;

/**
 * X axis of a chart with a number of x indices: a line under the plot area and a label under
 * some of the indices.
 */
public class ChartXAxisPainter implements ChartLayerPainter {
	private int count;
	private Map<Integer,String> labels;
	private Paint linePaint = new Paint();
	private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Constructs a new x axis. */
	public ChartXAxisPainter(Context context, int count, Map<Integer,String> labels) {
		this.count = count;
		this.labels = labels;
		ScaledViewUtils utils = new ScaledViewUtils(context);
		linePaint.setColor(context.getColor(R.color.chart_line));
		linePaint.setStrokeWidth(utils.sizeScaledToPx(1f));
		labelPaint.setColor(context.getColor(R.color.chart_label));
		labelPaint.setTextSize(utils.sizeScaledToPx(12f));
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}

	int getCount() {
		return count;
	}

	@Override
	public void draw(Canvas canvas, ChartView view) {
		RectF area = view.getPlotArea();
		canvas.drawLine(area.left, area.bottom, area.right, area.bottom, linePaint);
		float y = area.bottom + labelPaint.getTextSize() * 1.2f;
		for (Map.Entry<Integer,String> label : labels.entrySet()) {
			canvas.drawText(label.getValue(), view.indexToX(label.getKey()), y, labelPaint);
		}
	}
}
