package nl.zalleren.activitycoach.androidlib.schedule;

import eu.woolplatform.utils.schedule.Job;

import nl.zalleren.activitycoach.androidlib.MainActivity;

/**
 * Listener of a {@link DatabaseJob} that shows a database error to the user.
 */
public abstract class DatabaseJobErrorAdapter<T> extends JobErrorAdapter {
	public DatabaseJobErrorAdapter(MainActivity activity) {
		super(activity);
	}

	@Override
	@SuppressWarnings("unchecked")
	void onJobSuccess(Job job) {
		DatabaseJob<T> dbJob = (DatabaseJob<T>)job;
		onSuccess(dbJob, dbJob.getResult());
	}

	/**
	 * Called on the main thread when the job completed successfully.
	 *
	 * @param job the job
	 * @param result the result
	 */
	public abstract void onSuccess(DatabaseJob<T> job, T result);
}
