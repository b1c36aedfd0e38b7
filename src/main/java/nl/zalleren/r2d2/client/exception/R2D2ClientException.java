package nl.zalleren.r2d2.client.exception;

/**
 * Thrown when the R2D2 server answers a request with an error. The message is the server's.
 */
public class R2D2ClientException extends Exception {
	public R2D2ClientException(String message) {
		super(message);
	}
}
