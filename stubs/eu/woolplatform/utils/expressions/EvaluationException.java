/*
 * Stand-in for the WOOL platform utilities (not served by any registry): only what this project
 * calls.
 */
package eu.woolplatform.utils.expressions;

/**
 * Thrown when a value can't be evaluated as asked, such as a text that is not a number.
 */
public class EvaluationException extends Exception {
	public EvaluationException(String message) {
		super(message);
	}
}
