package nl.zalleren.activitycoach.androidlib.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Home screen panel of a module with a bar that shows the progress towards the goal, between
 * the module name and the progress text.
 */
public class HomeSummaryPanel extends SimplifiedHomeSummaryPanel {
	private static final int MAX = 1000;

	private ProgressBar progressBar;
	private float goalProgress = 0f;
	private ObjectAnimator animator = null;

	/** Constructs a new panel without icon and texts and with an empty bar. */
	public HomeSummaryPanel(Context context) {
		super(context);
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(MAX);
		addView(progressBar, 2, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Sets the progress towards the goal, from 0 to 1. The bar shows it after startAnimation()
	 * or stopAnimation().
	 */
	public void setGoalProgress(float goalProgress) {
		this.goalProgress = goalProgress;
	}

	/** Fills the bar from empty to the goal progress. */
	public void startAnimation() {
		stopAnimation();
		animator = ObjectAnimator.ofInt(progressBar, "progress", 0,
				Math.round(goalProgress * MAX));
		animator.setDuration(1000);
		animator.start();
	}

	/** Stops a running animation and shows the goal progress at once. */
	public void stopAnimation() {
		if (animator != null) animator.cancel();
		animator = null;
		progressBar.setProgress(Math.round(goalProgress * MAX));
	}
}
