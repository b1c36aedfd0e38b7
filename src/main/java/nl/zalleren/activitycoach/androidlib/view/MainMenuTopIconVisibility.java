package nl.zalleren.activitycoach.androidlib.view;

/**
 * Which icons the top bar shows: sensor, notification and settings. All are hidden at first.
 */
public class MainMenuTopIconVisibility {
	private boolean sensorVisible = false;
	private boolean notificationVisible = false;
	private boolean settingsVisible = false;

	/** Sets whether the sensor icon shows. */
	public void setSensorVisible(boolean visible) {
		sensorVisible = visible;
	}

	/** Sets whether the notification icon shows. */
	public void setNotificationVisible(boolean visible) {
		notificationVisible = visible;
	}

	/** Sets whether the settings icon shows. */
	public void setSettingsVisible(boolean visible) {
		settingsVisible = visible;
	}
}
