/*
 * Stand-in for the WOOL platform utilities (not served by any registry): only what this project
 * calls.
 */
package eu.woolplatform.utils.schedule;

/**
 * A job that a {@link SerialJobRunner} runs. After it completed, isSuccess() tells whether it
 * ended without an error, and getError() gives the error otherwise.
 */
public abstract class Job {
	private boolean success = false;
	private Exception error = null;

	/**
	 * Runs the job. An exception ends it as failed.
	 *
	 * @throws Exception if the job fails
	 */
	protected abstract void runJob() throws Exception;

	void run() {
		try {
			runJob();
			success = true;
		} catch (Exception ex) {
			error = ex;
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public Exception getError() {
		return error;
	}
}
