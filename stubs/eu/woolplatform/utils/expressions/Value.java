/*
 * Stand-in for the WOOL platform utilities (not served by any registry): only what this project
 * calls.
 */
package eu.woolplatform.utils.expressions;

import java.math.BigDecimal;

/**
 * A value of a WOOL variable or expression: null, a number, a string or another object.
 */
public class Value {
	private Object value;

	public Value(Object value) {
		this.value = value;
	}

	public boolean isNull() {
		return value == null;
	}

	/**
	 * Returns the value as a number. A number is returned as it is. A string that reads as a
	 * decimal number, such as "8000" or "7.5", gives that number as a BigDecimal.
	 *
	 * @return the number
	 * @throws EvaluationException if the value is not a number or such a string
	 */
	public Number asNumber() throws EvaluationException {
		if (value instanceof Number)
			return (Number)value;
		if (value instanceof String) {
			try {
				return new BigDecimal((String)value);
			} catch (NumberFormatException ex) {
				// not a number: thrown below
			}
		}
		throw new EvaluationException("Value is not a number: " + value);
	}
}
