package nl.zalleren.activitycoach.androidlib.view.scaled;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView that is sized in scaled units (see {@link ScaledViewUtils}).
 */
public class ScaledTextView extends TextView {
	/** Constructs a new text view. */
	public ScaledTextView(Context context) {
		super(context);
	}
}
