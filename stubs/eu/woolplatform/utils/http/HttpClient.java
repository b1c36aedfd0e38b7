/*
 * Stand-in for the WOOL platform utilities (not served by any registry): only what this project
 * calls.
 */
package eu.woolplatform.utils.http;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.woolplatform.utils.exception.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends one HTTP request with HttpURLConnection. The calls that set up the request return this
 * client, so they chain. The request is sent on the first call that needs the response.
 */
public class HttpClient {
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private HttpURLConnection conn;
	private String body;
	private boolean sent = false;

	public HttpClient(String url) throws IOException {
		conn = (HttpURLConnection)new URL(url).openConnection();
	}

	/**
	 * Sets the HTTP method, such as "POST" or "DELETE". The default is "GET".
	 */
	public HttpClient setMethod(String method) throws IOException {
		conn.setRequestMethod(method);
		return this;
	}

	/**
	 * Adds a request header.
	 */
	public HttpClient addHeader(String name, String value) {
		conn.setRequestProperty(name, value);
		return this;
	}

	/**
	 * Adds a parameter to a form-encoded body (application/x-www-form-urlencoded).
	 */
	public HttpClient writePostParam(String name, String value) {
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		body = (body == null ? "" : body + "&") + URLEncoder.encode(name, StandardCharsets.UTF_8) +
				"=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
		return this;
	}

	/**
	 * Sets the body to the JSON of an object (application/json).
	 */
	public HttpClient writeJson(Object obj) throws IOException {
		conn.setRequestProperty("Content-Type", "application/json");
		body = MAPPER.writeValueAsString(obj);
		return this;
	}

	/**
	 * Sends the request if that was not done yet and returns the connection, so the caller can
	 * read the response headers.
	 */
	public HttpURLConnection getResponse() throws HttpClientException, IOException {
		if (sent)
			return conn;
		sent = true;
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = conn.getResponseCode();
		if (status >= 400) {
			InputStream err = conn.getErrorStream();
			throw new HttpClientException(status, err == null ? "" :
					new String(err.readAllBytes(), StandardCharsets.UTF_8));
		}
		return conn;
	}

	/**
	 * Returns the body of the response.
	 */
	public String readString() throws HttpClientException, IOException {
		try (InputStream in = getResponse().getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Returns the body of the response parsed as JSON. Unknown properties are ignored.
	 */
	public <T> T readJson(Class<T> type) throws HttpClientException, ParseException,
			IOException {
		String json = readString();
		try {
			return MAPPER.readValue(json, type);
		} catch (JsonProcessingException ex) {
			throw new ParseException("Invalid JSON: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Closes the connection.
	 */
	public void close() {
		conn.disconnect();
	}
}
