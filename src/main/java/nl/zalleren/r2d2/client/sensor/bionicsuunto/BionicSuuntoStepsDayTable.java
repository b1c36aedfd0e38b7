package nl.zalleren.r2d2.client.sensor.bionicsuunto;

import nl.zalleren.r2d2.client.model.sample.IntSample;
import nl.zalleren.r2d2.dao.DatabaseTableDef;

/**
 * Table of the day step totals of the Bionic Suunto watch.
 */
public class BionicSuuntoStepsDayTable extends DatabaseTableDef<IntSample> {
	public BionicSuuntoStepsDayTable() {
		super("bionic_suunto_steps_day", IntSample.class);
	}
}
