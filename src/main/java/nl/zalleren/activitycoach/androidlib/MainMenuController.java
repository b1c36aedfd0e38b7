package nl.zalleren.activitycoach.androidlib;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import nl.zalleren.activitycoach.androidlib.view.MainMenuIconInfo;

/**
 * Controls the bottom menu: a "home" item that closes the opened module, and an item for each
 * home widget. The checked item is shown fully opaque, the others faded.
 */
public class MainMenuController {
	private static final String HOME = "home";

	private LinearLayout bottomMenu;

	public MainMenuController(MainActivity activity, LinearLayout bottomMenu) {
		this.bottomMenu = bottomMenu;
		addItem(HOME, R.drawable.icon_menu_home, () -> activity.getMainFragment()
				.getChildFragmentManager().popBackStack(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE));
		setCheckedBottomMenuItem(HOME, false);
	}

	/**
	 * Removes all items but "home".
	 */
	public void clearBottomMenuItems() {
		bottomMenu.removeViews(1, bottomMenu.getChildCount() - 1);
	}

	/**
	 * Adds an item that runs onClick when it is clicked.
	 *
	 * @param iconInfo the item's name and icon
	 * @param onClick the click handler
	 */
	public void createBottomMenuItem(MainMenuIconInfo iconInfo, Runnable onClick) {
		addItem(iconInfo.getName(), iconInfo.getDrawable(), onClick);
	}

	/**
	 * Marks the item with the given name as checked and the others as not checked.
	 *
	 * @param name the item name
	 * @param animate whether the change may animate; the menu shows it at once
	 */
	public void setCheckedBottomMenuItem(String name, boolean animate) {
		for (int i = 0; i < bottomMenu.getChildCount(); i++) {
			View item = bottomMenu.getChildAt(i);
			item.setSelected(name.equals(item.getTag()));
			item.setAlpha(item.isSelected() ? 1f : 0.4f);
		}
	}

	private void addItem(String name, int drawable, Runnable onClick) {
		ImageView item = new ImageView(bottomMenu.getContext());
		item.setImageResource(drawable);
		item.setTag(name);
		item.setContentDescription(name);
		item.setOnClickListener(view -> onClick.run());
		item.setAlpha(0.4f);
		bottomMenu.addView(item, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}
}
