package nl.zalleren.r2d2.client.project.paco.pharaon;

/**
 * Thrown when the Pharaon API gives an answer that is not what the client expects.
 */
public class PharaonApiException extends Exception {
	public PharaonApiException(String message) {
		super(message);
	}
}
