package nl.zalleren.activitycoach.androidlib.view.scaled.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledViewUtils;

/**
 * Chart with an x axis of indices, a y axis of values from its bottom to its top, and layers
 * that are drawn over them in the order they were added. It redraws on startAnimation() or
 * stopAnimation().
 */
public class ChartView extends View {
	private static final float MARGIN_LEFT = 48f;
	private static final float MARGIN = 8f;
	private static final float MARGIN_BOTTOM = 20f;

	private ChartXAxisPainter xAxis = null;
	private ChartYAxisPainter yAxis = null;
	private List<ChartLayerPainter> layers = new ArrayList<>();
	private RectF plotArea = new RectF();
	private float animationProgress = 1f;
	private ValueAnimator animator = null;

	/** Constructs a new chart view. */
	public ChartView(Context context) {
		super(context);
	}

	/** Removes all layers. */
	public void clearLayers() {
		layers.clear();
	}

	/** Sets the x axis, which also gives the number of x indices. */
	public void setXAxisPainter(ChartXAxisPainter xAxis) {
		this.xAxis = xAxis;
	}

	/** Sets the y axis, which also gives the value range. */
	public void setYAxisPainter(ChartYAxisPainter yAxis) {
		this.yAxis = yAxis;
	}

	/** Adds a layer on top of the layers added before. */
	public void addLayer(ChartLayerPainter layer) {
		layers.add(layer);
	}

	/** Returns the y axis. */
	public ChartYAxisPainter getYAxisPainter() {
		return yAxis;
	}

	/** Returns the layers in the order they are drawn. */
	public List<ChartLayerPainter> getLayers() {
		return layers;
	}

	/** Starts an animation that grows the bars from nothing to their full height. */
	public void startAnimation() {
		stopAnimation();
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(500);
		animator.addUpdateListener(anim -> {
			animationProgress = (Float)anim.getAnimatedValue();
			invalidate();
		});
		animator.start();
	}

	/** Stops a running animation and draws the chart in full. */
	public void stopAnimation() {
		if (animator != null) animator.cancel();
		animator = null;
		animationProgress = 1f;
		invalidate();
	}

	/** Returns how far the animation is, from 0 to 1. It is 1 when there is no animation. */
	public float getAnimationProgress() {
		return animationProgress;
	}

	/** Returns the area inside the axes, in pixels. */
	public RectF getPlotArea() {
		return plotArea;
	}

	/**
	 * Returns the x coordinate of the middle of an x index. Index -0.5 is the left edge of the
	 * plot area.
	 */
	public float indexToX(float index) {
		return plotArea.left + (index + 0.5f) * plotArea.width() / xAxis.getCount();
	}

	/**
	 * Returns the y coordinate of a value. The bottom of the y axis is the bottom of the plot
	 * area and its top is the top.
	 */
	public float valueToY(float value) {
		float bottom = yAxis.getValueBottom();
		return plotArea.bottom - (value - bottom) / (yAxis.getValueTop() - bottom) *
				plotArea.height();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (xAxis == null || yAxis == null) return;
		ScaledViewUtils utils = new ScaledViewUtils(getContext());
		float margin = utils.sizeScaledToPx(MARGIN);
		plotArea.set(utils.sizeScaledToPx(MARGIN_LEFT), margin, getWidth() - margin,
				getHeight() - utils.sizeScaledToPx(MARGIN_BOTTOM));
		xAxis.draw(canvas, this);
		yAxis.draw(canvas, this);
		for (ChartLayerPainter layer : layers) {
			layer.draw(canvas, this);
		}
	}
}
