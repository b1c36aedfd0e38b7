package nl.zalleren.r2d2.client.model;

import nl.zalleren.r2d2.client.model.sample.Sample;

import org.joda.time.DateTime;

/**
 * A sensor that a user linked to the app, a record of the table "linked_sensors_v1". The sensor
 * type names the kind of sensor, such as "bionic_suunto" for the Bionic Suunto watch. The specs
 * are the JSON text of an object with what the app needs to connect to it, such as
 * "mac_address".
 */
public class LinkedSensor extends Sample {
	private String sensorType;
	private String specs;

	public LinkedSensor() {
	}

	public LinkedSensor(String user, DateTime time, String sensorType, String specs) {
		super(user, time);
		this.sensorType = sensorType;
		this.specs = specs;
	}

	public String getSpecs() {
		return specs;
	}
}
