package nl.zalleren.activitycoach.androidlib.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledViewUtils;

import org.joda.time.LocalDate;

/**
 * Row of tabs for the last two weeks, ending today. Each tab is a TextView whose tag is its
 * LocalDate. Clicking a tab selects it and tells the listener.
 */
public class DayTabBrowserView extends LinearLayout {
	private OnDayClickListener onDayClickListener = null;

	/** Constructs a new day browser without a selected day. */
	public DayTabBrowserView(Context context) {
		super(context);
		LocalDate today = new LocalDate();
		int padding = Math.round(new ScaledViewUtils(context).sizeScaledToPx(8f));
		for (int i = 13; i >= 0; i--) {
			LocalDate date = today.minusDays(i);
			TextView tab = new TextView(context);
			tab.setText(date.toString("EEE\nd"));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);
			tab.setTag(date);
			tab.setOnClickListener(view -> {
				setSelectedDate(date);
				onDayClickListener.onDayClick(this, date);
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	/** Sets the listener that is called when a day is clicked. */
	public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
		this.onDayClickListener = onDayClickListener;
	}

	/** Selects the tab of a date. Other tabs are shown dimmed. */
	public void setSelectedDate(LocalDate date) {
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			boolean selected = date.equals(tab.getTag());
			tab.setSelected(selected);
			tab.setAlpha(selected ? 1f : 0.5f);
		}
	}

	/** Listener for clicks on a day. */
	public interface OnDayClickListener {
		/** Called when a day was clicked. */
		void onDayClick(DayTabBrowserView view, LocalDate date);
	}
}
