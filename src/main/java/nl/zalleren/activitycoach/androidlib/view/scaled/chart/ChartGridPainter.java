package nl.zalleren.activitycoach.androidlib.view.scaled.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import nl.zalleren.activitycoach.androidlib.R;

/**
 * Layer with horizontal lines at the start value and at each interval above it, up to the top
 * of the plot area.
 */
public class ChartGridPainter implements ChartLayerPainter {
	private Paint paint = new Paint();
	private float startValue = 0f;
	private float interval = 1f;

	/** Constructs a new grid with lines at 0, 1, 2 and so on. */
	public ChartGridPainter(Context context) {
		paint.setColor(context.getColor(R.color.chart_line));
	}

	/** Sets the width of the lines in pixels. */
	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
	}

	/** Sets the value of the lowest line. */
	public void setStartValue(float startValue) {
		this.startValue = startValue;
	}

	/** Sets the value between two lines. */
	public void setInterval(float interval) {
		this.interval = interval;
	}

	@Override
	public void draw(Canvas canvas, ChartView view) {
		RectF area = view.getPlotArea();
		// Half a pixel of room, so that a line at the top value is drawn despite rounding.
		for (float v = startValue; view.valueToY(v) > area.top - 0.5f; v += interval) {
			float y = view.valueToY(v);
			canvas.drawLine(area.left, y, area.right, y, paint);
		}
	}
}
