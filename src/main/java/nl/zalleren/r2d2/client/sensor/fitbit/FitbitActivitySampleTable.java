package nl.zalleren.r2d2.client.sensor.fitbit;

import nl.zalleren.r2d2.client.model.sample.FloatSample;
import nl.zalleren.r2d2.dao.DatabaseTableDef;

/**
 * Table of Fitbit activity samples of one type, such as "steps" or "steps_day".
 */
public class FitbitActivitySampleTable extends DatabaseTableDef<FloatSample> {
	public FitbitActivitySampleTable(String type) {
		super("fitbit_" + type, FloatSample.class);
	}
}
