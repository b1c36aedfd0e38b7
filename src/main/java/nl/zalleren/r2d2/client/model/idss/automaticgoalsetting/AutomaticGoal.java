package nl.zalleren.r2d2.client.model.idss.automaticgoalsetting;

import nl.zalleren.r2d2.client.model.sample.Sample;

import org.joda.time.DateTime;

/**
 * A daily goal set by the Automatic Goal Setting service, at the start of the day it is for.
 */
public class AutomaticGoal extends Sample {
	private int goal;

	public AutomaticGoal() {
	}

	public AutomaticGoal(String user, DateTime time, int goal) {
		super(user, time);
		this.goal = goal;
	}

	public int getGoal() {
		return goal;
	}
}
