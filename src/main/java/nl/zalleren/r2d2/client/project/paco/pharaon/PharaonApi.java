/*
 * Wraps a platform's REST API over HTTP. A static call exchanges an OAuth authorization code and
 * client secret for an access token. Instance methods then send that token as a Bearer header to
 * read the current user and to list, add and remove a user's interest keys. Each method opens its
 * own HttpClient and closes it in a finally block, so the only state shared between calls is the
 * token held by the instance.
 */
package nl.zalleren.r2d2.client.project.paco.pharaon;

import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClient;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PharaonApi {
	/**
	 * Can be overridden with the pharaon.baseUrl system property, which is read once when the
	 * class loads, so later changes to the property have no effect.
	 */
	private static final String BASE_URL = System.getProperty("pharaon.baseUrl",
			"https://api.platform.example/api/v2");

	private static final String CLIENT_ID = "YOUR_CLIENT_ID";

	private static final String REDIRECT_URI =
			"https://servlets.service.example/r2d2/v6.0.1/oauth/project/pharaon/platform_callback";

	/**
	 * Sent as "Bearer <token>" on every instance call and never refreshed by this class.
	 */
	private String accessToken;

	public PharaonApi(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Static because it runs before any access token exists; it posts the authorization-code grant
	 * as form parameters and parses the reply with readJson directly, without the Content-Type
	 * check used by the other reads.
	 */
	public static PharaonAccessToken getAccessToken(String clientSecret, String code)
			throws HttpClientException, ParseException, IOException {
		HttpClient client = new HttpClient(BASE_URL + "/oauth/token");
		try {
			client.setMethod("POST");
			client.writePostParam("grant_type", "authorization_code")
					.writePostParam("client_id", CLIENT_ID)
					.writePostParam("client_secret", clientSecret)
					.writePostParam("redirect_uri", REDIRECT_URI)
					.writePostParam("code", code);
			return client.readJson(PharaonAccessToken.class);
		} finally {
			client.close();
		}
	}

	public PharaonUser getUser() throws PharaonApiException, HttpClientException, ParseException,
			IOException {
		HttpClient client = new HttpClient(BASE_URL + "/user");
		try {
			client.addHeader("Authorization", "Bearer " + accessToken);
			return readJsonResponse(client, PharaonUser.class);
		} finally {
			client.close();
		}
	}

	public List<String> getUserInterests(String userId) throws PharaonApiException,
			HttpClientException, ParseException, IOException {
		HttpClient client = new HttpClient(BASE_URL + "/users/" + userId + "/interests");
		Map<String,Object> data;
		try {
			client.addHeader("Authorization", "Bearer " + accessToken);
			data = readJsonResponse(client, Map.class);
		} finally {
			client.close();
		}
		// Expects a body such as {"data":[{"key":"a"},{"key":"b"}]}, which yields ["a","b"] in
		// listed order; any other fields of each entry are ignored.
		List<Map<String,String>> list = (List<Map<String,String>>) data.get("data");
		List<String> result = new ArrayList<String>();
		for (Map<String,String> interest : list) {
			result.add(interest.get("key"));
		}
		return result;
	}

	public void addUserInterest(String userId, String key) throws PharaonApiException,
			HttpClientException, ParseException, IOException {
		Map<String,Object> json = new LinkedHashMap<String,Object>();
		json.put("key", key);
		HttpClient client = new HttpClient(BASE_URL + "/users/" + userId + "/interests");
		try {
			// The JSON body is {"key": key}; readString sends the request and reads the reply,
			// whose text is discarded.
			client.setMethod("POST")
					.addHeader("Authorization", "Bearer " + accessToken)
					.writeJson(json)
					.readString();
		} finally {
			client.close();
		}
	}

	public void removeUserInterest(String userId, String key) throws PharaonApiException,
			HttpClientException, ParseException, IOException {
		// userId and key are joined into the path as given.
		HttpClient client = new HttpClient(BASE_URL + "/users/" + userId + "/interests/" + key);
		try {
			client.setMethod("DELETE")
					.addHeader("Authorization", "Bearer " + accessToken)
					.readString();
		} finally {
			client.close();
		}
	}

	/**
	 * Used by getUser and getUserInterests so that a missing or non-JSON Content-Type fails with
	 * PharaonApiException before any parsing.
	 */
	private <T> T readJsonResponse(HttpClient client, Class<T> responseType)
			throws PharaonApiException, HttpClientException, ParseException, IOException {
		// Check that response is JSON
		String contentType = client.getResponse().getHeaderField("Content-Type");
		if (contentType == null) {
			throw new PharaonApiException("Content-Type not found");
		}
		// Drops parameters after the first semicolon, so "application/json; charset=UTF-8" becomes
		// "application/json"; the following comparison is exact and case-sensitive.
		int i = contentType.indexOf(';');
		if (i != -1) {
			contentType = contentType.substring(0, i).trim();
		}
		if (!contentType.equals("application/json")) {
			throw new PharaonApiException("Expected Content-Type application/json, found: " +
					contentType);
		}
		return client.readJson(responseType);
	}

}
