package nl.zalleren.activitycoach.androidlib.view.scaled;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose contents are sized in scaled units (see {@link ScaledViewUtils}).
 */
public class ScaledFrameLayout extends FrameLayout {
	/** Constructs a new layout. */
	public ScaledFrameLayout(Context context) {
		super(context);
	}
}
