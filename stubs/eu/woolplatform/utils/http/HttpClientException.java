/*
 * Stand-in for the WOOL platform utilities (not served by any registry): only what this project
 * calls.
 */
package eu.woolplatform.utils.http;

/**
 * Thrown when a server answers with an HTTP error status. It holds the body of that answer.
 */
public class HttpClientException extends Exception {
	private String errorContent;

	public HttpClientException(int statusCode, String errorContent) {
		super("HTTP error " + statusCode + ": " + errorContent);
		this.errorContent = errorContent;
	}

	/**
	 * Returns the body of the error answer.
	 */
	public String getErrorContent() {
		return errorContent;
	}
}
