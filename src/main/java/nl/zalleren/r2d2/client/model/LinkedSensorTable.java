package nl.zalleren.r2d2.client.model;

import nl.zalleren.r2d2.dao.DatabaseTableDef;

/**
 * Table of the sensors that users linked to the app.
 */
public class LinkedSensorTable extends DatabaseTableDef<LinkedSensor> {
	public LinkedSensorTable() {
		super("linked_sensors_v1", LinkedSensor.class);
	}
}
