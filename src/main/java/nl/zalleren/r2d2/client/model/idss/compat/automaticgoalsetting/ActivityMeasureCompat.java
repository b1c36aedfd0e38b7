package nl.zalleren.r2d2.client.model.idss.compat.automaticgoalsetting;

/**
 * The activity measures that have a goal table of the older activity goal format.
 */
public enum ActivityMeasureCompat {
	STEPS
}
