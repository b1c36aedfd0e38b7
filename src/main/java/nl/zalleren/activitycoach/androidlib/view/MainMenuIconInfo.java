package nl.zalleren.activitycoach.androidlib.view;

/**
 * A main menu item: its name, its icon and which top bar icons show while it is open.
 */
public class MainMenuIconInfo {
	private String name;
	private int drawable;
	private MainMenuTopIconVisibility topIconVisibility;

	/** Constructs a new menu item. */
	public MainMenuIconInfo(String name, int drawable,
			MainMenuTopIconVisibility topIconVisibility) {
		this.name = name;
		this.drawable = drawable;
		this.topIconVisibility = topIconVisibility;
	}

	/** Returns the name. */
	public String getName() {
		return name;
	}

	/** Returns the drawable resource ID of the icon. */
	public int getDrawable() {
		return drawable;
	}
}
