/*
 * Stand-in for the WOOL platform utilities (not served by any registry): only what this project
 * calls.
 */
package eu.woolplatform.utils.schedule;

/**
 * Hears when a job posted to a {@link SerialJobRunner} has completed or was cancelled.
 */
public interface JobListener {
	void jobCompleted(Job job);
	void jobCancelled(Job job);
}
