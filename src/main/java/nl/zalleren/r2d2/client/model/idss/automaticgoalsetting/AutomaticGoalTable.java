package nl.zalleren.r2d2.client.model.idss.automaticgoalsetting;

import nl.zalleren.r2d2.dao.DatabaseTableDef;

/**
 * Table of the goals that the Automatic Goal Setting service set for one measure, such as
 * "weekday_steps".
 */
public class AutomaticGoalTable extends DatabaseTableDef<AutomaticGoal> {
	public AutomaticGoalTable(String measure) {
		super("ags_" + measure, AutomaticGoal.class);
	}
}
