/*
 * Stand-in for the WOOL platform utilities (not served by any registry): only what this project
 * calls.
 */
package eu.woolplatform.utils.exception;

/**
 * Thrown when a database operation fails.
 */
public class DatabaseException extends Exception {
	public DatabaseException(String message) {
		super(message);
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
