package nl.zalleren.activitycoach.androidlib.view.scaled.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledViewUtils;

/**
 * Layer with one bar per x index, from the bottom of the plot area up to its value. The bars
 * grow with the chart's animation.
 */
public class BarChartPainter implements ChartLayerPainter {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float barWidth;
	private float minBarHeight = 0f;
	private Map<Integer,Float> values = new LinkedHashMap<>();

	/** Constructs a new bar chart without values, with bars 8 scaled units wide. */
	public BarChartPainter(Context context) {
		barWidth = new ScaledViewUtils(context).sizeScaledToPx(8f);
	}

	/** Sets the colour of the bars. */
	public void setColor(int color) {
		paint.setColor(color);
	}

	/** Returns the colour of the bars. */
	public int getColor() {
		return paint.getColor();
	}

	/** Sets the width of the bars in pixels. */
	public void setBarWidth(float barWidth) {
		this.barWidth = barWidth;
	}

	/** Sets the least height of a bar in pixels, so that a value of 0 still shows. */
	public void setMinBarHeight(float minBarHeight) {
		this.minBarHeight = minBarHeight;
	}

	/** Sets the values by x index. */
	public void setValues(Map<Integer,Float> values) {
		this.values = values;
	}

	/** Returns the values by x index. */
	public Map<Integer,Float> getValues() {
		return values;
	}

	@Override
	public void draw(Canvas canvas, ChartView view) {
		float bottom = view.getPlotArea().bottom;
		for (Map.Entry<Integer,Float> value : values.entrySet()) {
			float x = view.indexToX(value.getKey());
			float height = Math.max(minBarHeight, bottom - view.valueToY(value.getValue()));
			canvas.drawRect(x - barWidth / 2, bottom - height * view.getAnimationProgress(),
					x + barWidth / 2, bottom, paint);
		}
	}
}
