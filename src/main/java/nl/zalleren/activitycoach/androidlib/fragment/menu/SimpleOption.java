package nl.zalleren.activitycoach.androidlib.fragment.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledViewUtils;

/**
 * A settings row with an icon and a text.
 */
public class SimpleOption extends MainMenuOption {
	/**
	 * Constructs a row with the icon and the text.
	 *
	 * @param context the context
	 * @param icon the icon
	 * @param text the text
	 */
	public SimpleOption(Context context, Drawable icon, String text) {
		super(context);
		ScaledViewUtils utils = new ScaledViewUtils(context);
		int size = (int)utils.sizeScaledToPx(32);
		ImageView iconView = new ImageView(context);
		iconView.setImageDrawable(icon);
		addView(iconView, new LayoutParams(size, size));
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setPadding((int)utils.sizeScaledToPx(12), 0, 0, 0);
		addView(textView);
	}
}
