package nl.zalleren.r2d2.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClient;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.client.project.bionic.BionicProjectLink;

import org.joda.time.LocalDate;

/**
 * Client of the R2D2 server. Every request sends the user's token in the header X-Auth-Token.
 */
public class R2D2Client {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private String baseUrl;
	private String token;

	public R2D2Client(String baseUrl, String token) {
		this.baseUrl = baseUrl;
		this.token = token;
	}

	/**
	 * Returns the records of a project's table for a user whose local time is on a date from
	 * start (inclusive) till end (exclusive), sorted by local time, last first if descending is
	 * true. An error answer from the server throws R2D2ClientException.
	 */
	public <T> List<T> getRecords(String project, String table, String user, LocalDate start,
			LocalDate end, Class<T> dataClass, boolean descending) throws R2D2ClientException,
			HttpClientException, ParseException, IOException {
		HttpClient client = new HttpClient(baseUrl + "/project/" + project + "/table/" + table +
				"?user=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&start=" + start +
				"&end=" + end + "&descending=" + descending);
		try {
			List<?> records = client.addHeader("X-Auth-Token", token).readJson(List.class);
			return MAPPER.convertValue(records,
					MAPPER.getTypeFactory().constructCollectionType(List.class, dataClass));
		} catch (HttpClientException ex) {
			throw new R2D2ClientException(ex.getErrorContent());
		} finally {
			client.close();
		}
	}

	/**
	 * Returns the link of a user to the Bionic project, with the token for the Bionic API.
	 *
	 * @param user the user, or null for the user of the token
	 * @param nullIfNotFound true to return null if the user has no link, false to throw
	 * R2D2ClientException then
	 * @return the link, or null if it is not found and nullIfNotFound is true
	 */
	public BionicProjectLink sensorBionicGetLink(String user, boolean nullIfNotFound)
			throws R2D2ClientException, HttpClientException, ParseException, IOException {
		HttpClient client = new HttpClient(baseUrl + "/sensor/bionic/link" + (user == null ?
				"" : "?user=" + URLEncoder.encode(user, StandardCharsets.UTF_8)));
		try {
			return client.addHeader("X-Auth-Token", token).readJson(BionicProjectLink.class);
		} catch (HttpClientException ex) {
			if (nullIfNotFound && client.getResponse().getResponseCode() == 404)
				return null;
			throw new R2D2ClientException(ex.getErrorContent());
		} finally {
			client.close();
		}
	}
}
