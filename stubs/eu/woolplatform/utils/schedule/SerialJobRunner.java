/*
 * Stand-in for the WOOL platform utilities (not served by any registry): only what this project
 * calls.
 */
package eu.woolplatform.utils.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs posted jobs one at a time, in the order they were posted, on a background thread. The
 * listener hears through {@link #notifyListener(Runnable)}, which runs on that thread unless a
 * subclass hands it elsewhere.
 */
public class SerialJobRunner {
	private final Object lock = new Object();
	private List<PostedJob> queue = new ArrayList<>();
	private boolean running = false;

	public void postJob(Job job, JobListener listener) {
		synchronized (lock) {
			queue.add(new PostedJob(job, listener));
			if (running)
				return;
			running = true;
		}
		Thread thread = new Thread(this::runQueue, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Cancels the jobs that have not started yet. Their listeners hear jobCancelled().
	 */
	public void cancelJobs() {
		List<PostedJob> cancelled;
		synchronized (lock) {
			cancelled = queue;
			queue = new ArrayList<>();
		}
		for (PostedJob posted : cancelled) {
			if (posted.listener != null)
				notifyListener(() -> posted.listener.jobCancelled(posted.job));
		}
	}

	/**
	 * Delivers a listener call. This runs it on the runner's thread.
	 *
	 * @param call the listener call
	 */
	protected void notifyListener(Runnable call) {
		call.run();
	}

	private void runQueue() {
		while (true) {
			PostedJob posted;
			synchronized (lock) {
				if (queue.isEmpty()) {
					running = false;
					return;
				}
				posted = queue.remove(0);
			}
			posted.job.run();
			if (posted.listener != null)
				notifyListener(() -> posted.listener.jobCompleted(posted.job));
		}
	}

	private static class PostedJob {
		private Job job;
		private JobListener listener;

		private PostedJob(Job job, JobListener listener) {
			this.job = job;
			this.listener = listener;
		}
	}
}
