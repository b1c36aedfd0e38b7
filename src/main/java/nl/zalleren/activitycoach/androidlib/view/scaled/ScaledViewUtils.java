package nl.zalleren.activitycoach.androidlib.view.scaled;

import android.content.Context;

/**
 * Converts sizes in scaled units to pixels. A scaled unit is one pixel at density 1, like a dp.
 */
public class ScaledViewUtils {
	private float density;

	/** Constructs a new instance for the display of the context. */
	public ScaledViewUtils(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	/** Returns the size in pixels. For example, 8 at density 2 gives 16. */
	public float sizeScaledToPx(float size) {
		return size * density;
	}
}
