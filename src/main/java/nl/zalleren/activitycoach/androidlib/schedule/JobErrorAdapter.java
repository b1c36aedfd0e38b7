package nl.zalleren.activitycoach.androidlib.schedule;

import android.widget.Toast;

import eu.woolplatform.utils.schedule.Job;
import eu.woolplatform.utils.schedule.JobListener;

import nl.zalleren.activitycoach.androidlib.MainActivity;

/**
 * Listener of a job that shows the job's error to the user. Subclasses handle the success.
 */
abstract class JobErrorAdapter implements JobListener {
	private MainActivity activity;

	JobErrorAdapter(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void jobCompleted(Job job) {
		if (job.isSuccess()) {
			onJobSuccess(job);
		} else if (activity != null && !activity.isFinishing()) {
			Toast.makeText(activity, "Error: " + job.getError().getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void jobCancelled(Job job) {
	}

	abstract void onJobSuccess(Job job);
}
