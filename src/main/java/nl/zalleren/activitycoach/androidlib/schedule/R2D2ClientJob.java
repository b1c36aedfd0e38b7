package nl.zalleren.activitycoach.androidlib.schedule;

import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;
import eu.woolplatform.utils.schedule.Job;

import java.io.IOException;

import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;

/**
 * A job that calls the R2D2 server for a user.
 */
public abstract class R2D2ClientJob<T> extends Job {
	private String baseUrl;
	private String user;
	private String token;
	private T result;

	public R2D2ClientJob(String baseUrl, String user, String token) {
		this.baseUrl = baseUrl;
		this.user = user;
		this.token = token;
	}

	@Override
	protected void runJob() throws R2D2ClientException, HttpClientException, ParseException,
			IOException {
		result = runR2D2ClientJob(new R2D2Client(baseUrl, token), user);
	}

	/**
	 * Runs the job with the R2D2 client.
	 *
	 * @param client the R2D2 client
	 * @param user the user ID
	 * @return the result
	 * @throws R2D2ClientException if the R2D2 server returns an error
	 * @throws HttpClientException if a connection problem occurs
	 * @throws ParseException if the response can't be parsed
	 * @throws IOException if a reading or writing error occurs
	 */
	protected abstract T runR2D2ClientJob(R2D2Client client, String user)
			throws R2D2ClientException, HttpClientException, ParseException, IOException;

	public T getResult() {
		return result;
	}
}
