package nl.zalleren.activitycoach.androidlib.schedule;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.schedule.Job;

import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.r2d2.dao.DatabaseConnection;

/**
 * A job that works on the app's database for a project and user.
 */
public abstract class DatabaseJob<T> extends Job {
	private String project;
	private String user;
	private T result;

	public DatabaseJob(String project, String user) {
		this.project = project;
		this.user = user;
	}

	@Override
	protected void runJob() throws DatabaseException {
		result = runDatabaseJob(DatabaseLoader.openConnection(), project, user);
	}

	/**
	 * Runs the job on the database.
	 *
	 * @param con the database connection
	 * @param project the project code
	 * @param user the user ID
	 * @return the result
	 * @throws DatabaseException if a database error occurs
	 */
	protected abstract T runDatabaseJob(DatabaseConnection con, String project, String user)
			throws DatabaseException;

	public T getResult() {
		return result;
	}
}
