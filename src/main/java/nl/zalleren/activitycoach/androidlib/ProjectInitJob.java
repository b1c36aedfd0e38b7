package nl.zalleren.activitycoach.androidlib;

import eu.woolplatform.utils.schedule.Job;

/**
 * A job that initialises a project when it is loaded. The screen manager runs it before it shows
 * the project's main fragment.
 */
public abstract class ProjectInitJob extends Job {
}
