package nl.zalleren.r2d2.client.model.idss.compat.automaticgoalsetting;

import java.util.Locale;

import nl.zalleren.r2d2.client.model.idss.automaticgoalsetting.AutomaticGoal;
import nl.zalleren.r2d2.dao.DatabaseTableDef;

/**
 * Table of the daily goals of one activity measure in the older format, named
 * "activity_goal_" and the measure in lower case, such as "activity_goal_steps".
 */
public class ActivityGoalTableCompat extends DatabaseTableDef<AutomaticGoal> {
	/**
	 * Constructs the table of the measure.
	 *
	 * @param measure the measure
	 */
	public ActivityGoalTableCompat(ActivityMeasureCompat measure) {
		super("activity_goal_" + measure.name().toLowerCase(Locale.ROOT), AutomaticGoal.class);
	}
}
