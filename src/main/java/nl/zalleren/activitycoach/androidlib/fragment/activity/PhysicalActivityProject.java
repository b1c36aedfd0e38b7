/*
 * Supplies the steps and goals readers through which activity charts load data.
 */
package nl.zalleren.activitycoach.androidlib.fragment.activity;

public interface PhysicalActivityProject {
	PhysicalActivityStepsReader getPhysicalActivityStepsReader();
	PhysicalActivityGoalsReader getPhysicalActvitiyGoalsReader();
}
