package nl.zalleren.activitycoach.androidlib.view.scaled;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose contents are sized in scaled units (see {@link ScaledViewUtils}).
 */
public class ScaledLinearLayout extends LinearLayout {
	/** Constructs a new layout. */
	public ScaledLinearLayout(Context context) {
		super(context);
	}
}
