package nl.zalleren.activitycoach.androidlib.project.defaultproject;

import android.content.Context;
import android.widget.LinearLayout;

import nl.zalleren.activitycoach.androidlib.fragment.home.BaseHomeFragment;
import nl.zalleren.activitycoach.androidlib.fragment.home.PhysicalActivityHomeWidget;
import nl.zalleren.activitycoach.androidlib.view.DayTabBrowserView;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledFrameLayout;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledLinearLayout;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledTextView;

/**
 * The home of the default project: the current date, the day browser and the steps widget. The
 * other projects' homes extend it.
 */
public class DefaultProjectFragment extends BaseHomeFragment {
	private ScaledTextView currentDateView;
	private DayTabBrowserView dayBrowser;
	private ScaledLinearLayout widgetArea;

	public DefaultProjectFragment() {
		addWidget(new PhysicalActivityHomeWidget(isSimplified()));
	}

	/**
	 * @param containerId the ID of the container where modules are shown
	 */
	public DefaultProjectFragment(int containerId) {
		super(containerId);
		addWidget(new PhysicalActivityHomeWidget(isSimplified()));
	}

	/**
	 * Returns whether the home shows the simplified steps widget.
	 *
	 * @return true for the simplified widget
	 */
	protected boolean isSimplified() {
		return false;
	}

	@Override
	protected void createHomeFragmentView(ScaledFrameLayout rootView) {
		Context context = getContext();
		ScaledLinearLayout layout = new ScaledLinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		currentDateView = new ScaledTextView(context);
		layout.addView(currentDateView);
		dayBrowser = new DayTabBrowserView(context);
		layout.addView(dayBrowser);
		widgetArea = new ScaledLinearLayout(context);
		widgetArea.setOrientation(LinearLayout.VERTICAL);
		layout.addView(widgetArea);
		rootView.addView(layout);
	}

	@Override
	protected ScaledLinearLayout getWidgetArea() {
		return widgetArea;
	}

	@Override
	protected DayTabBrowserView getDayBrowser() {
		return dayBrowser;
	}

	@Override
	protected ScaledTextView getCurrentDateView() {
		return currentDateView;
	}
}
