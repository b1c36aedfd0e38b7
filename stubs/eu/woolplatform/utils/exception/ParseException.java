/*
 * Stand-in for the WOOL platform utilities (not served by any registry): only what this project
 * calls.
 */
package eu.woolplatform.utils.exception;

/**
 * Thrown when data such as a JSON response can't be parsed.
 */
public class ParseException extends Exception {
	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
