package nl.zalleren.activitycoach.androidlib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import eu.woolplatform.utils.schedule.Job;
import eu.woolplatform.utils.schedule.JobListener;
import eu.woolplatform.utils.schedule.SerialJobRunner;

import nl.zalleren.activitycoach.androidlib.fragment.menu.MainMenuOption;
import nl.zalleren.activitycoach.androidlib.project.BaseProjectUI;
import nl.zalleren.activitycoach.androidlib.project.ProjectUIRepository;
import nl.zalleren.activitycoach.androidlib.service.AndroidSerialJobRunner;

/**
 * Manages the screens of the {@link MainActivity}: the top bar with the settings button, the
 * project's main fragment, the bottom menu and the settings screen. It loads the current project
 * of the {@link AppState}: it applies its theme, runs its init job, registers its listeners and
 * shows its main fragment.
 */
public class ScreenManager {
	private MainActivity activity;
	private BaseProjectUI projectUI;
	private MainMenuController mainMenuController;
	private SerialJobRunner jobRunner = new AndroidSerialJobRunner();
	private FrameLayout rootView;
	private View settingsView = null;
	private boolean mainFragmentVisible = false;
	private boolean listenersRegistered = false;
	private Object listenersData = null;

	public ScreenManager(MainActivity activity) {
		this.activity = activity;
		projectUI = ProjectUIRepository.findProjectByCode(
				AppState.getInstance().getProject().getCode());
	}

	/**
	 * Returns whether the context is the main activity while it shows the loaded project's main
	 * fragment.
	 *
	 * @param context the context
	 * @return true if the project's main fragment is shown
	 */
	public static boolean isProjectMainFragmentVisible(Context context) {
		if (!(context instanceof MainActivity))
			return false;
		ScreenManager manager = ((MainActivity)context).getScreenManager();
		return manager != null && manager.mainFragmentVisible;
	}

	public MainMenuController getMainMenuController() {
		return mainMenuController;
	}

	/**
	 * Applies the project's theme, or the app theme. This is called before the activity creates
	 * its views.
	 */
	void applyTheme() {
		Integer theme = projectUI.getTheme();
		activity.setTheme(theme != null ? theme : R.style.AppTheme);
	}

	/**
	 * Creates the activity's view: the top bar, the container of the main fragment and the bottom
	 * menu.
	 *
	 * @return the view
	 */
	View createContentView() {
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		LinearLayout topBar = new LinearLayout(activity);
		TextView title = new TextView(activity);
		title.setText(R.string.app_name);
		topBar.addView(title, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ImageView settingsButton = new ImageView(activity);
		settingsButton.setImageResource(R.drawable.icon_settings);
		settingsButton.setContentDescription(activity.getString(R.string.settings));
		settingsButton.setOnClickListener(view -> openSettings());
		topBar.addView(settingsButton);
		column.addView(topBar);
		FrameLayout container = new FrameLayout(activity);
		container.setId(R.id.main_container);
		column.addView(container, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bottomMenu = new LinearLayout(activity);
		column.addView(bottomMenu);
		mainMenuController = new MainMenuController(activity, bottomMenu);
		rootView = new FrameLayout(activity);
		rootView.addView(column);
		return rootView;
	}

	/**
	 * Runs the project's init job, if it has one, and then registers its listeners and shows its
	 * main fragment.
	 */
	void loadProject() {
		ProjectInitJob initJob = projectUI.getInitProjectJob(activity);
		if (initJob == null) {
			onProjectInitialised();
			return;
		}
		jobRunner.postJob(initJob, new JobListener() {
			@Override
			public void jobCompleted(Job job) {
				onProjectInitialised();
			}

			@Override
			public void jobCancelled(Job job) {
			}
		});
	}

	private void onProjectInitialised() {
		if (activity.isDestroyed())
			return;
		listenersData = projectUI.registerListeners(activity);
		listenersRegistered = true;
		mainFragmentVisible = true;
		FragmentManager fm = activity.getMainFragment().getChildFragmentManager();
		if (fm.findFragmentById(R.id.project_container) != null)
			return;
		try {
			fm.beginTransaction().add(R.id.project_container, projectUI.getMainFragment()
					.getConstructor(int.class).newInstance(R.id.project_container))
					.commit();
		} catch (ReflectiveOperationException ex) {
			throw new RuntimeException("Can't create main fragment: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Unregisters the project's listeners and unloads it.
	 */
	void unloadProject() {
		jobRunner.cancelJobs();
		mainFragmentVisible = false;
		if (listenersRegistered)
			projectUI.unregisterListeners(activity, listenersData);
		listenersRegistered = false;
		projectUI.unloadProject(activity);
	}

	/**
	 * Shows the settings screen with the project's menu items.
	 */
	public void openSettings() {
		if (settingsView != null)
			return;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setClickable(true);
		TextView title = new TextView(activity);
		title.setText(R.string.settings);
		layout.addView(title);
		for (MainMenuOption option : projectUI.getMainMenuItems(activity)) {
			layout.addView(option);
		}
		settingsView = layout;
		rootView.addView(layout);
	}

	/**
	 * Closes the settings screen.
	 */
	public void closeSettings() {
		rootView.removeView(settingsView);
		settingsView = null;
	}
}
