package nl.zalleren.activitycoach.androidlib.model;

import android.graphics.drawable.Drawable;

/**
 * The connection state of a sensor, and extra information that the app shows with it.
 */
public class SensorConnectionState {
	/**
	 * The state of the connection to a sensor. The app string of each state is
	 * "smartwatch_sensor_state_" plus its name in lower case.
	 */
	public enum State {
		DISCONNECTED,
		CONNECTING,
		CONNECTED,
		DISCONNECTING
	}

	/**
	 * A line of information about a sensor connection, such as a warning: an icon and a text.
	 */
	public static class ExtraInfo {
		private Drawable icon;
		private String text;

		public ExtraInfo(Drawable icon, String text) {
			this.icon = icon;
			this.text = text;
		}

		public Drawable getIcon() {
			return icon;
		}

		public String getText() {
			return text;
		}
	}
}
