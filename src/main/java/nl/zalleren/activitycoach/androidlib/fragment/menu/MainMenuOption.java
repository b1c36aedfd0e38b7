package nl.zalleren.activitycoach.androidlib.fragment.menu;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledViewUtils;

/**
 * A row in the settings screen. Subclasses add its content; a click listener gives its action.
 */
public abstract class MainMenuOption extends LinearLayout {
	/**
	 * Constructs an empty horizontal row.
	 *
	 * @param context the context
	 */
	public MainMenuOption(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int)new ScaledViewUtils(context).sizeScaledToPx(12);
		setPadding(padding, padding, padding, padding);
		setClickable(true);
	}
}
