package nl.zalleren.activitycoach.androidlib;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.activitycoach.androidlib.fragment.MainFragment;

/**
 * The app's activity. It shows the {@link MainFragment} and loads the current project through
 * the {@link ScreenManager}, and unloads the project when it is destroyed.
 */
public class MainActivity extends FragmentActivity {
	private ScreenManager screenManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		screenManager = new ScreenManager(this);
		screenManager.applyTheme();
		super.onCreate(savedInstanceState);
		DatabaseLoader.init(this);
		setContentView(screenManager.createContentView());
		if (savedInstanceState == null) {
			// As the primary navigation fragment, it pops its opened module on back
			MainFragment mainFragment = new MainFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, mainFragment)
					.setPrimaryNavigationFragment(mainFragment)
					.commitNow();
		}
		screenManager.loadProject();
	}

	@Override
	protected void onDestroy() {
		screenManager.unloadProject();
		super.onDestroy();
	}

	public ScreenManager getScreenManager() {
		return screenManager;
	}

	public MainFragment getMainFragment() {
		return (MainFragment)getSupportFragmentManager().findFragmentById(
				R.id.main_container);
	}
}
