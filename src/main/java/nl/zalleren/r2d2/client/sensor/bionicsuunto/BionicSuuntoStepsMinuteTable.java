package nl.zalleren.r2d2.client.sensor.bionicsuunto;

import nl.zalleren.r2d2.client.model.sample.IntSample;
import nl.zalleren.r2d2.dao.DatabaseTableDef;

/**
 * Table of the step counts per minute of the Bionic Suunto watch.
 */
public class BionicSuuntoStepsMinuteTable extends DatabaseTableDef<IntSample> {
	public BionicSuuntoStepsMinuteTable() {
		super("bionic_suunto_steps_minute", IntSample.class);
	}
}
