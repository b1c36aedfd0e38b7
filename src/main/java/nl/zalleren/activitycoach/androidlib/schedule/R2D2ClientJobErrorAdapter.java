package nl.zalleren.activitycoach.androidlib.schedule;

import eu.woolplatform.utils.schedule.Job;

import nl.zalleren.activitycoach.androidlib.MainActivity;

/**
 * Listener of an {@link R2D2ClientJob} that shows a server or connection error to the user.
 */
public abstract class R2D2ClientJobErrorAdapter<T> extends JobErrorAdapter {
	public R2D2ClientJobErrorAdapter(MainActivity activity) {
		super(activity);
	}

	@Override
	@SuppressWarnings("unchecked")
	void onJobSuccess(Job job) {
		R2D2ClientJob<T> clientJob = (R2D2ClientJob<T>)job;
		onSuccess(clientJob, clientJob.getResult());
	}

	/**
	 * Called on the main thread when the job completed successfully.
	 *
	 * @param job the job
	 * @param result the result
	 */
	public abstract void onSuccess(R2D2ClientJob<T> job, T result);
}
