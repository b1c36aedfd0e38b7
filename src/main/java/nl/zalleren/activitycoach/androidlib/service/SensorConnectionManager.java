package nl.zalleren.activitycoach.androidlib.service;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.zalleren.activitycoach.androidlib.model.SensorConnectionState;
import nl.zalleren.r2d2.client.model.LinkedSensor;

/**
 * Keeps what the sensor tasks tell about their sensors, so that the app can show it: the
 * connection state message, the battery level and extra information. It is kept per sensor (by
 * its specs) for as long as the app runs. Call it on the main thread.
 */
public class SensorConnectionManager {
	private static Map<String,String> stateMessages = new HashMap<>();
	private static Map<String,Integer> batteryLevels = new HashMap<>();
	private static Map<String,List<SensorConnectionState.ExtraInfo>> extraInfos =
			new HashMap<>();

	/**
	 * @param context the context
	 */
	public SensorConnectionManager(Context context) {
	}

	/**
	 * Sets the message that tells the connection state of a sensor, such as "connected".
	 *
	 * @param sensor the sensor
	 * @param message the message
	 */
	public void setSensorStateMessage(LinkedSensor sensor, String message) {
		stateMessages.put(sensor.getSpecs(), message);
	}

	public String getSensorStateMessage(LinkedSensor sensor) {
		return stateMessages.get(sensor.getSpecs());
	}

	/**
	 * Sets the battery level of a sensor, in percent.
	 *
	 * @param sensor the sensor
	 * @param level the battery level
	 */
	public void setSensorBattery(LinkedSensor sensor, int level) {
		batteryLevels.put(sensor.getSpecs(), level);
	}

	/**
	 * Returns the battery level of a sensor in percent, or null if it is not known.
	 *
	 * @param sensor the sensor
	 * @return the battery level or null
	 */
	public Integer getSensorBattery(LinkedSensor sensor) {
		return batteryLevels.get(sensor.getSpecs());
	}

	/**
	 * Sets the extra information about a sensor, such as warnings about services that failed.
	 *
	 * @param sensor the sensor
	 * @param extraInfo the extra information
	 */
	public void setSensorExtraInfo(LinkedSensor sensor,
			List<SensorConnectionState.ExtraInfo> extraInfo) {
		extraInfos.put(sensor.getSpecs(), extraInfo);
	}

	/**
	 * Returns the extra information about a sensor, or null if there is none.
	 *
	 * @param sensor the sensor
	 * @return the extra information or null
	 */
	public List<SensorConnectionState.ExtraInfo> getSensorExtraInfo(LinkedSensor sensor) {
		return extraInfos.get(sensor.getSpecs());
	}
}
