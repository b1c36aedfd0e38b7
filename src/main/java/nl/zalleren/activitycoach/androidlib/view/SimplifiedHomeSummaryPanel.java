package nl.zalleren.activitycoach.androidlib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledViewUtils;

/**
 * Home screen panel of a module: from top to bottom an icon, the module name and the progress
 * text, which is the last child.
 */
public class SimplifiedHomeSummaryPanel extends LinearLayout {
	private ImageView icon;
	private TextView moduleName;
	private TextView progressText;

	/** Constructs a new panel without icon and texts. */
	public SimplifiedHomeSummaryPanel(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int iconSize = Math.round(new ScaledViewUtils(context).sizeScaledToPx(48f));
		icon = new ImageView(context);
		addView(icon, new LayoutParams(iconSize, iconSize));
		moduleName = new TextView(context);
		addView(moduleName);
		progressText = new TextView(context);
		addView(progressText);
	}

	/** Sets the icon. */
	public void setDrawable(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	/** Sets the module name. */
	public void setModuleName(String name) {
		moduleName.setText(name);
	}

	/** Sets the progress text, such as "5 000 / 10 000". */
	public void setProgressText(String text) {
		progressText.setText(text);
	}
}
