package nl.zalleren.activitycoach.androidlib.view.scaled.chart;

import android.graphics.Canvas;

/**
 * Draws one part of a {@link ChartView}: an axis or a layer.
 */
public interface ChartLayerPainter {
	/** Draws this part. The view gives the plot area and maps x indices and values to pixels. */
	void draw(Canvas canvas, ChartView view);
}
