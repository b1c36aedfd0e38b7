package nl.zalleren.r2d2.client.model.wool;

import nl.zalleren.r2d2.dao.DatabaseTableDef;

/**
 * Table "wool_variables" of the values that a user's WOOL variables were set to.
 */
public class WoolVariableTable extends DatabaseTableDef<WoolVariableSample> {
	public WoolVariableTable() {
		super("wool_variables", WoolVariableSample.class);
	}
}
