package nl.zalleren.activitycoach.androidlib.project;

import android.graphics.drawable.Drawable;

/**
 * The menu entry of a data module: its icon and label.
 */
public class DataModuleUI {
	private Drawable icon;
	private String label;

	public DataModuleUI(Drawable icon, String label) {
		this.icon = icon;
		this.label = label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}
}
