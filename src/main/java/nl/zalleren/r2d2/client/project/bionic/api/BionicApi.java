package nl.zalleren.r2d2.client.project.bionic.api;

import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClient;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.util.Map;

/**
 * Client of the Bionic API. Its base URL is the system property bionic.baseUrl if that is set,
 * so the app can be pointed at another server, such as the stand-in on this machine.
 */
public class BionicApi {
	private String baseUrl = System.getProperty("bionic.baseUrl",
			"https://api.bionic.service.example/v1");
	private String token;

	/**
	 * @param token the access token of the user's Bionic project link
	 */
	public BionicApi(String token) {
		this.token = token;
	}

	/**
	 * Posts the data of a task, such as a day of step counts, for the user of the token.
	 *
	 * @param task the task
	 * @throws HttpClientException if the API answers with an error
	 * @throws ParseException if the answer is not JSON
	 * @throws IOException if a connection error occurs
	 */
	public void postBsnData(BionicTask task) throws HttpClientException, ParseException,
			IOException {
		HttpClient client = new HttpClient(baseUrl + "/bsn-data");
		try {
			client.setMethod("POST").addHeader("Authorization", "Bearer " + token)
					.writeJson(task).readJson(Map.class);
		} finally {
			client.close();
		}
	}
}
